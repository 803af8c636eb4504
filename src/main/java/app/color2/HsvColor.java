package app.color2;

/**
 * One circle of the pregnancy tracker (PregnancyTrackerView): its size and its top-left corner
 * as fractions of the tracker's image square, and the child view it places ({@link #index}, one
 * of the ThemeColors slots). The tracker's animation blends these three values between two
 * palettes, so they are mutable; the index is fixed.
 */
public final class HsvColor {

    public float scale;
    public float offsetX;
    public float offsetY;
    public final int index;

    public HsvColor(float scale, float offsetX, float offsetY, int index) {
        this.scale = scale;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.index = index;
    }

    /** A new entry with the same values, so a palette can be changed without touching the defaults. */
    public HsvColor copy() {
        return new HsvColor(scale, offsetX, offsetY, index);
    }
}
