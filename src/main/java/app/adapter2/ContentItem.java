/*
 * Wraps a Group2 as a list item of view type 4. It identifies the item by its groupId, while
 * equals and hashCode defer to the whole Group2.
 */
package app.adapter2;

import app.feed.model.Group2;

public class ContentItem extends ComparableItem {

    public ContentItem(Object value) {
        super(value);
    }

    @Override
    public final long getId2() {
        // The id is the int hash of groupId widened to long, so equal groupIds always give the
        // same id.
        return ((Group2) value).groupId.hashCode();
    }

    @Override
    public final boolean hasSameContent(ComparableItem other) {
        if (this == other) {
            return true;
        } else if (getClass() != other.getClass()) {
            return false;
        }
        Group2 thisItem = (Group2) this.value;
        Group2 thisOther = (Group2) other.value;
        return thisItem.groupId.equals(thisOther.groupId);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ContentItem item = (ContentItem) o;
        return ((Group2) this.value).equals(item.value);
    }

    @Override
    public int hashCode() {
        return ((Group2) this.value).hashCode();
    }

    @Override
    public int getViewType() {
        return 4;
    }

}
