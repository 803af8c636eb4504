/*
 * Wraps another ComparableItem with a depth that serves as its view type, and takes the wrapped
 * item's id. Two wrappers are the same row when depth matches and the wrapped items are the same
 * row. They are unchanged when depth matches and the wrapped items are equal. getValue returns
 * null, since null is passed up.
 */
package app.adapter2;

import androidx.annotation.NonNull;

public final class WrapperItem extends ComparableItem {
    public final int depth;
    public final ComparableItem wrapped;

    public WrapperItem(int depth, @NonNull ComparableItem wrapped) {
        super(null);
        this.depth = depth;
        this.wrapped = wrapped;
    }

    @Override
    public final long getId2() {
        return wrapped.getId2();
    }

    @Override
    public final int getViewType() {
        return depth;
    }

    @Override
    public final boolean hasSameContent(ComparableItem another) {
        return this == another || (
                this.getClass() == another.getClass() &&
                        this.depth == ((WrapperItem) another).depth &&
                        this.wrapped.hasSameContent(((WrapperItem) another).wrapped));
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final WrapperItem that = (WrapperItem) o;
        return depth == that.depth && wrapped.equals(that.wrapped);
    }
}
