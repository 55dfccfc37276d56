// Stand-in for the Sesame bridge library (ninja.sesame.lib.bridge), which is not served here. The
// Sesame app (ninja.sesame.app.edge) is absent, so the bridge never connects.
// The bridge's binder interface keeps the (obfuscated) names its callers use.
package ninja.sesame.lib.bridge.v1_1;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import java.util.List;
import ninja.sesame.lib.bridge.v1.SesameShortcut;
import ninja.sesame.lib.bridge.v1.ShortcutAction;

public interface q8JfKFU1gdF extends IInterface {
    /** Shortcuts matching term (null: most recent first) of the given types. */
    List<SesameShortcut> mAginRbzAsrjYwEmbkrPc(String term, int limit, String[] types);

    /** Search results for query of the given types. */
    List<SesameShortcut> yoayd9kSfZfJrMAua(String query, int limit, String[] types);

    /** Quick-search results for query. */
    List<SesameShortcut> NjJn1odGo6Y6(String query);

    /** Query suggestions. */
    List<ninja.sesame.lib.bridge.v1.SesameShortcut> TWxyZAzcNjGrMwR0gyg4j4x(String term, int limit);

    /** Shortcuts of one activity. */
    List<SesameShortcut> sBvOstmpjCeQz9TSZS(ComponentName activity, int minScore, String[] types);

    /** Usage of shortcuts in a time range: "shortcuts", "openCounts", "lastOpens". */
    Bundle j3mThZ3XKJPG58zhDLN(long fromTime, long toTime, int limit, String[] types);

    /** The relay intent that opens action. */
    Intent LZqvQRZXNKjICxGOo(ShortcutAction action);

    /** Reports that action was opened. */
    void lZ8IXdokuBatzI3c5(ShortcutAction action);

    /** Asks Sesame to refresh the caller's shortcuts. */
    void FnueJs4gPHl37z7vXu5iT();

    /** Hands a package's launcher shortcuts to Sesame. */
    void UMmzYHUmEI(String packageName, Bundle shortcutData);

    /** What Sesame knows about a shortcut ("type", "activityComponent", "shortcutId"). */
    Bundle JTzcjmahraq7RKpX9DHcDGo(SesameShortcut shortcut);

    /** Packages Sesame has settings for. */
    List<String> bak30rMZhCLKhR();

    /** Tells Sesame a package changed. */
    void tmi2URIgrIxmXgEZRAwZ4vcZ(String packageName);

    /** Sends the launcher's icon pack state. */
    void KcIg4UXm6kgHzCtao(Bundle state);

    /** Reads the icon pack state. */
    Bundle c();

    /** Turns the service binder into the interface. */
    abstract class q8JfKFU1gdF_2 {
        public static q8JfKFU1gdF eeNlqTeQ0fYpA104bBd3CVcO1H3(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface("ninja.sesame.lib.bridge.v1_1.SesameBridge");
            return local instanceof q8JfKFU1gdF ? (q8JfKFU1gdF) local : null;
        }
    }
}
