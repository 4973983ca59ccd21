package com.google.android.gms.internal.ads;

/** Stand-in for the parsable byte array of the SDK's media extractors: the data, read as big-endian unsigned ints. */
public final class ParsableByteArray {
    public final byte[] data;
    private int position;

    public ParsableByteArray(int size) {
        this.data = new byte[size];
    }

    public long readUnsignedInt() {
        long value = 0;
        for (int i = 0; i < 4; i++) {
            value = (value << 8) | (data[position++] & 0xFF);
        }
        return value;
    }
}
