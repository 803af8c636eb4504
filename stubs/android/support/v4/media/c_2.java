// Stand-in for the renamed helper class android.support.v4.media.c_2: small outlined helpers for
// string concatenation and list access that several callers share.
package android.support.v4.media;

import java.util.List;

public final class c_2 {
    private c_2() {
    }

    public static String C(String prefix, Object value) {
        return prefix + value;
    }

    public static String n(String prefix, String value, String suffix) {
        return prefix + value + suffix;
    }

    /** The element fromEnd places before the end of list (1 = the last one). */
    public static Object e(int fromEnd, List list) {
        return list.get(list.size() - fromEnd);
    }

    /** The element fromEnd places before the end of list (1 = the last one). */
    public static Object f(int fromEnd, List list) {
        return list.get(list.size() - fromEnd);
    }
}
