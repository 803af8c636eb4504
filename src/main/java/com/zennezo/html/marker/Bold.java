/*
 * Inline bold marker with no fields; copies are fresh instances.
 */
package com.zennezo.html.marker;

public class Bold extends Marker {
    public Bold() {
    }

    @Override
    public Marker copyInternal() {
        return new Bold();
    }
}
