/*
 * Block marker for an inline carousel, also tagged with InlineHtmlMarker, that holds a required
 * link and optional text. It passes a null anchor id to RootMarker. Copies keep the link and text,
 * and type() reports INLINE_PRODUCT_CAROUSEL.
 */
package com.zennezo.html.marker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class InlineCarousel extends RootMarker implements InlineHtmlMarker {

    @NonNull
    public final String link;

    @Nullable
    public final String text;

    public InlineCarousel(@NonNull String link, @Nullable String text) {
        super(null);
        this.link = link;
        this.text = text;
    }

    @Override
    public Marker copyInternal() {
        return new InlineCarousel(link, text);
    }

    @NonNull
    public String getLink() {
        return link;
    }

    @Nullable
    public String getText() {
        return text;
    }

    @Override
    public Type type() {
        return Type.INLINE_PRODUCT_CAROUSEL;
    }
}
