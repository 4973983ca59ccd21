/*
 * Builds parcels by hand in a field-header layout and checks that FieldsCreator reads them into a
 * Feature. Each header int carries the field id in its low 16 bits and the content size in its
 * high 16 bits. When the high half is 0xFFFF, the size sits in the next int, which begin writes as
 * 0 and end patches once the content is written. read rewinds to position 0 before parsing, so a
 * test writes the whole record first.
 */
package app.signature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.BadParcelableException;
import android.os.Parcel;

import com.google.android.gms.common.Feature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FieldsCreatorTest {
    private final Parcel parcel = Parcel.obtain();

    /** Writes a field header whose size follows in the next int; returns where the content starts. */
    private int begin(int id) {
        // For the record id this writes 0xFFFF4F45, followed by a size placeholder.
        parcel.writeInt(0xFFFF0000 | id);
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    private void end(int start) {
        int pos = parcel.dataPosition();
        // start - 4 is the placeholder; the size written counts only content bytes, so a record
        // holding one int field gets 8.
        parcel.setDataPosition(start - 4);
        parcel.writeInt(pos - start);
        parcel.setDataPosition(pos);
    }

    private void intField(int id, int value) {
        // For example, 4 << 16 | 2 = 0x00040002, a 4-byte field with id 2.
        parcel.writeInt(4 << 16 | id);
        parcel.writeInt(value);
    }

    private Feature read() {
        parcel.setDataPosition(0);
        return (Feature) new FieldsCreator().createFromParcel(parcel);
    }

    @Test
    public void readsFeatureRecord() {
        int record = begin(0x4F45);
        int name = begin(1);
        parcel.writeString("sync");
        end(name);
        intField(2, 3);
        // Field 3 carries its 8-byte size inline and holds a long.
        parcel.writeInt(8 << 16 | 3);
        parcel.writeLong(7L);
        end(record);
        Feature feature = read();
        assertEquals("sync", feature.name);
        assertEquals(3, feature.oldVersion);
        assertEquals(7L, feature.version);
    }

    @Test
    public void skipsUnknownFieldsAndKeepsDefaults() {
        int record = begin(0x4F45);
        intField(9, 99);
        intField(2, 3);
        end(record);
        Feature feature = read();
        // Field 9 is skipped by its size, and the fields not written keep the defaults null and
        // -1.
        assertNull(feature.name);
        assertEquals(3, feature.oldVersion);
        assertEquals(-1L, feature.version);
    }

    @Test(expected = BadParcelableException.class)
    public void fieldRunningPastTheRecordFails() {
        int record = begin(0x4F45);
        // The header claims 4 bytes, but end closes the record with only this header inside, so
        // the value lies past the record and reading must throw.
        parcel.writeInt(4 << 16 | 2);
        end(record);
        parcel.writeInt(3);
        read();
    }
}
