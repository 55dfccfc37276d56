// Stand-in for the Sesame bridge library (ninja.sesame.lib.bridge), which is not served here. The
// Sesame app (ninja.sesame.app.edge) is absent, so the bridge never connects.
package ninja.sesame.lib.bridge.v1_1;

import ninja.sesame.lib.bridge.v1.SesameShortcut;

public class ShortcutUsage {
    public SesameShortcut shortcut;
    public int openCount;
    public long lastOpened;
}
