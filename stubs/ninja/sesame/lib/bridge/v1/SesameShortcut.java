// Stand-in for the Sesame bridge library (ninja.sesame.lib.bridge), which is not served here. The
// Sesame app (ninja.sesame.app.edge) is absent, so the bridge never connects.
package ninja.sesame.lib.bridge.v1;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.ArrayList;
import java.util.List;

/** One Sesame search result: an app, a deep link or a contact. */
public class SesameShortcut implements Parcelable {
    public String id;
    /** "appComponent", "deepLink", "tempDeepLink", "contact" or "suggestion". */
    public String type;
    public String packageName;
    public String componentName;
    public String plainLabel;
    public String iconUri;
    public List<ShortcutAction> actions = new ArrayList<>();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(type);
        dest.writeString(packageName);
        dest.writeString(componentName);
        dest.writeString(plainLabel);
        dest.writeString(iconUri);
    }

    public static final Creator<SesameShortcut> CREATOR = new Creator<SesameShortcut>() {
        @Override
        public SesameShortcut createFromParcel(Parcel in) {
            SesameShortcut s = new SesameShortcut();
            s.id = in.readString();
            s.type = in.readString();
            s.packageName = in.readString();
            s.componentName = in.readString();
            s.plainLabel = in.readString();
            s.iconUri = in.readString();
            return s;
        }

        @Override
        public SesameShortcut[] newArray(int size) {
            return new SesameShortcut[size];
        }
    };
}
