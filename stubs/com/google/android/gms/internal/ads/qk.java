package com.google.android.gms.internal.ads;

import java.io.EOFException;

/**
 * Stand-in for the input of a media extractor, over bytes in memory: g peeks bytes fully, f moves
 * the peek position on, c gives the length.
 */
public class qk {
    private final byte[] data;
    private int peekPosition;

    public qk(byte[] data) {
        this.data = data;
    }

    public void g(byte[] target, int offset, int length, boolean allowEndOfInput) throws EOFException {
        f(length, allowEndOfInput);
        System.arraycopy(data, peekPosition - length, target, offset, length);
    }

    public void f(int length, boolean allowEndOfInput) throws EOFException {
        if (peekPosition + length > data.length) {
            throw new EOFException();
        }
        peekPosition += length;
    }

    public long c() {
        return data.length;
    }
}
