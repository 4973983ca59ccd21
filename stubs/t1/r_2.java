package t1;

import android.os.Parcel;
import android.os.Parcelable;

/** Stand-in for the Play Services TelemetryData: a config version and the logged events, as a Parcelable. */
public final class r_2 implements Parcelable {
    public final int version;
    public final String[] events;

    public r_2(int version, String... events) {
        this.version = version;
        this.events = events;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(version);
        dest.writeStringArray(events);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<r_2> CREATOR = new Creator<r_2>() {
        @Override
        public r_2 createFromParcel(Parcel source) {
            return new r_2(source.readInt(), source.createStringArray());
        }

        @Override
        public r_2[] newArray(int size) {
            return new r_2[size];
        }
    };
}
