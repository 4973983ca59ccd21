package com.google.android.gms.internal.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsInternalsTest {
    /** Leading bytes, an EBML header of the given size holding one 4-byte element, then a segment id. */
    private static boolean sniff(int headerSize, int... lead) throws Exception {
        int[] tail = {0x1A, 0x45, 0xDF, 0xA3, 0x80 | headerSize, 0x42, 0x86, 0x81, 0x01, 0x18, 0x53, 0x80, 0x67};
        byte[] data = new byte[lead.length + tail.length];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i < lead.length ? lead[i] : tail[i - lead.length]);
        }
        return new ll().a(new qk(data));
    }

    @Test
    public void sniffsMatroskaHeader() throws Exception {
        assertTrue(sniff(4));
        assertFalse(new ll().a(new qk("RIFF....WAVEfmt ".getBytes("US-ASCII"))));
    }

    @Test
    public void findsHeaderAfterLeadingBytesAndRefusesOverrun() throws Exception {
        assertTrue(sniff(4, 0x55, 0x66));
        assertFalse(sniff(3));
    }

    @Test
    public void givesJsonOfTheResponse() {
        JSONObject json = (JSONObject) new l11(new o51(new uq2("{\"slot\":3}"))).a();
        assertEquals(3, json.optInt("slot"));
        assertNull(new l11(new o51(new uq2("not json"))).a());
    }

    @Test
    public void snapshotsListeners() {
        jl1 builder = new jl1();
        builder.a = new f30() {};
        builder.e = new b80() {};
        l30 custom = new l30() {};
        builder.f.put("custom", custom);
        ll1 snapshot = new ll1(builder);
        builder.f.put("later", new l30() {});
        builder.a = null;
        assertEquals(Arrays.asList("custom"), snapshot.h());
        assertSame(custom, snapshot.d("custom"));
        assertEquals(Arrays.asList("1", "3", "7"), snapshot.i());
        assertEquals(Collections.emptyList(), ll1.h.i());
    }
}
