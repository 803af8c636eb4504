package com.zennezo.ui.feeding;

import android.view.View;

import androidx.fragment.app.DialogFragment;

import app.dialog2.ItemPickedListener;
import com.google.android.material.sidesheet.SideSheetBehavior;
import com.zennezo.ui.fragment.DateSetListener;

import accessibility.ActionArgs;
import accessibility.ViewPerformer;

/**
 * One adapter serves three callback types. The target must be a SleepEntryFragment for the picker
 * and date callbacks and a SideSheetBehavior for perform, or the cast fails.
 */
public final class FeedingCallbackAdapter implements ItemPickedListener, DateSetListener, ViewPerformer {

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
    public boolean perform(View view, ActionArgs arguments) {
        return SideSheetBehavior.a((SideSheetBehavior) target, view, mode);
    }

    @Override
    public void onDateSet(DialogFragment view, int year, int month, int dayOfMonth) {
        ((SleepEntryFragment) target).runWithTimerSync(new FeedingDeferredCall(((SleepEntryFragment) target), mode, view, year, month, dayOfMonth));
    }
}
