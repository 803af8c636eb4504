package com.zennezo.ui.adapter.articles;

/**
 * Native article adapter interface.
 */
public interface TopTitleDateAdapter extends TopTitleAdapter {
    /**
     * Sets the date text shown with the top title.
     */
    void setDate(String date);
}
