/*
 * A callback for clicks on a feeding activity card that can also report the measurement system.
 */
package com.zennezo.ui.adapter;

import androidx.annotation.NonNull;

import com.zennezo.feeding.activities.Activity;

public interface BabyFeedingCardCallback extends GetMeasurementSystemCallback {

    void onCardClicked(@NonNull Activity activity);
}
