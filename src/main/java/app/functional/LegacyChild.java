/*
 * Both constructors ignore their argument and call LegacyBase with 0.
 */
package app.functional;

public class LegacyChild extends LegacyBase {
    public LegacyChild() {
        super(0);
    }

    public LegacyChild(int unused) {
        super(0);
    }
}
