// Stand-in for Firebase Crashlytics, which is not served here: reports are kept in memory and
// written to logcat, nothing is sent anywhere.
package com.google.firebase.crashlytics;

import android.util.Log;
import java.util.ArrayList;
import java.util.List;

public final class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    /** Recorded exceptions and log lines, oldest first. */
    public final List<String> reports = new ArrayList<>();
    private boolean enabled = true;

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        // Kept only in memory here, where the real setting persists across app launches.
        this.enabled = enabled;
    }

    public void log(String message) {
        Log.i("Crashlytics", message);
        if (enabled) {
            reports.add(message);
        }
    }

    public void recordException(Throwable throwable) {
        Log.w("Crashlytics", throwable);
        if (enabled) {
            reports.add(String.valueOf(throwable));
        }
    }
}
