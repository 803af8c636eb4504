/*
 * Item that keeps its data in its own fields and passes null as the base value. Identity is an
 * explicit id: getId2 returns it, and hasSameContent matches type and id only. equals and hashCode
 * also compare payload, text and label, so a changed label or text leaves hasSameContent true but
 * makes the items unequal.
 */
package app.adapter2;

import app.ads2.ContentGroup;

import android.text.Spannable;

import androidx.annotation.NonNull;

import java.util.Objects;

public final class TimedContentItem extends ComparableItem {
    public final int type;
    public final long id;
    public final ContentGroup payload;
    public final Spannable text;
    public final String label;

    public TimedContentItem(int type, long id, ContentGroup payload,
            Spannable text, String label) {
        super(null);
        this.type = type;
        this.id = id;
        this.payload = payload;
        this.text = text;
        this.label = label;
    }

    @Override
    public final long getId2() {
        return id;
    }

    @Override
    public final int getViewType() {
        return type;
    }

    @Override
    public final boolean hasSameContent(@NonNull ComparableItem other) {
        if (this == other) return true;
        if (getClass() != other.getClass()) return false;
        TimedContentItem that = (TimedContentItem) other;
        return type == that.type && id == that.id;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TimedContentItem that = (TimedContentItem) o;
        return type == that.type && id == that.id &&
                Objects.equals(payload, that.payload) &&
                Objects.equals(text, that.text) &&
                Objects.equals(label, that.label);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(type, id, payload, text, label);
    }
}
