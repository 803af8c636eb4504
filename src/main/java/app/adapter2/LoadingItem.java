/*
 * Row that offers to load more replies of one thread, drawn as view type 15: key is the parent
 * message id, direction is 0 for the earlier page and 1 for the next, and count is the nesting
 * depth.
 */
package app.adapter2;

import androidx.annotation.NonNull;

import java.util.Objects;

public final class LoadingItem extends ComparableItem implements IdProvider {

    public final String key;
    public final int direction;
    public final int count;

    public LoadingItem(@NonNull String key, int direction, int count) {
        super(null);
        this.key = key;
        this.direction = direction;
        this.count = count;
    }

    /** The nesting depth of the thread (IdProvider's position, as ListingItem reports it). */
    @Override
    public int getPosition() {
        return count;
    }

    @Override
    public int getViewType() {
        return 15;
    }

    @Override
    public long getId2() {
        // Only key is hashed, so both directions of one thread share this id.
        return key.hashCode();
    }

    @Override
    public boolean hasSameContent(@NonNull ComparableItem newItem) {
        return this.equals(newItem);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        //noinspection ConstantValue
        if (o == null || getClass() != o.getClass()) return false;
        LoadingItem item = (LoadingItem) o;
        // count is left out, so a row whose depth alone changed still counts as equal and as the
        // same content.
        return direction == item.direction &&
                Objects.equals(key, item.key);
    }

    @Override
    public int hashCode() {
        int result = key != null ? key.hashCode() : 0;
        result = 31 * result + direction;
        return result;
    }
}
