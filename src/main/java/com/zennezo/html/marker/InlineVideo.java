/*
 * Block marker for an inline video, also tagged with InlineHtmlMarker, that is identified by a
 * required id and provider. Its anchor id starts as null. Copies keep both values, and type()
 * reports INLINE_VIDEO.
 */
package com.zennezo.html.marker;

import androidx.annotation.NonNull;

public class InlineVideo extends RootMarker implements InlineHtmlMarker {

    @NonNull
    public final String id;

    @NonNull
    public final String provider;

    public InlineVideo(@NonNull String id, @NonNull String provider) {
        super(null);
        this.id = id;
        this.provider = provider;
    }

    @Override
    public Marker copyInternal() {
        return new InlineVideo(id, provider);
    }

    @NonNull
    public String getId() {
        return id;
    }

    @NonNull
    public String getProvider() {
        return provider;
    }

    @Override
    public Type type() {
        return Type.INLINE_VIDEO;
    }
}
