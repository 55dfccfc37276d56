package app.purchase;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * Safe-parcelable holder of a {@link com.google.android.gms.common.internal.VxRYmkiMj1IrwNiAPSUjEBcT6W} together with a version code.
 */
public final class ParcelableValue extends AbstractSafeParcelable {

    public static final Parcelable.Creator<ParcelableValue> CREATOR = new ParcelableValueCreator();
    private final com.google.android.gms.common.internal.VxRYmkiMj1IrwNiAPSUjEBcT6W payload;
    private final int versionCode;

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int i = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeInt(dest, 1, this.versionCode);
        SafeParcelWriter.writeParcelable(dest, 2, this.payload, flags, false);
        SafeParcelWriter.finishObjectHeader(dest, i);
    }

  public ParcelableValue(com.google.android.gms.common.internal.VxRYmkiMj1IrwNiAPSUjEBcT6W payload) {
      this(1, payload);
  }

  ParcelableValue(int i, com.google.android.gms.common.internal.VxRYmkiMj1IrwNiAPSUjEBcT6W payload) {
      this.versionCode = i;
      this.payload = payload;
  }
}
