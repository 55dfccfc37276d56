/*
 * Passes icon-pack state, held in a Bundle under the key iconPackPkg, to and from the Sesame
 * bridge. Both directions do nothing unless the bridge is connected, integration is enabled and a
 * bridge object is returned. Both also normalize the package value so that "system" or an empty
 * string becomes null. Any Throwable is sent to ErrorReporter instead of reaching the caller.
 */
package app.purchase;

import android.os.Bundle;
import android.text.TextUtils;

import ninja.sesame.lib.bridge.v1.ErrorReporter;
import ninja.sesame.lib.bridge.v1.IntegrationState;
import ninja.sesame.lib.bridge.v1_1.SesameBridge;

public class IconPackUtils {
    // "system" and an empty value both mean no icon pack
    private static void sanitizeIconPack(Bundle bundle) {
        String s = bundle.getString("iconPackPkg", null);
        if (TextUtils.equals(s, "system") || TextUtils.isEmpty(s)) {
            bundle.putString("iconPackPkg", null);
        }
    }

    public static void pushIconPackState(Bundle bundle) {
        try {
            SesameBridge bridge;
            // The bridge is fetched only after the two cheaper checks pass, because || stops at
            // the first true condition.
            if (!SesameIntegration.isBridgeConnected() || !IntegrationState.enabled || (bridge = SesameIntegration.getBridge()) == null) return;
            // This edits the caller's own Bundle before it is sent, so the caller sees the null
            // value afterwards.
            IconPackUtils.sanitizeIconPack(bundle);
            bridge.setIconPackState(bundle);
            return;
        }
        catch (Throwable throwable) {
            ErrorReporter.report(throwable);
            return;
        }
    }

    public static Bundle fetchIconPackState() {
        try {
            SesameBridge bridge;
            if (!SesameIntegration.isBridgeConnected() || !IntegrationState.enabled) return null;
            if ((bridge = SesameIntegration.getBridge()) == null) return null;
            Bundle bundle = bridge.getIconPackState();
            // If the bridge returns a null Bundle, the getString call inside sanitizeIconPack
            // throws, the catch reports it, and null is returned.
            IconPackUtils.sanitizeIconPack(bundle);
            return bundle;
        }
        catch (Throwable throwable) {
            ErrorReporter.report(throwable);
            // Callers get null both when the bridge is unavailable and when a call fails, so the
            // two cases cannot be told apart.
            return null;
        }
    }
}
