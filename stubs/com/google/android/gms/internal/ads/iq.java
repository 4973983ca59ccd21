package com.google.android.gms.internal.ads;

/** Stand-in for a parsable byte array of a media extractor: a is the data, m reads a big-endian unsigned int. */
public final class iq {
    public final byte[] a;
    private int position;

    public iq(int size) {
        this.a = new byte[size];
    }

    public long m() {
        long value = 0;
        for (int i = 0; i < 4; i++) {
            value = (value << 8) | (a[position++] & 0xFF);
        }
        return value;
    }
}
