/*
 * A list block that carries a view type, optional title data, an anchor and a flag that allows ads
 * below it. Item sameness is full equality, and equals and hashCode cover all four values.
 */
package com.zennezo.ui.adapter;

public class ArticleViewTypeDataBlock<T> extends DataBlockItemComparable<T> {
    public final int viewType;
    public String anchor;

    public boolean allowAdsBelow;

    public ArticleViewTypeDataBlock(int viewType) {
        // Delegates to the other constructor with null data.
        this(viewType, null);
    }

    public ArticleViewTypeDataBlock(int viewType, T title) {
        super(title);
        this.viewType = viewType;
    }

    @Override
    public boolean areItemsTheSame(DataBlock<?> item) {
        // Because sameness uses equals, a change to the anchor, the flag or the data makes a diff
        // treat this as a different item rather than a changed one.
        return equals(item);
    }

    @Override
    public long getId() {
        // Every block of this class reports the id zero.
        return 0;
    }

    @Override
    public int getItemViewType() {
        return viewType;
    }

    public String getAnchor() {
        return anchor;
    }

    /**
     * Returns this so that calls can be chained after construction.
     */
    public ArticleViewTypeDataBlock setAnchor(String anchor) {
        this.anchor = anchor;
        return this;
    }

    public boolean isAllowAdsBelow() {
        return allowAdsBelow;
    }

    public ArticleViewTypeDataBlock setAllowAdsBelow(boolean allowAdsBelow) {
        this.allowAdsBelow = allowAdsBelow;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ArticleViewTypeDataBlock<?> that = (ArticleViewTypeDataBlock<?>) o;
        if (viewType != that.viewType) return false;
        if (allowAdsBelow != that.allowAdsBelow) return false;
        // The comparison is null-safe: two null anchors are equal, but a null anchor and a
        // non-null anchor are not.
        if (anchor != null ? !anchor.equals(that.anchor) : that.anchor != null) return false;
        return getData() != null ? getData().equals(that.getData()) : that.getData() == null;
    }

    @Override
    public int hashCode() {
        // The hash folds in the same fields as equals, in the same order, using the usual
        // multiplier of 31.
        int result = viewType;
        result = 31 * result + (anchor != null ? anchor.hashCode() : 0);
        result = 31 * result + (allowAdsBelow ? 1 : 0);
        result = 31 * result + (getData() != null ? getData().hashCode() : 0);
        return result;
    }
}
