// Stand-in for the Sesame bridge library (ninja.sesame.lib.bridge), which is not served here. The
// Sesame app (ninja.sesame.app.edge) is absent, so the bridge never connects.
package ninja.sesame.lib.bridge.v1_1;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import java.util.List;
import ninja.sesame.lib.bridge.v1.SesameShortcut;
import ninja.sesame.lib.bridge.v1.ShortcutAction;

public interface SesameBridge extends IInterface {
    /** Shortcuts matching term (null: most recent first) of the given types. */
    List<SesameShortcut> findShortcuts(String term, int limit, String[] types);

    /** Search results for query of the given types. */
    List<SesameShortcut> search(String query, int limit, String[] types);

    /** Quick-search results for query. */
    List<SesameShortcut> quickSearch(String query);

    /** Query suggestions. */
    List<SesameShortcut> getSuggestions(String term, int limit);

    /** Shortcuts of one activity. */
    List<SesameShortcut> getActivityShortcuts(ComponentName activity, int minScore, String[] types);

    /** Usage of shortcuts in a time range: "shortcuts", "openCounts", "lastOpens". */
    Bundle getShortcutUsage(long fromTime, long toTime, int limit, String[] types);

    /** The relay intent that opens action. */
    Intent getRelayIntent(ShortcutAction action);

    /** Reports that action was opened. */
    void reportActionOpened(ShortcutAction action);

    /** Asks Sesame to refresh the caller's shortcuts. */
    void refreshShortcuts();

    /** Hands a package's launcher shortcuts to Sesame. */
    void setLauncherShortcuts(String packageName, Bundle shortcutData);

    /** What Sesame knows about a shortcut ("type", "activityComponent", "shortcutId"). */
    Bundle getShortcutData(SesameShortcut shortcut);

    /** Packages Sesame has settings for. */
    List<String> getConfiguredPackages();

    /** Tells Sesame a package changed. */
    void notifyPackageChanged(String packageName);

    /** Sends the launcher's icon pack state. */
    void setIconPackState(Bundle state);

    /** Reads the icon pack state. */
    Bundle getIconPackState();

    /** Turns the service binder into the interface. */
    abstract class Stub {
        public static SesameBridge asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface("ninja.sesame.lib.bridge.v1_1.SesameBridge");
            // A remote binder gives null here, where an AIDL-generated Stub would wrap it in a
            // proxy.
            return local instanceof SesameBridge ? (SesameBridge) local : null;
        }
    }
}
