/*
 * Maps a row's place in a grouped settings-style list to a background drawable with a top, middle,
 * bottom or single-row shape. There are three families: completed steps, not-completed steps (the
 * selector drawables) and plain items. fromPosition serves plain lists. fromCompletion serves
 * profile steps and expects every incomplete step to come before the completed ones.
 */
package com.zennezo.ui.adapter;

import com.zennezo.utils.completeprofilesteps.CompleteProfileStepsManager;
import com.zennezo.utils.completeprofilesteps.Step;
import com.qualalia.view.R;

public enum BackgroundType {

    FIRST_COMPLETED(R.drawable.settings_clickable_item_background_white_top),
    MIDDLE_COMPLETED(R.drawable.settings_clickable_item_background_white),
    LAST_COMPLETED(R.drawable.settings_clickable_item_background_white_bottom),
    SINGLE_COMPLETED(R.drawable.settings_clickable_item_background_white_single),

    FIRST_NOT_COMPLETED(R.drawable.settings_clickable_item_background_white_selector_top),
    MIDDLE_NOT_COMPLETED(R.drawable.settings_clickable_item_background_white_selector),
    LAST_NOT_COMPLETED(R.drawable.settings_clickable_item_background_white_selector_bottom),
    SINGLE_NOT_COMPLETED(R.drawable.settings_clickable_item_background_white_selector_single),

    FIRST(R.drawable.settings_item_background_white_top),
    MIDDLE(R.drawable.settings_item_background_white),
    LAST(R.drawable.settings_item_background_white_bottom),
    SINGLE(R.drawable.settings_item_background_white_single);

    public final int backgroundRes;

    BackgroundType(int backgroundRes) {
        this.backgroundRes = backgroundRes;
    }

    public int getBackgroundRes() {
        return backgroundRes;
    }

    /**
     * A one-item list is always SINGLE. For size 3, position 0 is FIRST, 1 is MIDDLE and 2 is
     * LAST.
     */
    public static BackgroundType fromPosition(int size, int position) {
        return size == 1? SINGLE :
                position == 0? FIRST : (position == size - 1? LAST : MIDDLE);
    }

    /**
     * Counts incomplete and complete steps, then treats positions below the incomplete count as
     * one block and the rest as a second block. For example, with 5 steps and 2 incomplete: 0 is
     * FIRST_NOT_COMPLETED, 1 is LAST_NOT_COMPLETED, 2 is FIRST_COMPLETED (5 - 3), 3 is
     * MIDDLE_COMPLETED and 4 is LAST_COMPLETED.
     */
    public static BackgroundType fromCompletion(int position, CompleteProfileStepsManager manager, Step[] steps){
        int completedStepsCount = 0;
        int remainStepsCount = 0;
        for (Step step : steps) {
            if (!manager.isComplete(step)) {
                remainStepsCount++;
            }else{
                completedStepsCount++;
            }
        }
        // A single step in a block is tested first, so a block of one row gets the SINGLE shape
        // rather than FIRST or LAST.
        return position < remainStepsCount ? (remainStepsCount == 1 ? SINGLE_NOT_COMPLETED :
                position == (remainStepsCount - 1) ? LAST_NOT_COMPLETED :
                        position == 0 ? FIRST_NOT_COMPLETED : MIDDLE_NOT_COMPLETED) :
                (completedStepsCount == 1 ? SINGLE_COMPLETED :
                        position == steps.length - 1 ? LAST_COMPLETED :
                                position == steps.length - completedStepsCount ? FIRST_COMPLETED :
                                        MIDDLE_COMPLETED);

    }
}
