package com.zennezo.html.marker;

/**
 * Marker for content rendered as an inline widget.
 */
public interface InlineHtmlMarker {
}
