package com.zennezo.ui.feeding;

import android.widget.TextView;

import app.activity.Activity2;
import app.activity.DurationActivity;

/**
 * Keeps the sleep entry's start fixed and treats the picked time as the end, so picking a time
 * changes only the duration.
 */
public final class SleepTimerController extends DateTimePickerHelper {

    public final SleepEntryFragment fragment3;

    public SleepTimerController(SleepEntryFragment fragment3, SleepEntryFragment fragment,
                                TextView dateView, TextView timeView, FeedingStateSupplier dateRef,
                                FeedingStateSupplier timeRef, DateTimeChangeListener listener) {
        super(fragment, dateView, timeView, dateRef, timeRef, listener);
        this.fragment3 = fragment3;
    }

    @Override
    public final long getTime(Activity2 entry) {
        // The time shown is the end of the sleep: a start of 22:00 with a duration of 90 minutes
        // shows 23:30.
        return entry.startTime + ((DurationActivity) entry).duration;
    }

    @Override
    public final long setTime(Activity2 entry, long newTime) {
        // Keeps the start time and derives the duration from the picked end time.
        final SleepEntryFragment f = fragment3;
        // Save start time
        final long startTime = entry.startTime;
        // Check whether the new time is behind the session start time.
        long duration = newTime - startTime;
        // An end before the start collapses to a zero duration at the start time.
        if (duration < 0) {
            // Reset duration
            duration = 0;
            // Sync end time with the start time
            newTime = startTime;
        }
        ((DurationActivity) f.session).duration = duration;
        // Update the duration text.
        f.updateDurationText(duration);
        // Returns the clamped time so the views show the start time, not the rejected earlier
        // pick.
        return newTime;
    }
}
