// Stand-in for Firebase Analytics, which is not served here: events are kept in memory, nothing is
// sent anywhere.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    /** Logged events, oldest first, as "name" plus the bundle. */
    public final List<String> events = new ArrayList<>();
    /** User properties by name. */
    public final Map<String, String> userProperties = new HashMap<>();
    private boolean enabled = true;

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setUserProperty(String name, String value) {
        if (enabled) {
            // A null value is stored as null here, where the real SDK removes the property.
            userProperties.put(name, value);
        }
    }

    public void logEvent(String name, Bundle params) {
        if (enabled) {
            events.add(name + (params == null ? "" : " " + params));
        }
    }
}
