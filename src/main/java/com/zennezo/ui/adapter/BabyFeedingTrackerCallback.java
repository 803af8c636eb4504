/*
 * Combines the card and feeding-opening callbacks with actions for adding more entries and opening
 * history, and supplies the baby's name.
 */
package com.zennezo.ui.adapter;

import com.zennezo.ui.feeding.OpenFeedingCallback;

public interface BabyFeedingTrackerCallback extends BabyFeedingCardCallback,
        OpenFeedingCallback {
    void onAddMoreClick();

    void onOpenHistoryClick();

    String getBabyName();
}
