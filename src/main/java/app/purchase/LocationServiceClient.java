package app.purchase;

import android.content.Context;
import android.location.Location;
import android.os.Looper;
import android.os.RemoteException;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.common.api.internal.NxvIsIbw3d7;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.lCLG2Hh8l8tVJLLRYFLE4esFWBv2;

import javax.annotation.Nullable;

public final class LocationServiceClient extends ServiceClient
{

    public LocationServiceClient(Context context, Looper looper,
                                 GoogleApiClient.ConnectionCallbacks connectionCallbacks,
                                 GoogleApiClient.OnConnectionFailedListener onConnectionFailedListener,
                                 String s, @Nullable ClientSettings clientSettings) {
        super(context, looper, connectionCallbacks, onConnectionFailedListener, s, clientSettings);
        locationProvider = new LocationProvider(context, clientFeatures);
    }

    private final LocationProvider locationProvider;

    public final Location getLastLocation() {
        return locationProvider.getLastLocation();
    }

    public final void requestLocationSettings(LocationSettingsRequest request, NxvIsIbw3d7<LocationSettingsResult> listener, @Nullable String s) throws RemoteException {
        this.checkConnected();
        boolean listenerPresent = true;
        boolean requestPresent = request != null ? true : false;
        // Both arguments are checked before any remote call is made.
        Preconditions.checkArgument(requestPresent, "locationSettingsRequest can\'t be null nor empty.");
        if(listener == null) {
            listenerPresent = false;
        }

        Preconditions.checkArgument(listenerPresent, "listener can\'t be null.");
        // The listener is wrapped in a stub before it goes to the remote service.
        SettingsListenerStub stub = new SettingsListenerStub(listener);
        ((ILocationService)this.getService()).requestLocationSettings(request, stub, s);
    }

    @Override
    public final void disconnect() {
        // Locks on the same object as removeLocationUpdates, so a removal can't run in the middle
        // of this cleanup.
        synchronized (locationProvider) {
            // Updates are removed and the provider closed only while still connected.
            if (isConnected()) {
                // Any exception from the cleanup is dropped, so super.disconnect() still runs.
                try {
                    locationProvider.removeAllUpdates();
                    locationProvider.close();
                } catch (Exception e) {
                }
            }
            // Runs whether or not the client was connected, and while the lock is still held.
            super.disconnect();
        }
    }

    public final void requestLocationUpdates(ListenerHolder.ListenerKey<lCLG2Hh8l8tVJLLRYFLE4esFWBv2> key, LocationCallbackStub callbackStub) throws RemoteException {
        locationProvider.requestLocationUpdates(key, callbackStub);
    }

    public final void removeLocationUpdates(LocationUpdateRequest request, ListenerHolder<lCLG2Hh8l8tVJLLRYFLE4esFWBv2> holder, LocationCallbackStub callbackStub) throws RemoteException {
        // Same lock as disconnect(), so removals and teardown don't interleave.
        synchronized (locationProvider) {
            locationProvider.removeLocationUpdates(request, holder, callbackStub);
        }
    }
}
