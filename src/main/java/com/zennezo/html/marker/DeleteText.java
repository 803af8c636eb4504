/*
 * Inline marker for deleted text that wraps another marker; a copy shares the same wrapped marker
 * instead of copying it.
 */
package com.zennezo.html.marker;

public class DeleteText extends Marker {
    public final Marker marker;

    public DeleteText(Marker marker) {
        this.marker = marker;
    }

    @Override
    public Marker copyInternal() {
        return new DeleteText(marker);
    }

    public Marker getMarker() {
        return marker;
    }
}
