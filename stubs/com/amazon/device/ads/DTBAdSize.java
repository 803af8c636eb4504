// Stand-in for the Amazon Publisher Services SDK (com.amazon.device.ads, not served): a slot that a
// bid is asked for, and the size and kind of a bid.
package com.amazon.device.ads;

public class DTBAdSize {
    private final int width;
    private final int height;
    private final String slotUUID;
    private final AdType adType;

    public DTBAdSize(int width, int height, String slotUUID) {
        this.width = width;
        this.height = height;
        this.slotUUID = slotUUID;
        this.adType = AdType.DISPLAY;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public AdType getDTBAdType() {
        return adType;
    }
}
