/*
 * A row for the discover list's previous-page or next-page button: each block shares the
 * pagination view type, so its direction alone tells the two buttons apart, and equals and
 * hashCode both take it into account.
 */
package com.zennezo.ui.fragment.discover;

import android.os.Parcelable;

import com.zennezo.ui.adapter.ViewTypeBlock;
import com.zennezo.ui.adapter.viewholder.PaginationButtonViewHolder;

/**
 * The previous-page or next-page button row of the discover list (DiscoverAdapter's view type
 * TYPE_PAGINATION_BUTTON): the direction is the button type PaginationButtonViewHolder binds.
 */
public final class PaginationBlock extends ViewTypeBlock<Parcelable> {

    public final int direction;

    public PaginationBlock(long id, int direction) {
        super(DiscoverAdapter.TYPE_PAGINATION_BUTTON, id);
        this.direction = direction;
    }

    public static PaginationBlock createPrevious(long id) {
        return new PaginationBlock(id, PaginationButtonViewHolder.TYPE_PREV_BUTTON);
    }

    public static PaginationBlock createNext(long id) {
        return new PaginationBlock(id, PaginationButtonViewHolder.TYPE_NEXT_BUTTON);
    }

    public int getDirection() {
        return direction;
    }

    @Override
    public boolean equals(Object o) {
        // Besides the base block's test, the directions must match, so a previous and a next
        // button with the same id are different rows.
        return super.equals(o) && direction == ((PaginationBlock) o).direction;
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + direction;
    }
}
