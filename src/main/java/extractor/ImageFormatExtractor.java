/*
 * Wraps one image extractor, chosen at construction, and forwards init, sniff, read, seek and
 * release to it. The flags constructor picks a Format2 for "image/jpeg" when bit 0 is set and an
 * ImageExtractor otherwise. The second constructor picks "image/png" for kind 1 and "image/bmp"
 * for every other kind. kind then selects a branch in each forwarding method, and kinds 0 and 1
 * skip release.
 */
package extractor;

import imaging.ImageExtractor;
import media.Extractor;
import media.ExtractorInput;
import media.ExtractorOutput;
import media.Format2;
import media.PositionHolder;

import java.io.EOFException;
import java.io.IOException;

public final class ImageFormatExtractor implements Extractor {

    // kind: 1 = PNG, 2 = JPEG or generic image, anything else = BMP
    public final int kind;
    public final Extractor delegate;

    /**
     * kind is always 2 here, so each call takes the default branch. For example, flags 3 sets bit
     * 0 and gives the JPEG Format2, while flags 2 gives an ImageExtractor.
     */
    public ImageFormatExtractor(int flags) {
        kind = 2;
        if ((flags & 1) != 0) {
            delegate = new Format2(65496, 2, "image/jpeg");
        } else {
            delegate = new ImageExtractor();
        }
    }

    /**
     * The tag is not read. Only i picks the delegate: 1 gives PNG, while 0, 2 or any other value
     * gives BMP.
     */
    public ImageFormatExtractor(byte tag, int i) {
        kind = i;
        switch (i) {
            case 1:
                delegate = new Format2(35152, 2, "image/png");
                return;
            default:
                delegate = new Format2(16973, 2, "image/bmp");
                return;
        }
    }

    private final void clearState() {
    }


    private final void resetState() {
    }

    @Override
    public final void init(ExtractorOutput output) {
        // Kinds 0 and 1 come only from the second constructor, which always stores a Format2, so
        // the cast holds.
        switch (kind) {
            case 0:
                ((Format2) this.delegate).init(output);
                return;
            case 1:
                ((Format2) this.delegate).init(output);
                return;
            default:
                this.delegate.init(output);
                return;
        }
    }

    @Override
    public final int read(ExtractorInput input, PositionHolder seekPosition) throws IOException {
        switch (kind) {
            case 0:
                return ((Format2) this.delegate).read(input, seekPosition);
            case 1:
                return ((Format2) this.delegate).read(input, seekPosition);
            default:
                return this.delegate.read(input, seekPosition);
        }
    }

    @Override
    public final void release() {
        // Release reaches the delegate only for kinds other than 0 and 1, which here means
        // instances built by the flags constructor.
        switch (kind) {
            case 0:
                return;
            case 1:
                return;
            default:
                this.delegate.release();
                return;
        }
    }

    @Override
    public final void seek(long position, long timeUs) {
        switch (kind) {
            case 0:
                ((Format2) this.delegate).seek(position, timeUs);
                return;
            case 1:
                ((Format2) this.delegate).seek(position, timeUs);
                return;
            default:
                this.delegate.seek(position, timeUs);
                return;
        }
    }

    @Override
    public final boolean sniff(ExtractorInput input) throws EOFException {
        switch (kind) {
            case 0:
                return ((Format2) this.delegate).sniff(input);
            case 1:
                return ((Format2) this.delegate).sniff(input);
            default:
                return this.delegate.sniff(input);
        }
    }
}
