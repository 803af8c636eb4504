/*
 * Block marker for a paragraph that carries only an anchor id; copies keep it, and type() reports
 * PARAGRAPH.
 */
package com.zennezo.html.marker;

public class Paragraph extends RootMarker {
    public Paragraph(String anchorId) {
        super(anchorId);
    }

    @Override
    public Marker copyInternal() {
        return new Paragraph(anchorId);
    }

    @Override
    public Type type() {
        return Type.PARAGRAPH;
    }
}
