/*
 * Reports a scroll offset; attaching fragments that implement it get a lifecycle observer.
 */
package com.zennezo.ui;

public interface ScrollOffsetProvider {
    int getScrollOffset();
}
