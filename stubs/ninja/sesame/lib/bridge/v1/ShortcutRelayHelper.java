// Stand-in for the Sesame bridge library (ninja.sesame.lib.bridge), which is not served here. The
// Sesame app (ninja.sesame.app.edge) is absent, so the bridge never connects.
package ninja.sesame.lib.bridge.v1;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;

public final class ShortcutRelayHelper {
    /** Starts the relayed launcher shortcut in process; the stand-in has none to start. */
    public static boolean handleRelay(Context context, Intent relayIntent) {
        return false;
    }

    /** Icon URIs of the shortcuts, one each. */
    public static String[] buildIcons(Context context, ShortcutInfo[] shortcuts, String packageName) {
        String[] icons = new String[shortcuts.length];
        for (int i = 0; i < shortcuts.length; i++) {
            icons[i] = "content://" + ProviderContract.iconAuthority + "/" + shortcuts[i].getPackage() + "/" + shortcuts[i].getId();
        }
        return icons;
    }

    /** Intent URIs of the shortcuts, one each (null where a shortcut has no intent). */
    public static String[] buildIntentUris(Context context, ShortcutInfo[] shortcuts) {
        String[] uris = new String[shortcuts.length];
        for (int i = 0; i < shortcuts.length; i++) {
            Intent intent = shortcuts[i].getIntent();
            uris[i] = intent == null ? null : intent.toUri(Intent.URI_INTENT_SCHEME);
        }
        return uris;
    }
}
