/*
 * Base of all markers: each one holds a closed flag and an optional split marker. copy() builds a
 * new instance through copyInternal and then carries over the split marker. It does not copy the
 * closed flag, so copies from the shown subclasses start open.
 */
package com.zennezo.html.marker;

public abstract class Marker {
    public boolean closed;
    public Marker splitMarker;

    public abstract Marker copyInternal();

    public Marker copy() {
        Marker copy = copyInternal();
        copy.setSplitMarker(splitMarker);
        return copy;
    }

    public void close() {
        this.closed = true;
    }

    public boolean isClosed() {
        return closed;
    }

    public boolean isOpened() {
        return !closed;
    }

    public Marker getSplitMarker() {
        return splitMarker;
    }

    public void setSplitMarker(Marker splitMarker) {
        this.splitMarker = splitMarker;
    }
}
