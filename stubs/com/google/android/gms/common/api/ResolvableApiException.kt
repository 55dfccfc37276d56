// Stand-in for Google Play services' ResolvableApiException (play-services-base), which can't be
// had here. The location stand-in never raises it: Android's LocationManager has no resolution.
package com.google.android.gms.common.api

import android.app.Activity

open class ApiException(message: String?) : Exception(message)

class ResolvableApiException(message: String?) : ApiException(message) {
    fun startResolutionForResult(activity: Activity, requestCode: Int) {
        activity.startActivityForResult(android.content.Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), requestCode)
    }
}
