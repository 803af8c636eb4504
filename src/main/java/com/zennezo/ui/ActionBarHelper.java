package com.zennezo.ui;

import androidx.appcompat.widget.Toolbar;

/**
 * A host activity that takes a fragment's toolbar as its action bar.
 */
public interface ActionBarHelper {
    void setupToolbar(Toolbar toolbar);
}
