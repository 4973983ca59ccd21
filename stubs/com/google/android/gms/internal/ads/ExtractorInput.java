package com.google.android.gms.internal.ads;

import java.io.EOFException;

/** Stand-in for the input of the SDK's media extractors, over bytes in memory. */
public class ExtractorInput {
    private final byte[] data;
    private int peekPosition;

    public ExtractorInput(byte[] data) {
        this.data = data;
    }

    public void peekFully(byte[] target, int offset, int length, boolean allowEndOfInput) throws EOFException {
        advancePeekPosition(length, allowEndOfInput);
        System.arraycopy(data, peekPosition - length, target, offset, length);
    }

    public void advancePeekPosition(int length, boolean allowEndOfInput) throws EOFException {
        // allowEndOfInput is ignored, so running past the end always throws; ExoPlayer's
        // ExtractorInput returns false when that flag is set and the end comes before any byte.
        if (peekPosition + length > data.length) {
            throw new EOFException();
        }
        peekPosition += length;
    }

    public long getLength() {
        return data.length;
    }
}
