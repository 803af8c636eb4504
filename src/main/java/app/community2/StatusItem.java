/*
 * Represents a list row of view type 9 with an id and a state; FeedAdsAdapter uses state 0 before
 * later pages and state 1 for the divider. Content is judged by state alone, while equality also
 * needs the same id.
 */
package app.community2;

import app.adapter2.ComparableItem;

public final class StatusItem extends ComparableItem {

    public final long id;
    public final int state;

    public StatusItem(long id, int state) {
        super(null);
        this.id = id;
        this.state = state;
    }

    @Override
    public final long getId2() {
        return id;
    }

    @Override
    public final int getViewType() {
        return 9;
    }

    @Override
    public final boolean hasSameContent(
            ComparableItem other) {
        if (this == other) return true;
        // getClass is called on other, so other must not be null here.
        if (StatusItem.class != other.getClass()) return false;
        StatusItem that = (StatusItem) other;
        return state == that.state;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || StatusItem.class != o.getClass()) return false;
        StatusItem that = (StatusItem) o;
        return state == that.state && id == that.id;
    }

    @Override
    public final int hashCode() {
        // The id's high and low halves are folded together, as Long.hashCode does, then combined
        // as 31 * that + state. For example, id -6 and state 1 give 31 * 5 + 1 = 156.
        return 31 * (int) (id ^ (id >>> 32)) + state;
    }
}
