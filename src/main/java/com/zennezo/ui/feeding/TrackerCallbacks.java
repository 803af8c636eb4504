/*
 * Forwards item clicks and text values to the tracker fragment, wrapping each action so it can
 * wait for the unsaved-changes check, and supplies a time range that ends now.
 */
package com.zennezo.ui.feeding;

import app.ads2.Child;
import supplier.AccountSupplier;

public final class TrackerCallbacks implements
        RelatedItemClickListener,
        TextListener,
        AccountSupplier {

    public final AbstractFeedingFragment tracker;

    public TrackerCallbacks(AbstractFeedingFragment tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onItemClick(FeedingItem item) {
        // With unsaved changes the action waits for the data-loss dialog; otherwise it is
        // handled right away.
        if (!tracker.confirmUnsavedChanges(new FeedingItemParcelable(item))) {
            tracker.onItemSelected(item);
        }
    }

    @Override
    public void onValueChanged(String key) {
        // Same deferral as in onItemClick, with the text carried in a NoteAction.
        if (!tracker.confirmUnsavedChanges(new NoteAction(key))) {
            tracker.startArticleActivity(key);
        }
    }

    @Override
    public Object get() {
        Child target = ((TrackerActivity) tracker.host).target;
        long now = System.currentTimeMillis();
        // Starts at the target's birthday capped at now, or at Long.MIN_VALUE when there is no
        // target; a birthday in the future gives a range from now to now.
        long startRange = Math.min(now, (target != null) ? target.birthday : Long.MIN_VALUE);
        long endRange = now;
        return new long[]{startRange, endRange};
    }
}
