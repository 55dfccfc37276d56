// Stand-in for the fused location client (com.google.android.gms:play-services-location). That
// package is served, but its work is done by the Google Play services app, which these machines
// lack: here the fused client and the settings check hand on to Android's LocationManager, and
// their results are the real play-services-tasks Tasks, built with TaskCompletionSource.
package com.google.android.gms.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.Looper
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource

class LocationRequest(val priority: Int = PRIORITY_BALANCED_POWER_ACCURACY, val maxAgeMillis: Long = 0L) {
    companion object {
        const val PRIORITY_HIGH_ACCURACY = 100
        const val PRIORITY_BALANCED_POWER_ACCURACY = 102
    }
}

class LocationSettingsRequest(val requests: List<LocationRequest>) {
    class Builder {
        private val requests = mutableListOf<LocationRequest>()
        fun addLocationRequest(request: LocationRequest): Builder = apply { requests += request }
        fun build() = LocationSettingsRequest(requests)
    }
}

class LocationSettingsResponse

object LocationServices {
    fun getSettingsClient(context: Context) = SettingsClient(context)
    fun getFusedLocationProviderClient(context: Context) = FusedLocationProviderClient(context)
}

/** Succeeds when a location provider is enabled. */
class SettingsClient(private val context: Context) {
    fun checkLocationSettings(request: LocationSettingsRequest): Task<LocationSettingsResponse> {
        val manager = context.getSystemService(LocationManager::class.java)
        val task = TaskCompletionSource<LocationSettingsResponse>()
        // The request is ignored and any enabled provider passes; failure here is a plain
        // ApiException with status ERROR, where the real client fails with a
        // ResolvableApiException carrying RESOLUTION_REQUIRED when the user can turn location on.
        if (manager != null && manager.getProviders(true).isNotEmpty()) {
            task.setResult(LocationSettingsResponse())
        } else {
            task.setException(ApiException(Status(CommonStatusCodes.ERROR, "location is off")))
        }
        return task.task
    }
}

@SuppressLint("MissingPermission")
class FusedLocationProviderClient(private val context: Context) {
    private val manager: LocationManager? get() = context.getSystemService(LocationManager::class.java)

    /** The newest last-known location of the enabled providers, or null. */
    val lastLocation: Task<Location?>
        get() {
            val task = TaskCompletionSource<Location?>()
            try {
                val providers = manager?.getProviders(true).orEmpty()
                task.setResult(providers.mapNotNull { manager?.getLastKnownLocation(it) }.maxByOrNull { it.time })
            } catch (e: SecurityException) {
                task.setException(e)
            }
            return task.task
        }

    /**
     * The token is ignored, so the task cannot be cancelled as the real client's CancellationToken
     * allows; priority only decides whether GPS is preferred.
     */
    fun getCurrentLocation(priority: Int, token: Any?): Task<Location?> {
        val task = TaskCompletionSource<Location?>()
        val manager = manager
        val provider = manager?.getProviders(true)?.let { enabled ->
            if (priority == LocationRequest.PRIORITY_HIGH_ACCURACY && LocationManager.GPS_PROVIDER in enabled) LocationManager.GPS_PROVIDER
            else enabled.firstOrNull { it != LocationManager.PASSIVE_PROVIDER } ?: enabled.firstOrNull()
        }
        if (manager == null || provider == null) {
            task.setResult(null)
            return task.task
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                manager.getCurrentLocation(provider, null, context.mainExecutor) { task.setResult(it) }
            } else {
                @Suppress("DEPRECATION")
                manager.requestSingleUpdate(provider, { task.setResult(it) }, Looper.getMainLooper())
            }
        } catch (e: SecurityException) {
            task.setException(e)
        }
        return task.task
    }
}
