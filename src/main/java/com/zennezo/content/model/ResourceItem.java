/*
 * Pairs a display title and a link with a separate title string used for tracking; the constructor
 * sets all three, each marked non-null.
 */
package com.zennezo.content.model;

import androidx.annotation.NonNull;

public class ResourceItem {

    @NonNull
    public String itemLink;
    @NonNull
    public String itemTitle;
    @NonNull
    public String itemTrackingTitle;

    /**
     * The arguments come in the order title, link, tracking title, which differs from the field
     * order, so callers must pass them by position with care.
     */
    public ResourceItem(@NonNull String itemTitle,
                        @NonNull String itemLink,
                        @NonNull String itemTrackingTitle)
    {
        this.itemTitle = itemTitle;
        this.itemLink = itemLink;
        this.itemTrackingTitle = itemTrackingTitle;
    }

    @NonNull
    public String getItemLink() {
        return itemLink;
    }

    @NonNull
    public String getItemTitle() {
        return itemTitle;
    }

    @NonNull
    public String getItemTrackingTitle() {
        return itemTrackingTitle;
    }
}
