package com.zennezo.ui.feeding;

/**
 * Receives the current selection every time it changes.
 */
public interface SelectionListener {
    /**
     * Called when the selection changes.
     *
     * @param selection the current {@link FeedingSelection}
     */
    void onChanged(FeedingSelection selection);
}
