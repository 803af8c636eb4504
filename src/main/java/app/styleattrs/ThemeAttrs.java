package app.styleattrs;

/**
 * This class is a collection of theme and customizable attributes used within the application.
 */
public abstract class ThemeAttrs {

    /**
     * Entries are kept in ascending numeric order. An insert must keep that order, and any
     * index-based reads must shift with it.
     */
    public static final int[] themeAttrs = {
            2130968632,
            2130968941,
            2130968942,
            2130969716,
            2130969846,
            2130969854,
            2130970223,
    };

    public static final int[] viewAttrs = {
            16842996,
            16842997,
            16842998,
            16842999,
            16843000,
            16843001,
            16843002,
            2130969420,
            2130969421,
            2130969422,
            2130969479,
            2130969484,
            2130969485,
            2130969486,
    };
}
