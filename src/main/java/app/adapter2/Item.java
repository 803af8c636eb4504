/*
 * Base for list entries: a fixed value plus an id and view type that each subclass supplies.
 */
package app.adapter2;

public abstract class Item {
    public final Object value;

    public Item(Object value) {
        this.value = value;
    }

    public abstract long getId2();

    public abstract int getViewType();

    public Object getValue() {
        return value;
    }
}
