package app.adapter2;

/**
 * Item that DiffCallback can compare. equals decides whether two entries are the same item, and
 * hasSameContent decides whether that item changed.
 */
public abstract class ComparableItem extends Item {
    public ComparableItem(Object value) {
        super(value);
    }

    public abstract boolean hasSameContent(ComparableItem another);

}
