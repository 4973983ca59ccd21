/*
 * Unit tests for ad-library internals: a Matroska sniffer run over byte buffers built by hand,
 * JSON parsing of a server response with null for bodies that are not JSON, and a listener
 * snapshot that must not change when its builder is edited later.
 */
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
        // The table is written as ints so values above 0x7F need no casts; headerSize is merged
        // with 0x80 into the fifth entry, the only entry that changes between calls.
        int[] tail = {0x1A, 0x45, 0xDF, 0xA3, 0x80 | headerSize, 0x42, 0x86, 0x81, 0x01, 0x18, 0x53, 0x80, 0x67};
        byte[] data = new byte[lead.length + tail.length];
        for (int i = 0; i < data.length; i++) {
            // Lead bytes come first and the fixed tail follows them, each value narrowed to a
            // byte.
            data[i] = (byte) (i < lead.length ? lead[i] : tail[i - lead.length]);
        }
        return new MatroskaSniffer().sniff(new ExtractorInput(data));
    }

    @Test
    public void sniffsMatroskaHeader() throws Exception {
        assertTrue(sniff(4));
        // A plain ASCII WAVE header is rejected.
        assertFalse(new MatroskaSniffer().sniff(new ExtractorInput("RIFF....WAVEfmt ".getBytes("US-ASCII"))));
    }

    @Test
    public void findsHeaderAfterLeadingBytesAndRefusesOverrun() throws Exception {
        // Two leading bytes before the header still let the sniffer find it.
        assertTrue(sniff(4, 0x55, 0x66));
        // A header size of 3 cannot hold the 4-byte element, so the sniffer refuses the input.
        assertFalse(sniff(3));
    }

    @Test
    public void givesJsonOfTheResponse() {
        JSONObject json = (JSONObject) new ResponseJsonProvider(new ServerResponseSource(new ServerResponse("{\"slot\":3}"))).get();
        assertEquals(3, json.optInt("slot"));
        // A body that is not JSON gives null rather than an exception.
        assertNull(new ResponseJsonProvider(new ServerResponseSource(new ServerResponse("not json"))).get());
    }

    @Test
    public void snapshotsListeners() {
        FormatListenersBuilder builder = new FormatListenersBuilder();
        builder.format1Listener = new Format1Listener() {};
        builder.format7Listener = new Format7Listener() {};
        Format3Listener custom = new Format3Listener() {};
        builder.format3Listeners.put("custom", custom);
        // Edits made to the builder after this line, a new entry and a cleared listener, must not
        // show in the snapshot.
        FormatListeners snapshot = new FormatListeners(builder);
        builder.format3Listeners.put("later", new Format3Listener() {});
        builder.format1Listener = null;
        assertEquals(Arrays.asList("custom"), snapshot.getFormat3ListenerNames());
        assertSame(custom, snapshot.getFormat3Listener("custom"));
        // The formats come back as strings in the order "1", "3", "7"; EMPTY has none.
        assertEquals(Arrays.asList("1", "3", "7"), snapshot.getFormats());
        assertEquals(Collections.emptyList(), FormatListeners.EMPTY.getFormats());
    }
}
