/*
 * Drives the tracker screen reached through the tummy-time deep link under Robolectric. The intent
 * that DeepTrackerActivity starts is used to build the TrackerActivity. The duration and note
 * dialogs are then filled in through that screen's fragments, and the save is checked twice: once
 * in the content provider and once in the history list. Both tests build the same two activities
 * in the same order. The dialog helper finds dialogs by tag in each top-level fragment's child
 * manager.
 */
package com.zennezo.ui.feeding;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.qualalia.view.R;

import app.consent.util.IntentActions;
import app.sync2.FeedingActivityContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Logging tummy time from the tracker's tummy-time link: the duration picker's 15 minutes and the
 * note are stored with the entry (type 7), and the history lists the entry under its note.
 */
@RunWith(RobolectricTestRunner.class)
public class TummyTimeEntryTest {

    @Test
    public void durationAndNoteAreStoredAndListed() {
        Application app = RuntimeEnvironment.getApplication();
        BreastfeedingTimerTest.signIn(app);
        // The link uses the custom scheme with the tummy-time path; the next line takes the intent
        // DeepTrackerActivity starts and builds the TrackerActivity from it.
        Intent link = new Intent(IntentActions.ACTION_OPEN_TRACKER, Uri.parse("wte-app://app/feeding/tummy-time"));
        DeepTrackerActivity deep = Robolectric.buildActivity(DeepTrackerActivity.class, link).setup().get();
        TrackerActivity screen = Robolectric.buildActivity(TrackerActivity.class, shadowOf(deep).getNextStartedActivity()).setup().get();
        // Every click in this test is followed by DiaperEntryTest.settle() before the next lookup
        // or assertion.
        DiaperEntryTest.settle();

        screen.findViewById(R.id.duration).performClick();
        DiaperEntryTest.settle();
        // The picker is looked up by its tag through the dialog helper, which searches the
        // fragments' child managers rather than the activity's own manager.
        DialogFragment picker = dialog(screen, ActivityTrackerFragment.DIALOG_DURATION_KEY);
        ((TextView) picker.getDialog().findViewById(R.id.hours_edit)).setText("0");
        ((TextView) picker.getDialog().findViewById(R.id.minutes_edit)).setText("15");
        picker.getDialog().findViewById(R.id.duration_set).performClick();
        DiaperEntryTest.settle();
        // 0 hours and 15 minutes appear as "00:15", hours before minutes, each with two digits.
        assertEquals("00:15", ((TextView) screen.findViewById(R.id.duration)).getText().toString());

        screen.findViewById(R.id.text).performClick();
        DiaperEntryTest.settle();
        DialogFragment note = dialog(screen, ActivityTrackerFragment.DIALOG_TITLE_KEY);
        ((TextView) note.getDialog().findViewById(R.id.edit_text)).setText("On the mat");
        // The note dialog is closed with its btn_negative button; the history row later shows "On
        // the mat" under the entry.
        note.getDialog().findViewById(R.id.btn_negative).performClick();
        DiaperEntryTest.settle();

        screen.findViewById(R.id.button_save).performClick();
        DiaperEntryTest.settle();
        // The projection asks the provider for a computed column, date_end - date_start, so column
        // 1 is the entry's length in milliseconds: 15 × 60 000 = 900 000.
        try (Cursor c = app.getContentResolver().query(FeedingActivityContract.contentUri,
                new String[]{"activity_type", "date_end - date_start"}, null, null, null)) {
            // A count of exactly one means the save inserted one entry and nothing else.
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(7, c.getInt(0));
            assertEquals(15 * 60_000L, c.getLong(1));
        }
        // The entry is read from the list's child at index 2, whose title view shows the note.
        RecyclerView list = TrackerHistoryTest.openHistory().findViewById(android.R.id.list);
        assertEquals("On the mat", ((TextView) list.getChildAt(2).findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void noteHintSaysOptional() {
        BreastfeedingTimerTest.signIn(RuntimeEnvironment.getApplication());
        Intent link = new Intent(IntentActions.ACTION_OPEN_TRACKER, Uri.parse("wte-app://app/feeding/tummy-time"));
        DeepTrackerActivity deep = Robolectric.buildActivity(DeepTrackerActivity.class, link).setup().get();
        TrackerActivity screen = Robolectric.buildActivity(TrackerActivity.class, shadowOf(deep).getNextStartedActivity()).setup().get();
        DiaperEntryTest.settle();
        assertEquals("Add a note (optional)", ((TextView) screen.findViewById(R.id.text)).getHint().toString());
    }

    /**
     * Asks each fragment on the activity's manager for a child fragment with the tag and casts the
     * first hit to DialogFragment. If none of them holds it, the test fails with the tag in the
     * message.
     */
    private static DialogFragment dialog(TrackerActivity screen, String tag) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            Fragment dialog = f.getChildFragmentManager().findFragmentByTag(tag);
            if (dialog != null) {
                return (DialogFragment) dialog;
            }
        }
        throw new AssertionError("no dialog " + tag);
    }
}
