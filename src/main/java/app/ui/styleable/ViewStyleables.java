/*
 * Holds constant int tables keyed by widget and layout names, with no behaviour of its own.
 */
package app.ui.styleable;

/**
 * Abstract and holding only static fields, so it cannot be instantiated directly.
 */
public abstract class ViewStyleables {

    /**
     * Values in this array, as in every array here, are in ascending numeric order; the arrays
     * hold from 1 to 36 entries.
     */
    public static final int[] FrameLayout_Layout = new int[] {0x010101ef, 0x010101f0, 0x010101f1, 0x7f0401d8, 0x7f040598, 0x7f040599};
    public static final int[] ConstraintLayout_Layout  = new int[] {0x010101f2, 0x010101f3, 0x010101f4, 0x010101f5, 0x010101f6, 0x010101f7, 0x7f0401ce, 0x7f0401cf, 0x7f0401d0, 0x7f0401d6, 0x7f040453, 0x7f0404be};
    public static final int[] Toolbar  = new int[] {0x7f040672};
    /**
     * TintTypedArray repeats the first four values of ColorStateListItem, and Toolbar's single
     * value is its last.
     */
    public static final int[] ColorStateListItem = new int[] {0x010100b2, 0x010101f8, 0x7f04021b, 0x7f04021c, 0x7f040672};
    public static final int[] TintTypedArray = new int[] {0x010100b2, 0x010101f8, 0x7f04021b, 0x7f04021c};
    public static final int[] BottomSheetBehavior_Layout = new int[] {0x01010002, 0x0101000d, 0x0101000e, 0x010100f2, 0x010101e1, 0x010101e6, 0x010101e8, 0x010101e9, 0x010101ea, 0x010101eb, 0x010101ec, 0x010101ed, 0x010101ee, 0x010102e3, 0x0101055c, 0x01010561, 0x7f040039, 0x7f04003b, 0x7f0401c2, 0x7f0401c6, 0x7f04020d, 0x7f04020f, 0x7f040285, 0x7f0402e7, 0x7f0402ec, 0x7f040313, 0x7f040334, 0x7f040343, 0x7f040472, 0x7f040493, 0x7f04051d, 0x7f040531, 0x7f040551, 0x7f040597, 0x7f04062b, 0x7f040689};
    public static final int[]  Capability_Badge = new int[] {0x010101e7, 0x7f04030b, 0x7f040473};
    public static final int[] CardView = new int[] {0x0101011f, 0x01010120, 0x7f040406, 0x7f04040c};
    public static final int[] Capability_AppCompat  = new int[] {0x010100f2, 0x01010136, 0x7f040033, 0x7f040412, 0x7f04051a, 0x7f04053a, 0x7f04066c};
    /**
     * FontFamily_FontFamilyFont and AppCompatTextView hold the same ten values, which include all
     * six of FrameLayout_Layout.
     */
    public static final int[] FontFamily_FontFamilyFont = new int[] {0x010101ef, 0x010101f0, 0x010101f1, 0x0101036b, 0x0101036c, 0x7f0401d8, 0x7f040598, 0x7f040599, 0x7f0405a1, 0x7f0405a2};
    public static final int[] AppCompatTextView = new int[] {0x010101ef, 0x010101f0, 0x010101f1, 0x0101036b, 0x0101036c, 0x7f0401d8, 0x7f040598, 0x7f040599, 0x7f0405a1, 0x7f0405a2};
}
