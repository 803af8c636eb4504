package com.zennezo.ui.feeding;

/**
 * Receives the anchored popup once it is shown, so that its owner can keep it and dismiss it later.
 */
public interface SelectionListener {
    /**
     * Called when the popup has been shown.
     *
     * @param popup the shown {@link AnchoredPopupWindow}
     */
    void onChanged(AnchoredPopupWindow popup);
}
