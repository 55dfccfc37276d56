// Stand-in for the Sesame bridge library (ninja.sesame.lib.bridge), which is not served here. The
// Sesame app (ninja.sesame.app.edge) is absent, so the bridge never connects.
package ninja.sesame.lib.bridge.v1;

import android.net.Uri;

public final class ProviderContract {
    public static Uri integrationUri = Uri.parse("content://ninja.sesame.app.edge.integration/integration");
    public static String iconAuthority = null;
}
