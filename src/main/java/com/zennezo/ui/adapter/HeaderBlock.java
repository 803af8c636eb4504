/*
 * A header row with no data payload. It carries a view type, an optional title and description,
 * and a header id packed from a page number and a position. areItemsTheSame matches two headers by
 * viewType and headerId only. equals and hashCode also include title and description, so a
 * retitled header counts as the same item with changed content.
 */
package com.zennezo.ui.adapter;

import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;

public class HeaderBlock<T> extends DataBlockItemComparable<T> {
    public final int viewType;
    public final long headerId;
    @Nullable
    public final String title;
    @Nullable
    public final CharSequence description;

    public HeaderBlock(int viewType, @Nullable String title, int pageNumber, int position) {
        this(viewType, title, /*description=*/null, pageNumber, position);
    }

    public HeaderBlock(int viewType, @Nullable String title, @Nullable CharSequence description, int pageNumber, int position) {
        super(null);
        this.viewType = viewType;
        this.title = title;
        this.description = description;
        // The id is computed once from the page and position given at construction and is never
        // updated.
        this.headerId = getHeaderId(pageNumber, position);
    }

    @Override
    public final int getItemViewType() {
        return viewType;
    }

    @Override
    public final long getId() {
        // getId returns -1 for every header. headerId is used only in the comparisons below.
        return -1L;
    }

    @Override
    public boolean areItemsTheSame(DataBlock<?> dataBlock) {
        if (this == dataBlock) {
            return true;
        }
        if (dataBlock == null || getClass() != dataBlock.getClass()) {
            return false;
        }
        HeaderBlock that = (HeaderBlock<?>)dataBlock;

        return (this.viewType == that.viewType &&
                // Check page number & position
                this.headerId == that.headerId);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        HeaderBlock<?> that = (HeaderBlock<?>)o;
        return (this.viewType == that.viewType &&
                // Check page number & position
                this.headerId == that.headerId &&
                // Check title
                ObjectsCompat.equals(this.title, that.title) &&
                // Check description
                ObjectsCompat.equals(this.description, that.description));
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(viewType, headerId, title, description);
    }

    @Nullable
    public String getTitle() {
        return title;
    }

    @Nullable
    public CharSequence getDescription() {
        return description;
    }

    /**
     * Builds a non-negative header id from the page number and the position.
     */
    public static long getHeaderId(int pageNumber, int position) {
        // The page number is shifted left 16 bits and masked to 35 bits. The position is masked to
        // 31 bits, which clears the sign bit. For example, page 2 and position 5 give 131072 | 5 =
        // 131077. The position fills only the low 16 bits while it stays below 65536.
        return (((long) pageNumber << 16) & 0x7ffffffffL) | (position & 0x07fffffff);
    }
}
