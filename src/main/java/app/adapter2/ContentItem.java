package app.adapter2;

import app.feed.model.Group2;

public class ContentItem extends ActivityEntry {

    public ContentItem(Object value) {
        super(value);
    }

    /**
     * The id is the groupId hash code, so different groupIds can collide and share an id.
     */
    @Override
    public final long getId2() {
        return ((Group2) item).groupId.hashCode();
    }

    /**
     * Content sameness compares only groupId, while equals uses Group2.equals, so the two checks
     * can disagree. A null other or a null groupId throws NullPointerException.
     */
    @Override
    public final boolean hasSameContent(ActivityEntry other) {
        if (this == other) {
            return true;
        } else if (getClass() != other.getClass()) {
            return false;
        }
        Group2 thisItem = (Group2) this.item;
        Group2 thisOther = (Group2) ((ContentItem) other).item;
        return thisItem.groupId.equals(thisOther.groupId);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ContentItem item = (ContentItem) o;
        return ((Group2) this.item).equals(item.item);
    }

    @Override
    public int hashCode() {
        return ((Group2) this.item).hashCode();
    }

    /**
     * Type 4 matches the toggle row in ItemAdapter; PlaceholderItem overrides it with 6.
     */
    @Override
    public int getViewType() {
        return 4;
    }

}
