package com.zennezo.ui.feeding;

/**
 * Declares no methods; only a type's membership in this interface carries meaning.
 */
public interface FeedingMarker {
    // Marker interface
}
