/*
 * Tells the inherited feeding item decoration which view types are banners (9 and 10), headers (7)
 * and spacers (8); its eight int arguments pass unchanged to the superclass.
 */
package com.zennezo.ui.feeding;

public final class FeedingAdTypeMatcher extends FeedingItemDecoration {
    @Override // com.zennezo.ui.feeding.FeedingItemDecoration
    public final boolean isBannerType(int i) {
        return i == 9 || i == 10;
    }

    @Override // com.zennezo.ui.feeding.FeedingItemDecoration
    public final boolean isHeaderType(int i) {
        return i == 7;
    }

    @Override // com.zennezo.ui.feeding.FeedingItemDecoration
    public final boolean isSpacerType(int i) {
        return i == 8;
    }

    public FeedingAdTypeMatcher(int i, int i2, int i3, int i4, int i5, int i6, int i7, int i8) {
        super(i, i2, i3, i4, i5, i6, i7, i8);
    }
}
