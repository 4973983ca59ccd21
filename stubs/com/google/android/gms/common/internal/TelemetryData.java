package com.google.android.gms.common.internal;

import android.os.Parcel;
import android.os.Parcelable;

/** Stand-in for the Play Services TelemetryData: a config version and the logged events, as a Parcelable. */
public final class TelemetryData implements Parcelable {
    public final int version;
    public final String[] events;

    public TelemetryData(int version, String... events) {
        this.version = version;
        this.events = events;
    }

    /**
     * Writes a plain int and string array, without the safe-parcel header and fields that the Play
     * Services TelemetryData writes.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(version);
        dest.writeStringArray(events);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TelemetryData> CREATOR = new Creator<TelemetryData>() {
        @Override
        public TelemetryData createFromParcel(Parcel source) {
            return new TelemetryData(source.readInt(), source.createStringArray());
        }

        @Override
        public TelemetryData[] newArray(int size) {
            return new TelemetryData[size];
        }
    };
}
