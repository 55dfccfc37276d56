/*
 * Asks for runtime permissions through the home activity and waits for the answer.
 * requestPermission stores a deferred under a new request code, has the activity request the
 * permission, and suspends. onPermissionResult is called through the bus listener registered in
 * init, and it completes that deferred. The companion keeps the most recently built helper for
 * static checks.
 */
package dralalio.launcher.util

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import app.purchase.EventBus
import dralalio.launcher.R
import dralalio.launcher.core.AppComponent
import dralalio.launcher.dialog.ConfirmDialog
import kotlinx.coroutines.CompletableDeferred

/**
 * The three outcomes of a request; PERMANENTLY_DENIED means the system will not show its prompt
 * again.
 */
enum class PermissionResult {
    GRANTED, DENIED, PERMANENTLY_DENIED;

    companion object {
        /**
         * Another name for PERMANENTLY_DENIED, the same constant.
         */
        val DENIED_FOREVER = PERMANENTLY_DENIED
    }
}

/**
 * Runtime permissions of the component: a request goes to the home activity through the event
 * bus and waits for its answer, which comes back through [onPermissionResult].
 */
class PermissionHelper(private val host: AppComponent) : EventBus.ActivityEventListener {
    /**
     * Deferreds still waiting for an answer, keyed by the request code they were sent with.
     */
    private val pending = HashMap<Int, CompletableDeferred<PermissionResult>>()
    private var nextRequestCode = REQUEST_CODE_BASE

    init {
        // Registering here is what lets onPermissionResult receive answers.
        host.eventBus.addActivityListener(this)
        // The static checks below read from whichever helper was built last.
        current = this
    }

    fun isGranted(permission: String): Boolean =
        ContextCompat.checkSelfPermission(host.context, permission) == PackageManager.PERMISSION_GRANTED

    /**
     * Either fine or coarse location counts.
     */
    fun hasLocationPermission(): Boolean =
        isGranted(Manifest.permission.ACCESS_FINE_LOCATION) || isGranted(Manifest.permission.ACCESS_COARSE_LOCATION)

    fun hasCalendarPermission(): Boolean = isGranted(Manifest.permission.READ_CALENDAR)

    /** GRANTED at once when held; otherwise the activity asks the user and this waits for the answer. */
    suspend fun requestPermission(permission: String): PermissionResult {
        if (isGranted(permission)) return PermissionResult.GRANTED
        // Each request takes the next code, 5500 and then 5501, so two requests in flight never
        // share one.
        val requestCode = nextRequestCode++
        val result = CompletableDeferred<PermissionResult>()
        // Stored before the activity is asked, so an answer always finds its deferred.
        pending[requestCode] = result
        host.eventBus.runWithActivity { activity -> activity.requestPermissions(arrayOf(permission), requestCode) }
        // Suspends until onPermissionResult completes the deferred.
        return result.await()
    }

    override fun onPermissionResult(activity: Activity, requestCode: Int, permission: String, isGranted: Boolean): Boolean {
        // An unknown code returns false, leaving the result to other listeners.
        val result = pending.remove(requestCode) ?: return false
        // Without a rationale to show after a refusal, the system no longer asks: permanently denied.
        result.complete(
            when {
                isGranted -> PermissionResult.GRANTED
                // After a refusal the system still offers a rationale, so the user can be asked
                // again.
                activity.shouldShowRequestPermissionRationale(permission) -> PermissionResult.DENIED
                else -> PermissionResult.PERMANENTLY_DENIED
            }
        )
        return true
    }

    override fun onActivityResultListener(activity: Activity, requestCode: Int, resultCode: Int, data: android.content.Intent?): Boolean = false

    /** Explains why [permission] is needed and offers the app's system settings to grant it. */
    fun showPermissionRequiredDialog(host: AppComponent, permission: String, @StringRes message: Int) {
        host.dialogManager.show(ConfirmDialog(host) {
            setSummaryRes(message)
            setPositiveButtonRes(R.string.button_open_settings) {
                // The package URI opens this app's own details page in the system settings.
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            }
        })
    }

    companion object {
        /**
         * The first request code; later ones count up from it.
         */
        private const val REQUEST_CODE_BASE = 5500
        private var current: PermissionHelper? = null

        /** Location permission, as the component's helper sees it (false before one exists). */
        fun hasLocationPermission(): Boolean = current?.hasLocationPermission() == true

        /** Sample weather previews (for screenshots) replace the live one when on. */
        fun useSamplePreviews(): Boolean = false

        /** Sample mode (screenshots): a tap on the agenda then only refreshes the weather. */
        fun hasCalendarAccess(): Boolean = useSamplePreviews()

        /** Sesame's shortcuts need the launcher shortcut API (Android 7.1). */
        fun isSesameSupported(): Boolean =
            android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N_MR1
    }
}
