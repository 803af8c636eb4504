/*
 * List entry that keeps its object in payload and passes null up, so getValue returns null; the
 * id, identity and equality all come from payload.
 */
package app.adapter2;

public class ValueItem extends ComparableItem {
    public final Object payload;
    public final int viewType;

    public ValueItem(Object value, int viewType) {
        super(null);
        this.payload = value;
        this.viewType = viewType;
    }

    @Override
    public final long getId2() {
        return hashCode();
    }

    @Override
    public final int getViewType() {
        return viewType;
    }

    @Override
    public final boolean hasSameContent(ComparableItem another) {
        // Same row only for the very same payload object, while equals uses payload.equals. Two
        // equal but separate payloads count as different rows, so the diff removes one and inserts
        // the other. A null payload throws in equals and hashCode.
        return this == another || (this.getClass() == another.getClass() && payload == ((ValueItem) another).payload);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ValueItem valueItem = (ValueItem) o;
        return payload.equals(valueItem.payload);
    }

    @Override
    public int hashCode() {
        return payload.hashCode();
    }
}
