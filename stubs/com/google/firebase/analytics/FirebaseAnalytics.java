// Stand-in for Firebase Analytics, which is not served here: events are kept in memory, nothing is
// sent anywhere.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    /** Logged events, oldest first, as "name" plus the bundle. */
    public final List<String> events = new ArrayList<>();
    private boolean enabled = true;

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void logEvent(String name, Bundle params) {
        if (enabled) {
            events.add(name + (params == null ? "" : " " + params));
        }
    }
}
