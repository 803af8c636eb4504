/*
 * Base for block markers, the spans at which HtmlSplitter cuts text. Each one holds an optional
 * anchor id and reports its kind through type(). A non-empty anchor id, or the IMAGE type, lets
 * HtmlSplitter keep a block whose text trims to blank.
 */
package com.zennezo.html.marker;

import androidx.annotation.Nullable;

public abstract class RootMarker extends Marker {
    public String anchorId;

    public RootMarker(String anchorId) {
        this.anchorId = anchorId;
    }

    @Nullable
    public String getAnchorId() {
        return anchorId;
    }

    /**
     * Returns this so that calls can be chained.
     */
    public RootMarker setAnchorId(@Nullable String anchorId) {
        this.anchorId = anchorId;
        return this;
    }

    @Override
    public String toString() {
        return "RootMarker{" +
                "anchorId='" + anchorId + '\'' +
                '}';
    }

    public abstract Type type();

    public enum Type {
        PARAGRAPH,
        HEADER,
        ORDERED_LIST,
        UNORDERED_LIST,
        EMBED_SOCIAL,
        IMAGE,
        INLINE_PRODUCT_CAROUSEL,
        INLINE_VIDEO,
    }
}
