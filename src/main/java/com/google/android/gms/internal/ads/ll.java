package com.google.android.gms.internal.ads;

import java.io.EOFException;

final class ll {
    private final iq a = new iq(8);
    private int b;
    /**
     * Reads one variable-length integer: the count of leading zero bits in the first byte gives
     * how many bytes follow, and that marker bit is cleared from the value. A zero first byte
     * returns Long.MIN_VALUE as an invalid marker. Example: 0x82 has no leading zeros, so the
     * value is 2 and no bytes follow.
     */
    private final long b(qk input) throws EOFException, InterruptedException {
        iq dummy = this.a;
        input.g(dummy.a, 0, 1, false);
        int dummy2 = dummy.a[0] & 0xff;
        if (dummy2 == 0) {
            return Long.MIN_VALUE;
        }
        // The leading zero bits of the first byte give the number of bytes that follow.
        int extraBytesAfter = 0;
        for (int i = 0; i < 8; i++) {
            if ((dummy2 & (1 << (7 - i))) != 0) {
                dummy2 = ~(1 << (7 - i)) & dummy2;
                break;
            }
            extraBytesAfter++;
        }

        input.g(this.a.a, 1, extraBytesAfter, false);
        for (int i = 0; i < extraBytesAfter; i++) {
            dummy2 = (dummy2 << 8) + (this.a.a[i + 1] & 0xff);
        }

        // Keeps the running byte count in step with everything read so far, so callers can compare
        // it against element bounds.
        this.b += extraBytesAfter + 1;
        return dummy2;
    }
    /**
     * Scans at most 1024 bytes, or the whole input when it is shorter, for the 4-byte header id,
     * then checks that the header's child elements fill its declared size exactly.
     */
    public final boolean a(qk reader) throws EOFException, InterruptedException {
        long searchLimit;
        long length = reader.c();
        if (length == -1 || length > 1024L) {
            searchLimit = 1024L;
        } else {
            searchLimit = length;
        }
        reader.g(this.a.a, 0, 4, false);
        long initialTag = this.a.m();
        this.b = 4;
        // Shift in one byte at a time until the header id is found.
        for (long tag = initialTag;
             !(tag == 440786851);
             tag = ((tag << 8) & 0xFFFFFF00L) | (this.a.a[0] & 0xFF)) {
            int next = this.b + 1;
            this.b = next;
            int i = (int) searchLimit;
            if (next == i) {
                return false;
            }
            reader.g(this.a.a, 0, 1, false);
        }
        long headerSize = b(reader);
        long headerStart = (long) this.b;
        if (headerSize != Long.MIN_VALUE) {
            if (length != -1) {
                // A header that reaches or passes the end of a known-length input is rejected.
                if (headerStart + headerSize >= length) {
                    return false;
                }
            }
            while (((long) this.b) < headerStart + headerSize) {
                long elementId = b(reader);
                if (elementId == Long.MIN_VALUE) {
                    return false;
                }
                long elementSize = b(reader);
                if (elementSize >= 0) {
                    if (elementSize != 0) {
                        reader.f((int) elementSize, false);
                        this.b += (int) elementSize;
                    }
                } else {
                    return false;
                }
            }
            // An element that overruns the header's declared size leaves the count past the end,
            // so this check fails.
            return ((long) this.b) == headerStart + headerSize;
        }
        return false;
    }

    public ll() {}
}
