/*
 * Both constructors do nothing, and the int argument is ignored.
 */
package app.functional;

public class LegacyRoot {
    public LegacyRoot() {
    }

    public LegacyRoot(int unused) {
    }
}
