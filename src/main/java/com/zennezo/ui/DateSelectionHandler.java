package com.zennezo.ui;

/**
 * Marks the host that opens the date selection of the search entry (the main screen).
 */
public interface DateSelectionHandler {
}
