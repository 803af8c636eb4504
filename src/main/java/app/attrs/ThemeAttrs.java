/*
 * Holds one shared, fixed array of thirteen int values in ascending order.
 */
package app.attrs;

public abstract class ThemeAttrs
{

    public static final int ATTRS[] = {
        0x101013f, 0x1010140, 0x7f0400d0, 0x7f0400d1, 0x7f0400d2, 0x7f0400d5, 0x7f0400d7, 0x7f0400d9, 0x7f040182, 0x7f040183,
        0x7f040185, 0x7f040186, 0x7f040188
    };

}
