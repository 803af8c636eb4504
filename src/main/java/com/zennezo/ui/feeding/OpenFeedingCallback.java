/*
 * Receives a request to open a feeding of a given type, optionally with an existing activity.
 */
package com.zennezo.ui.feeding;

import androidx.annotation.Nullable;

import com.zennezo.feeding.activities.Activity;

public interface OpenFeedingCallback {

    void onOpenFeeding(int type, @Nullable Activity activity);
}
