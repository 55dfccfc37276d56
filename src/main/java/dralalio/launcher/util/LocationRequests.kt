/*
 * Builds the weather location request and reads the last or current location as suspend calls.
 * Both reads wait on the client's task. They resume with its location on success and with null on
 * failure. The isActive check keeps a cancelled caller from being resumed.
 */
package dralalio.launcher.util

import android.location.Location
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.tasks.Task
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/** The weather's location request and suspending reads of the fused location client. */
object LocationRequests {
    /**
     * Balanced power accuracy favours battery over precision.
     */
    fun request() = LocationRequest(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)

    suspend fun lastLocation(client: FusedLocationProviderClient): Location? = await(client.lastLocation)

    /**
     * Only the request's priority is passed on, with no cancellation token.
     */
    suspend fun currentLocation(client: FusedLocationProviderClient, request: LocationRequest): Location? =
        await(client.getCurrentLocation(request.priority, null))

    // A failed task (for example a missing permission) reads as no location.
    private suspend fun await(task: Task<Location?>): Location? = suspendCancellableCoroutine { cont ->
        task.addOnSuccessListener { if (cont.isActive) cont.resume(it) }
            .addOnFailureListener { if (cont.isActive) cont.resume(null) }
    }
}
