/*
 * Wraps a ContactInfo as a list item with view type 8, keyed by its email. The id is the email's
 * hashCode and hasSameContent compares emails only, while equals and hashCode use the whole
 * ContactInfo.
 */
package app.adapter2;

import app.ads2.ContactInfo;

import androidx.annotation.NonNull;

public final class ContentItem2 extends ComparableItem {
    public ContentItem2(Object value) {
        super(value);
    }

    @Override
    public final long getId2() {
        return ((ContactInfo) this.value).email.hashCode();
    }

    @Override
    public final int getViewType() {
        return 8;
    }

    @Override
    public final boolean hasSameContent(@NonNull ComparableItem other) {
        if (this == other) return true;
        if (getClass() != other.getClass()) return false;
        // Two contacts with the same email but differing in other fields count as the same
        // content, yet are not equal.
        return ((ContactInfo) this.value).email.equals(
                ((ContactInfo) other.value).email);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ComparableItem item = (ComparableItem) o;
        return ((ContactInfo) this.value).equals(item.value);
    }

    @Override
    public final int hashCode() {
        return ((ContactInfo) this.value).hashCode();
    }
}
