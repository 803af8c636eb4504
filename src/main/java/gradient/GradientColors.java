package gradient;

/**
 * The colours of a horizontal gradient, spread evenly over a width in pixels.
 */
public final class GradientColors {

    public final int[] colors;
    public final int width;

    public GradientColors(int[] colors, int width) {
        this.colors = colors;
        this.width = width;
    }
}
