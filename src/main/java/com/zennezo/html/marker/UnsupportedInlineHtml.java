/*
 * Inline marker with no fields, tagged with InlineHtmlMarker; copies are fresh instances.
 */
package com.zennezo.html.marker;

public class UnsupportedInlineHtml extends Marker implements InlineHtmlMarker {

    @Override
    public Marker copyInternal() {
        return new UnsupportedInlineHtml();
    }
}
