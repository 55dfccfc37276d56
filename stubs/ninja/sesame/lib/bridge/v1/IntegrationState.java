// Stand-in for the Sesame bridge library (ninja.sesame.lib.bridge), which is not served here. The
// Sesame app (ninja.sesame.app.edge) is absent, so the bridge never connects.
package ninja.sesame.lib.bridge.v1;

import java.util.ArrayList;
import java.util.List;

public final class IntegrationState {
    public static boolean enabled = false;
    public static IntegrationOnComplete completion = null;
    /** Packages that Sesame has settings for. */
    public static final List<String> packages = new ArrayList<>();
}
