/*
 * Holds the int NONE, which the static initializer sets to zero.
 */
package app.ads;

import java.util.HashMap;

public abstract class Defaults {
    public static final int NONE;

    static {
        NONE = 0;
        new HashMap<>();
    }
}
