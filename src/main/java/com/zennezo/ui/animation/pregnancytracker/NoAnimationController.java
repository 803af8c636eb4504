/*
 * Supplies one fixed four-child layout with no movement: the animation state holds the same values
 * as the default state, and every child counts as selected.
 */
package com.zennezo.ui.animation.pregnancytracker;

import android.view.View;

import com.zennezo.ui.view.PregnancyTrackerView;

public class NoAnimationController extends PregnancyTrackerAnimationController {

    public static final ViewParams firstChildParams = new ViewParams(0, 0.204f, 0.66f, 0.76f);
    public static final ViewParams secondChildParams = new ViewParams(1, 0.255f, 0.75f, 0.46f);
    public static final ViewParams thirdChildParams = new ViewParams(2, 0.33f, 0.67f, 0.01f);
    public static final ViewParams fourthChildParams = new ViewParams(3, 0.738f, 0f, 0.0f);

    @Override
    public ChildrenState getDefaultChildrenState(PregnancyTrackerView trackerView, View bg) {
        // Fresh copies on each call, so applyProgress writing into a returned state never changes
        // the shared static constants above.
        return new ChildrenState(1.33f, 4)
                .addParams(firstChildParams.copy())
                .addParams(secondChildParams.copy())
                .addParams(thirdChildParams.copy())
                .addParams(fourthChildParams.copy());
    }

    @Override
    public ChildrenState getAnimationChildrenState(PregnancyTrackerView trackerView, View bg) {
        // A separate state with equal values, so interpolating between this and the default leaves
        // every field unchanged at any fraction.
        return getDefaultChildrenState(trackerView, bg);
    }

    @Override
    public boolean isSelectedChild(ViewParams params) {
        return true;
    }
}
