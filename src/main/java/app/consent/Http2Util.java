/*
 * Strips padding from a frame length and rejects padding larger than the length that remains.
 */
package app.consent;

import java.io.IOException;

public abstract class Http2Util {
    public static int unpaddedLength(int length, int flags, int padding) throws IOException {
        int unpaddedLength = length;
        // With bit 0x8 set, one more byte is deducted first: length 10 with padding 3 gives 9 - 3
        // = 6.
        if ((flags & 8) != 0) {
            unpaddedLength--;
        }
        if (padding <= unpaddedLength) {
            return unpaddedLength - padding;
        }
        throw new IOException("PROTOCOL_ERROR padding " + padding + " > remaining length " + unpaddedLength);
    }
}
