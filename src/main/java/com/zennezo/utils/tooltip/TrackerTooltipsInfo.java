/*
 * Gives tooltips the tracker's views: the background for circular reveals, the tracker for
 * listener registration, and the children that popups anchor to.
 */
package com.zennezo.utils.tooltip;

import android.view.View;

import androidx.annotation.NonNull;

import com.zennezo.ui.view.CircleRevealBackground;
import com.zennezo.ui.view.PregnancyTrackerView;

public interface TrackerTooltipsInfo {
    @NonNull
    PregnancyTrackerView getTrackerView();
    CircleRevealBackground getCircleRevealBackground();
    View getSizeView();
    View getBodyView();
    View getBabyView();
    View getScienceView();
}
