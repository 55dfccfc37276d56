// Stand-in for the Sesame bridge library (ninja.sesame.lib.bridge), which is not served here. The
// Sesame app (ninja.sesame.app.edge) is absent, so the bridge never connects.
package ninja.sesame.lib.bridge.v1;

import android.content.Intent;

/** One way to open a Sesame shortcut. */
public class ShortcutAction {
    /** "sms", "email", "call", "open" and the like. */
    public String category;
    public String label;
    public Intent intent;
}
