// Stand-in for the Sesame bridge library (ninja.sesame.lib.bridge), which is not served here. The
// Sesame app (ninja.sesame.app.edge) is absent, so the bridge never connects.
package ninja.sesame.lib.bridge.v1;

import android.util.Log;

public final class ErrorReporter {
    public static void report(Throwable t) {
        Log.w("SesameLib", t);
    }

    public static void reportFormatted(Throwable t, String format, Object... args) {
        Log.w("SesameLib", String.format(format, args), t);
    }
}
