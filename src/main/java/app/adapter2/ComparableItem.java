package app.adapter2;

/**
 * Item that DiffCallback can compare. hasSameContent decides whether two entries are the same item,
 * and equals decides whether that item is unchanged.
 */
public abstract class ComparableItem extends Item {
    public ComparableItem(Object value) {
        super(value);
    }

    public abstract boolean hasSameContent(ComparableItem another);

}
