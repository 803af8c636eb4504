/*
 * Holds one HsvColor slot per theme color index, each null until filled.
 */
package app.color2;

public final class ColorPalette {

    public final HsvColor colors[]  = new HsvColor[ThemeColors.COUNT];

    public ColorPalette() {
    }

}
