/*
 * Decides, using peeks only, whether an input begins with the expected header. It searches the
 * first 1024 bytes for the header id, or the whole input if that is shorter. It then reads the
 * header size and walks the child elements by id and size. It succeeds only when the children end
 * exactly where the header's size says. peekLength counts the bytes peeked so far, and readUint
 * adds to it.
 */
package com.google.android.gms.internal.ads;

import java.io.EOFException;

final class MatroskaSniffer {
    private final ParsableByteArray scratch = new ParsableByteArray(8);
    private int peekLength;
    /**
     * Reads a variable-length integer: the marker bit is cleared and the following bytes are
     * appended. A first byte of 0x42 has one leading zero, so one more byte follows; with 0x86 the
     * result is (0x02 << 8) + 0x86 = 646. A zero first byte returns Long.MIN_VALUE.
     */
    private final long readUint(ExtractorInput input) throws EOFException, InterruptedException {
        ParsableByteArray scratch = this.scratch;
        input.peekFully(scratch.data, 0, 1, false);
        int value = scratch.data[0] & 0xff;
        if (value == 0) {
            return Long.MIN_VALUE;
        }
        // The leading zero bits of the first byte give the number of bytes that follow.
        int extraBytesAfter = 0;
        for (int i = 0; i < 8; i++) {
            if ((value & (1 << (7 - i))) != 0) {
                value = ~(1 << (7 - i)) & value;
                break;
            }
            extraBytesAfter++;
        }

        input.peekFully(this.scratch.data, 1, extraBytesAfter, false);
        for (int i = 0; i < extraBytesAfter; i++) {
            value = (value << 8) + (this.scratch.data[i + 1] & 0xff);
        }

        this.peekLength += extraBytesAfter + 1;
        return value;
    }
    public final boolean sniff(ExtractorInput reader) throws EOFException, InterruptedException {
        long searchLimit;
        long length = reader.getLength();
        if (length == -1 || length > 1024L) {
            searchLimit = 1024L;
        } else {
            searchLimit = length;
        }
        reader.peekFully(this.scratch.data, 0, 4, false);
        long initialTag = this.scratch.readUnsignedInt();
        this.peekLength = 4;
        // Shift in one byte at a time until the header id is found.
        for (long tag = initialTag;
             !(tag == 440786851);
             tag = ((tag << 8) & 0xFFFFFF00L) | (this.scratch.data[0] & 0xFF)) {
            // Each shift keeps a 32-bit window of the last four bytes; the search fails once the
            // byte count reaches the limit without a match.
            int next = this.peekLength + 1;
            this.peekLength = next;
            if (next == (int) searchLimit) {
                return false;
            }
            reader.peekFully(this.scratch.data, 0, 1, false);
        }
        long headerSize = readUint(reader);
        long headerStart = this.peekLength;
        if (headerSize != Long.MIN_VALUE) {
            if (length != -1) {
                // A header that would reach or pass the known end of the input is rejected.
                if (headerStart + headerSize >= length) {
                    return false;
                }
            }
            while (this.peekLength < headerStart + headerSize) {
                long elementId = readUint(reader);
                if (elementId == Long.MIN_VALUE) {
                    return false;
                }
                long elementSize = readUint(reader);
                // A negative size, including the Long.MIN_VALUE sentinel, fails the check.
                if (elementSize >= 0) {
                    if (elementSize != 0) {
                        reader.advancePeekPosition((int) elementSize, false);
                        this.peekLength += (int) elementSize;
                    }
                } else {
                    return false;
                }
            }
            return this.peekLength == headerStart + headerSize;
        }
        return false;
    }

    public MatroskaSniffer() {}
}
