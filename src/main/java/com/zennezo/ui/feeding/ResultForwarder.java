/*
 * Forwards timer service events to a FeedingCallback: a recorded event goes to onNoteAdded, a stop
 * goes to onRefresh, and each update goes to onEntryClicked. The first update after creation, a
 * stop or an event also goes to onEntryLongClicked.
 */
package com.zennezo.ui.feeding;

import androidx.annotation.NonNull;

import app.breastfeeding.BreastfeedingSession;
import app.breastfeeding.CodeLabel;
import app.breastfeeding.TrackerCallbacks;

public final class ResultForwarder
extends TrackerCallbacks {

    public final FeedingCallback delegate;
    // Set until the first timer update after creation, a stop or a recorded event
    public boolean fifthSelected = true;

    public ResultForwarder(@NonNull FeedingCallback delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void onEventRecorded(@NonNull CodeLabel value) {
        delegate.onNoteAdded(value);
        fifthSelected = true;
    }

    @Override
    public final void onTimerStopped() {
        delegate.onRefresh();
        fifthSelected = true;
    }

    @Override
    public final void onTimerUpdated(@NonNull BreastfeedingSession value) {
        // For example, a stop followed by updates A and B calls onEntryLongClicked(A), then
        // onEntryClicked(A), then onEntryClicked(B).
        if (fifthSelected) {
            fifthSelected = false;
            delegate.onEntryLongClicked(value);
        }
        delegate.onEntryClicked(value);
    }
}
