/*
 * Block marker for a heading that holds a level and an anchor id; copies keep both, and type()
 * reports HEADER.
 */
package com.zennezo.html.marker;

public class Header extends RootMarker {
    public final int level;

    public Header(int level, String anchorId) {
        super(anchorId);
        this.level = level;
    }

    @Override
    public Marker copyInternal() {
        return new Header(level, anchorId);
    }

    public int getLevel() {
        return level;
    }

    @Override
    public Type type() {
        return Type.HEADER;
    }
}
