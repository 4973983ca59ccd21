package d2;

import android.os.Parcel;
import android.os.Parcelable;

/** Stand-in for the Play Services parcel helper: b writes a nullable Parcelable behind a presence flag. */
public final class c_2 {
    private c_2() {}

    public static void b(Parcel parcel, Parcelable value) {
        if (value == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            value.writeToParcel(parcel, 0);
        }
    }
}
