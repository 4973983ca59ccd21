package app.signature;

import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelReader;

public final class FieldsCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.readHeaderEnd(parcel);
        String str = null;
        int i = 0;
        long j = -1;
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readFieldHeader(parcel);
            int fieldId = ParcelReader.getFieldId(header);
            if (fieldId == 1) {
                str = ParcelReader.readString(parcel, header);
            } else if (fieldId == 2) {
                i = ParcelReader.readInt(parcel, header);
            } else if (fieldId != 3) {
                ParcelReader.skipField(parcel, header);
            } else {
                j = ParcelReader.readLong(parcel, header);
            }
        }
        // Fails if the reads did not stop exactly at the declared end.
        ParcelReader.checkAtEnd(parcel, end);
        return new PromoListener(str, i, j);
    }

    @Override
    public final Object[] newArray(int i) {
        return new PromoListener[i];
    }
}
