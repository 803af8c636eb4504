/*
 * Both constructors ignore their argument and call LegacyChild with 0.
 */
package app.functional;

public class LegacyLeaf extends LegacyChild {
    public LegacyLeaf() {
        super(0);
    }

    public LegacyLeaf(int unused) {
        super(0);
    }
}
