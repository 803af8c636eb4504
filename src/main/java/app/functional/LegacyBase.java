/*
 * Both constructors ignore their argument and pass 0 to BlockFactory.
 */
package app.functional;

public class LegacyBase extends BlockFactory {
    public LegacyBase() {
        super(0);
    }

    public LegacyBase(int unused) {
        super(0);
    }
}
