/*
 * Wraps one option object as a list row with view type 0 and no usable id.
 */
package app.adapter2;

public final class ObjectItem extends Item {
    public ObjectItem(Object parcelable) {
        super(parcelable);
    }

    @Override
    public final int getViewType() {
        return 0;
    }

    @Override
    public final long getId2() {
        // Long.MIN_VALUE makes every ObjectItem share the same id.
        return Long.MIN_VALUE;
    }
}
