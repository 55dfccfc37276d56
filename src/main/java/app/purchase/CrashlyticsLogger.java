/*
 * Wraps a tag and a minimum level in a shared static instance tagged "FirebaseCrashlytics". Each
 * level method forwards its one-argument form with a null throwable, then only runs the level
 * check for its Android priority.
 */
package app.purchase;

import android.util.Log;

public class CrashlyticsLogger {
    static final CrashlyticsLogger instance = new CrashlyticsLogger("FirebaseCrashlytics");
    private final String tag;
    private int minLevel;

    public CrashlyticsLogger(String tag) {
        this.tag = tag;
        this.minLevel = 4;
    }

    public static CrashlyticsLogger getInstance() {
        return instance;
    }

    /**
     * True when the level is at least minLevel (4). So info, warn and error pass at once, while
     * debug (3) falls through to Log.isLoggable for this tag.
     */
    private boolean isLoggable(int i) {
        return this.minLevel <= i || Log.isLoggable(this.tag, i);
    }

    public void debug(String msg) {
        debug(msg, null);
    }

    public void debug(String msg, Throwable tr) {
        // Only the level check is performed; nothing is written.
        isLoggable(3);
    }

    public void error(String msg) {
        error(msg, null);
    }

    public void error(String msg, Throwable tr) {
        isLoggable(6);
    }

    public void info(String msg) {
        info(msg, null);
    }

    public void info(String msg, Throwable tr) {
        isLoggable(4);
    }

    public void warn(String msg) {
        warn(msg, null);
    }

    public void warn(String msg, Throwable tr) {
        isLoggable(5);
    }
}
