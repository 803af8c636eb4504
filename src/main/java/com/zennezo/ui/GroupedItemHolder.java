package com.zennezo.ui;

/**
 * Holder item that can have decorations.
 */
public interface GroupedItemHolder {
}
