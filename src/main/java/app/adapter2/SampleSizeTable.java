package app.adapter2;

/**
 * Sample sizes packed at 8, 16 or 4 bits per entry and read one at a time in order.
 */
public final class SampleSizeTable implements U0.f_2 {

    public final Object data;
    public final int sampleCount;

    public int sampleSizeBits;
    public int nibbleIndex;
    public int lastByte;

    public SampleSizeTable(int type, int sampleCount, int sampleSizeBits, int nibbleIndex, int lastByte, byte[] data) {
        this.sampleCount = sampleCount;
        this.sampleSizeBits = sampleSizeBits;
        this.nibbleIndex = nibbleIndex;
        this.lastByte = lastByte;
        this.data = data;
    }

    public SampleSizeTable(int[] data) {
        this.data = data;
        // The last array slot is not counted as a sample.
        sampleCount = data.length - 1;
    }

    public SampleSizeTable(U0.b_2 stsz) {
        data = stsz.c;
        ((v0.u_2) data).G(12);
        // Masked so the field width is read as an unsigned byte.
        sampleSizeBits = ((v0.u_2) data).y() & 0xFF;
        sampleCount = ((v0.u_2) data).y();
    }

    @Override
    public int getFixedSampleSize() {
        // -1 means there is no single fixed size, so every size comes from readNextSampleSize.
        return -1;
    }

    @Override
    public int getSampleCount() {
        return sampleCount;
    }

    @Override
    public int readNextSampleSize() {
        v0.u_2 data = (v0.u_2) this.data;
        // Any width other than 8 or 16 is treated as 4-bit.
        if (sampleSizeBits == 8) {
            return data.u();
        } else if (sampleSizeBits == 16) {
            return data.A();
        } else {
            // Two sizes share one byte, upper nibble first: byte 0xA3 yields 10, then 3.
            int i = nibbleIndex++;
            if (i % 2 == 0) {
                // Read the next byte into our cached byte when we are reading the upper bits.
                lastByte = data.u();
                // Read the upper bits from the byte and shift them to the lower 4 bits.
                return (lastByte & 0xF0) >> 4;
            } else {
                // Mask out the upper 4 bits of the last byte we read.
                return lastByte & 0x0F;
            }
        }
    }
}
