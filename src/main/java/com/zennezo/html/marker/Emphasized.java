/*
 * Inline emphasis marker with no fields; copies are fresh instances.
 */
package com.zennezo.html.marker;

public class Emphasized extends Marker {
    public Emphasized() {
    }

    @Override
    public Marker copyInternal() {
        return new Emphasized();
    }
}
