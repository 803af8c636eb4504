package com.zennezo.ui.adapter.articles;

/**
 * Native article adapter interface.
 */
public interface TopTitleAdapter {
    /**
     * Sets the title shown at the top of the article header.
     */
    void setTitle(CharSequence title);
}
