/*
 * Wraps an ad entry as a list item with a fixed id of 0 and view type 1. Both the content check
 * and equals reduce to the wrapped AbstractAdEntry's equals, so two items match exactly when their
 * entries do.
 */
package app.adapter2;

import androidx.annotation.NonNull;

import com.zennezo.content.model.PregnancyFeed.AbstractAdEntry;

public final class ContentItem3 extends ComparableItem {
    public ContentItem3(Object value) {
        super(value);
    }

    @Override
    public final long getId2() {
        return 0L;
    }

    @Override
    public final int getViewType() {
        return 1;
    }

    @Override
    public final boolean hasSameContent(@NonNull ComparableItem item) {
        if (this == item) {
            return true;
        }
        if (ContentItem3.class != item.getClass()) {
            return false;
        }
        // A value that is not an AbstractAdEntry makes this cast throw ClassCastException.
        return ((AbstractAdEntry<?>)((ContentItem3)item).value).equals((AbstractAdEntry<?>)this.value);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o != null && ContentItem3.class == o.getClass()) {
            final ContentItem3 that = (ContentItem3)o;

            return ((AbstractAdEntry<?>)that.value).equals((AbstractAdEntry<?>)this.value);
        }
        return false;
    }
}
