/*
 * Immutable holder for one product's tracking values; the numeric position is stored as text, so 3
 * becomes "3".
 */
package com.zennezo.tracking;

public class ProductTrackingInfo {

    public final String productId;
    public final String position;
    public final String pageId;
    public final String roundupId;

    public ProductTrackingInfo(String productId, int position, String pageId, String roundupId) {
        this.productId = productId;
        // -1 means no position
        this.position = (position == -1) ? null : String.valueOf(position);
        this.pageId = pageId;
        this.roundupId = roundupId;
    }
}
