/*
 * PostItem that also holds a three-state checked flag: true, false, or null when no filter
 * applies.
 */
package app.adapter2;

import androidx.annotation.NonNull;

import app.feed.model.Topic2;

import java.util.Objects;

public final class OptionItem extends PostItem {

    public final Boolean checked;

    public OptionItem(@NonNull Topic2 topic, int viewType, Boolean checked) {
        super(viewType, topic);
        this.checked = checked;
    }

    @Override
    public boolean hasSameContent(@NonNull ComparableItem item) {
        if (this == item) {
            return true;
        } else if (getClass() != item.getClass()) {
            return false;
        } else {
            OptionItem other = (OptionItem) item;
            // Same content means the same subtitle and ignores checked; equals below also requires
            // the flags to match, with null equal only to null.
            return ((Topic2) value).subtitle.equals(((Topic2) other.value).subtitle);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        //noinspection ConstantValue
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        OptionItem that = (OptionItem) o;
        return Objects.equals(checked, that.checked);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), checked);
    }
}
