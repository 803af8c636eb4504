/*
 * Holds a dialog and three picked date values, and when run passes them unchanged to the owner's
 * sessionController.onDateSet. This lets the date update run whenever the holder of this Runnable
 * chooses.
 */
package com.zennezo.ui.feeding;

import androidx.fragment.app.DialogFragment;

public final class FeedingDeferredCall implements Runnable {
    public final int firstIndex;
    public final int secondIndex;
    public final int thirdIndex;
    public final SleepEntryFragment owner;
    public final DialogFragment fragmentManager;

    /**
     * Ints are stored by position: year goes to firstIndex, monthOfYear to secondIndex and the
     * last argument to thirdIndex; the second parameter is not kept.
     */
    public FeedingDeferredCall(SleepEntryFragment fragmentManager, int firstIndex, DialogFragment dialog, int year, int monthOfYear, int secondIndex) {
        this.owner = fragmentManager;
        this.fragmentManager = dialog;
        this.firstIndex = year;
        this.secondIndex = monthOfYear;
        this.thirdIndex = secondIndex;
    }

    @Override
    public final void run() {
        owner.sessionController.onDateSet(fragmentManager, firstIndex, secondIndex, thirdIndex);
    }
}
