package com.zennezo.ui;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

/**
 * Appearance of the detail cells of the intro screens.
 */
public final class CellUtils {

    private CellUtils() {
    }

    /**
     * The screen's detail title reads as a heading to accessibility services. A layout without
     * the view is left as it is.
     */
    public static void setupDetailsAppearance(@Nullable View detailView) {
        if (detailView != null) {
            ViewCompat.setAccessibilityHeading(detailView, true);
        }
    }
}
