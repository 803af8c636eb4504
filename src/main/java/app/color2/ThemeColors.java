/*
 * Defines the slot index of each theme color and a fixed HSV default for it; createPalette fills a
 * new palette by storing a copy() of each default at the slot given by that color's index field.
 */
package app.color2;

public final class ThemeColors {

    public static final int PRIMARY = 0;
    public static final int SECONDARY = 1;
    public static final int TERTIARY = 2;
    public static final int ALERT = 3;

    /**
     * Sizes the palette array, so it must stay one past the highest index: 3 + 1 = 4.
     */
    public static final int COUNT = ALERT + 1;

    public static final HsvColor primaryColor = new HsvColor(0.204f, 0.66f, 0.76f, PRIMARY);
    public static final HsvColor secondaryColor = new HsvColor(0.255f, 0.75f, 0.46f, SECONDARY);
    public static final HsvColor tertiaryColor = new HsvColor(0.33f, 0.67f, 0.01f, TERTIARY);
    public static final HsvColor alertColor = new HsvColor(0.738f, 0f, 0f, ALERT);

    public final ColorPalette createPalette() {
        ColorPalette p = new ColorPalette();
        HsvColor hsv;

        hsv = primaryColor.copy();
        p.colors[hsv.index] = hsv;

        hsv = secondaryColor.copy();
        p.colors[hsv.index] = hsv;

        hsv = tertiaryColor.copy();
        p.colors[hsv.index] = hsv;

        hsv = alertColor.copy();
        p.colors[hsv.index] = hsv;

        return p;
    }

}
