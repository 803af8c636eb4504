// Stand-in for the renamed helper class android.support.v4.media.c_2: small helpers that several
// callers share (string building, list access, hash steps), each named as its callers call it.
package android.support.v4.media;

import java.util.Iterator;
import java.util.List;

public final class c_2 {
    private c_2() {
    }

    public static String C(String prefix, Object value) {
        return prefix + value;
    }

    public static String D(String first, String second, String third) {
        return first + second + third;
    }

    public static String m(String first, String second) {
        return first + second;
    }

    public static String n(String prefix, String value, String suffix) {
        return prefix + value + suffix;
    }

    public static String i(Object value, String prefix, String suffix) {
        return prefix + value + suffix;
    }

    public static String o(String text1, String value1, String text2, String value2, String text3) {
        return text1 + value1 + text2 + value2 + text3;
    }

    /** One step of a hash: (hash + text's hash) times multiplier. */
    public static int c(int hash, int multiplier, String text) {
        return (hash + text.hashCode()) * multiplier;
    }

    /**
     * Takes the iterator's next element, which the caller cannot handle, and gives the exception
     * the caller throws for it.
     */
    public static ClassCastException d(Iterator<?> iterator) {
        iterator.next();
        return new ClassCastException();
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
