/*
 * List entry of view type 3 for a string value, compared by its text.
 */
package app.adapter2;

import android.text.TextUtils;

public final class TextItem2 extends ComparableItem {

    public TextItem2(Object value) {
        super(value);
    }

    @Override
    public final long getId2() {
        // The value must be a String: both the id and hashCode cast to it, and a null value throws
        // NullPointerException.
        return ((String) getValue()).hashCode();
    }

    @Override
    public final int getViewType() {
        return 3;
    }

    @Override
    public final boolean hasSameContent(ComparableItem another) {
        // Uses the same text test as equals, so a matched row is always seen as unchanged.
        return this == another || (this.getClass() == another.getClass() && TextUtils.equals((CharSequence) getValue(), (CharSequence) another.getValue()));
    }

    @Override
    public final boolean equals(Object obj) {
        return this == obj || (obj != null && this.getClass() == obj.getClass() && TextUtils.equals((CharSequence) getValue(), (CharSequence) ((TextItem2) obj).getValue()));
    }

    @Override
    public final int hashCode() {
        return ((String) getValue()).hashCode();
    }
}
