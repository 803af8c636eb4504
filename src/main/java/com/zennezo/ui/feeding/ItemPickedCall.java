package com.zennezo.ui.feeding;

import androidx.fragment.app.DialogFragment;

/**
 * Replays a picked time of day on the sleep editor's start-time controller, the time picker's twin
 * of FeedingDeferredCall. The picker position is not used.
 */
public final class ItemPickedCall implements Runnable {
    public final SleepEntryFragment owner;
    public final DialogFragment dialog;
    public final int hour;
    public final int minutes;

    public ItemPickedCall(SleepEntryFragment owner, int position, DialogFragment dialog, int hour, int minutes) {
        this.owner = owner;
        this.dialog = dialog;
        this.hour = hour;
        this.minutes = minutes;
    }

    @Override
    public final void run() {
        owner.sessionController.onItemPicked(dialog, hour, minutes);
    }
}
