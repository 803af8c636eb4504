package com.zennezo.ui.adapter.articles;

/**
 * Converts a RecyclerView adapter position into an index in a product list or product ad list.
 */
public interface ProductRoundupPositionResolver {
    /**
     * Maps Adapter position to index of product list item.
     * @param adapterPos Adapter position of RecyclerView.ViewHolder.
     */
    int resolveProductPosition(int adapterPos);

    /**
     * Maps Adapter position to index of product ad list item.
     * @param adapterPos Adapter position of RecyclerView.ViewHolder.
     */
    int resolveProductAdPosition(int adapterPos);
}
