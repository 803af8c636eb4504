/*
 * Extractor for one still-image format. sniff peeks at twelve bytes and checks two 4-byte words
 * against fixed constants, while init, seek and read are forwarded unchanged to a Format2 built
 * with the format's MIME type. Type 1 pairs the WebP MIME type with the second signature check,
 * and type 0 pairs the HEIF MIME type with the first. release does nothing, so the delegate is
 * never released here.
 */
package media.image;

import app.network2.ParsableByteArray;

import media.extractor.Extractor;
import media.extractor.ExtractorInput;
import media.extractor.ExtractorOutput;
import media.extractor.Format2;
import media.extractor.PositionHolder;

public final class ImageFormatExtractor implements Extractor {
    /**
     * Four-byte buffer reused by every peek in sniff, which resets it before refilling its data
     * array.
     */
    public final ParsableByteArray scratch;

    private final void resetState() {
    }

    private final void clearState() {
    }

    /**
     * Both branches allocate the same scratch buffer; only the MIME type handed to Format2
     * differs.
     */
    public ImageFormatExtractor(int type) {
        this.type = type;
        switch (type) {
            case 1:
                this.scratch = new ParsableByteArray(4);
                this.delegate = new Format2(-1, -1, "image/webp");
                return;
            default:
                this.scratch = new ParsableByteArray(4);
                this.delegate = new Format2(-1, -1, "image/heif");
                return;
        }
    }

    public final Format2 delegate;
    public final int type;

    /**
     * Both branches forward to the delegate identically, as they also do in seek and read.
     */
    @Override // media.extractor.Extractor
    public void init(ExtractorOutput output) {
        switch (this.type) {
            case 0:
                this.delegate.init(output);
                return;
            default:
                this.delegate.init(output);
                return;
        }
    }

    @Override // media.extractor.Extractor
    public void seek(long position, long timeUs) {
        switch (this.type) {
            case 0:
                this.delegate.seek(position, timeUs);
                return;
            default:
                this.delegate.seek(position, timeUs);
                return;
        }
    }

    @Override // media.extractor.Extractor
    public boolean sniff(ExtractorInput input) {
        // Each peekFully moves the peek position on by four bytes, so consecutive peeks read
        // consecutive words.
        switch (this.type) {
            case 0:
                // HEIF: skip the box size, then expect "ftyp" followed by "heic"
                input.advancePeekPosition(4);
                this.scratch.reset(4);
                input.peekFully(this.scratch.data, 0, 4);
                boolean isHeif = false;
                // Bytes 4-7 are tested first, and bytes 8-11 are peeked only if they match; any
                // mismatch returns false.
                if (this.scratch.readUnsignedInt() == 1718909296) {
                    this.scratch.reset(4);
                    input.peekFully(this.scratch.data, 0, 4);
                    if (this.scratch.readUnsignedInt() == 1751476579) {
                        isHeif = true;
                    }
                }
                return isHeif;
            default:
                // WebP: "RIFF", skip the chunk size, then "WEBP"
                this.scratch.reset(4);
                input.peekFully(this.scratch.data, 0, 4);
                boolean isWebp = false;
                // Bytes 0-3 must match before bytes 4-7 are skipped and bytes 8-11 compared; a
                // first mismatch returns without further peeks.
                if (this.scratch.readUnsignedInt() == 1380533830L) {
                    input.advancePeekPosition(4);
                    this.scratch.reset(4);
                    input.peekFully(this.scratch.data, 0, 4);
                    if (this.scratch.readUnsignedInt() == 1464156752L) {
                        isWebp = true;
                    }
                }
                return isWebp;
        }
    }

    @Override // media.extractor.Extractor
    public int read(ExtractorInput input, PositionHolder seekPosition) {
        switch (this.type) {
            case 0:
                return this.delegate.read(input, seekPosition);
            default:
                return this.delegate.read(input, seekPosition);
        }
    }

    @Override // media.extractor.Extractor
    public void release() {
        // Nothing is held here to free.
        switch (this.type) {
            case 0:
                return;
            default:
                return;
        }
    }
}
