package com.zennezo.ui.feeding;

import android.view.View;

import androidx.fragment.app.DialogFragment;

import app.dialog2.ItemPickedListener;
import com.zennezo.ui.fragment.DateSetListener;

/**
 * The sleep editor's start date and time callbacks (SleepEntryFragment, every picker position but
 * the end time's): the picked value is applied while the end time is kept (runWithTimerSync).
 */
public final class FeedingCallbackAdapter implements ItemPickedListener, DateSetListener {

    public final int mode;
    public final Object target;

    public FeedingCallbackAdapter(Object target, int mode) {
        this.target = target;
        this.mode = mode;
    }

    /**
     * The picked value is wrapped in a Runnable and handed to the fragment instead of being
     * applied directly.
     */
    @Override
    public void onItemPicked(DialogFragment dialog, int year, int monthOfYear) {
        ((SleepEntryFragment) target).runWithTimerSync(new ItemPickedCall(((SleepEntryFragment) target), mode, dialog, year, monthOfYear));
    }

    @Override
    public void onDateSet(DialogFragment view, int year, int month, int dayOfMonth) {
        ((SleepEntryFragment) target).runWithTimerSync(new FeedingDeferredCall(((SleepEntryFragment) target), mode, view, year, month, dayOfMonth));
    }
}
