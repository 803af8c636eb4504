/*
 * A plain item whose view type is the given type and whose id is always 0.
 */
package app.adapter2;

public class ValueItem2 extends Item {
    public ValueItem2(int type, Object that) {
        super(that);
        this.type = type;
    }

    @Override
    public final long getId2() {
        return 0L;
    }

    @Override
    public final int getViewType() {
        return this.type;
    }

    public final int type;
}
