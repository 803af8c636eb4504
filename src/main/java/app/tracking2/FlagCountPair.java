/*
 * Immutable State holding a flag and a boxed count, which may be null.
 */
package app.tracking2;

public final class FlagCountPair implements State {

    public final boolean flag;

    public final Integer count;

    public FlagCountPair(boolean flag, Integer count) {
        this.flag = flag;
        this.count = count;
    }
}
