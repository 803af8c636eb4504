package com.zennezo.ui;

import androidx.annotation.StringRes;

/**
 * Callback for the notification about action bar state change
 */
public interface ChangActionBarStateCallback {
    /**
     * Negative, so it never equals a generated app string id.
     */
    @StringRes int EMPTY_TEXT = -1;

    /**
     * Callback for the action bar state change
     *
     * @param textResId the text resource to show or {@link #EMPTY_TEXT}
     */
    void onChangActionBarState(@StringRes int textResId);
}
