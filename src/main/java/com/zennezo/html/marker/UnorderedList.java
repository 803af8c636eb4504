/*
 * Block marker for an unordered list that carries only an anchor id; copies keep it, and type()
 * reports UNORDERED_LIST.
 */
package com.zennezo.html.marker;

public class UnorderedList extends RootMarker {
    public UnorderedList(String anchorId) {
        super(anchorId);
    }

    @Override
    public Marker copyInternal() {
        return new UnorderedList(anchorId);
    }

    @Override
    public Type type() {
        return Type.UNORDERED_LIST;
    }
}
