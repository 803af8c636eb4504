/*
 * Block marker for a social embed, known only by its id; it passes a null anchor id, and copies
 * keep the id.
 */
package com.zennezo.html.marker;

import androidx.annotation.NonNull;

public class EmbedSocial extends RootMarker {
    @NonNull
    public final String id;

    public EmbedSocial(@NonNull String id) {
        super(null);
        this.id = id;
    }

    @Override
    public Marker copyInternal() {
        return new EmbedSocial(id);
    }

    public String getId() {
        return id;
    }

    @Override
    public Type type() {
        return Type.EMBED_SOCIAL;
    }
}
