/*
 * Diff row keyed only by its view type: every instance reports id -1, and hasSameContent treats
 * two instances as the same content whenever their view types match. equals and hashCode also
 * compare label and state, so two instances can have the same content yet be unequal.
 */
package app.adapter2;

import java.util.Objects;

public final class TypedKey extends ComparableItem {

    public final int viewType;
    public final String label;
    public final String state;

    public TypedKey(int viewType, String label, String state) {
        super(null);
        this.viewType = viewType;
        this.label = label;
        this.state = state;
    }

    @Override
    public final long getId2() {
        // The same id for every instance, so ids cannot tell two TypedKey rows apart.
        return -1L;
    }

    @Override
    public final int getViewType() {
        return viewType;
    }

    @Override
    public final boolean hasSameContent(ComparableItem arg) {
        // Label and state are ignored here; only the class and view type decide.
        boolean result = false;
        if (this == arg) {
            result = true;
        } else {
            Class<?> thisCls = getClass();
            Class<?> argCls = arg.getClass();
            if (thisCls != argCls) {
                result = false;
            } else {
                TypedKey typedKey = (TypedKey) arg;
                if (this.viewType == typedKey.viewType) {
                    result = true;
                }
            }
        }
        return result;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o != null && TypedKey.class == o.getClass()) {
            TypedKey typedKey = (TypedKey) o;
            // Unlike hasSameContent, all three fields must match.
            return viewType == typedKey.viewType
                    && Objects.equals(label, typedKey.label)
                    && Objects.equals(state, typedKey.state);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // The constant -1L mirrors getId2 and does not change which objects are equal.
        return Objects.hash(-1L, viewType, label, state);
    }
}
