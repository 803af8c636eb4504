/*
 * List row wrapping a Topic2 with a fixed view type; its id is the hash of the topic's subtitle.
 */
package app.adapter2;

import androidx.annotation.NonNull;

import app.feed.model.Topic2;

public class PostItem extends ComparableItem {

    public final int viewType;

    public PostItem(int viewType, @NonNull Topic2 value) {
        super(value);
        this.viewType = viewType;
    }

    public PostItem(@NonNull Topic2 value, boolean donorAccount) {
        // Type 4 when the topic is visible or donorAccount is set, otherwise type 3.
        this(value.visible || donorAccount ? 4 : 3, value);
    }

    @Override
    public final int getViewType() {
        return viewType;
    }

    @Override
    public final long getId2() {
        return ((Topic2) value).subtitle.hashCode();
    }

    @Override
    public boolean hasSameContent(@NonNull ComparableItem item) {
        if (this == item) {
            return true;
        } else if (getClass() != item.getClass()) {
            return false;
        } else {
            PostItem other = (PostItem) item;
            return ((Topic2) value).subtitle.equals(((Topic2) other.value).subtitle);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        //noinspection ConstantValue
        if (o == null || getClass() != o.getClass()) return false;
        PostItem item = (PostItem) o;
        // Equality defers to Topic2.equals, while hasSameContent compares only the subtitle.
        return ((Topic2) value).equals(item.value);
    }

    @Override
    public int hashCode() {
        return ((Topic2) value).hashCode();
    }
}
