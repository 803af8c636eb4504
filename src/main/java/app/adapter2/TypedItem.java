/*
 * Wraps a ParcelableConfig as a list item whose view type the caller chooses. Its id is the
 * config's hash, the content check compares only image urls, and equality compares whole configs;
 * both checks require the exact TypedItem class.
 */
package app.adapter2;

import app.sync2.ParcelableConfig;

import android.text.TextUtils;

public final class TypedItem extends ComparableItem {

    public final int viewType;

    public TypedItem(int viewType, ParcelableConfig config) {
        super(config);
        this.viewType = viewType;
    }

    @Override
    public long getId2() {
        return ((ParcelableConfig) value).hashCode();
    }

    @Override
    public int getViewType() {
        return viewType;
    }

    @Override
    public boolean hasSameContent(ComparableItem i) {
        if (this == i) {
            return true;
        }
        Class<?> c = i.getClass();
        if (TypedItem.class != c) {
            return false;
        }
        TypedItem kItem = (TypedItem) i;
        ParcelableConfig thisValue = (ParcelableConfig) this.value;
        ParcelableConfig thatValue = (ParcelableConfig) kItem.value;
        // TextUtils.equals treats two null urls as equal, so configs that both lack an image url
        // count as the same content.
        return TextUtils.equals(thisValue.imageUrl, thatValue.imageUrl);
    }

    @Override
    public boolean equals(Object i) {
        if (this == i) {
            return true;
        } else if (i == null || i.getClass() != TypedItem.class) {
            return false;
        }
        TypedItem other = (TypedItem) i;
        ParcelableConfig value = (ParcelableConfig) this.value;
        ParcelableConfig otherValue = (ParcelableConfig) other.value;
        return value.equals(otherValue);
    }
}
