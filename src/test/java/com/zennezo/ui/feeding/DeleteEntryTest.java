/*
 * Seeds one bottle entry through the loader, opens the tracker's history link, and follows the tap
 * on that row into a second TrackerActivity built from the intent the history started. The
 * editor's options dialog is driven by clicks, and the result is read back from the feeding
 * activity table rather than from the list. Each step is followed by DiaperEntryTest.settle(), so
 * that background loads and saves finish before anything is read.
 */
package com.zennezo.ui.feeding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qualalia.view.R;

import app.account.AccountProfile;
import app.account.AccountUtil;
import app.activity.BottleActivity;
import app.breastfeeding.ActionLoader;
import app.consent.util.IntentActions;
import app.sync2.FeedingActivityContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Deleting an entry from the tracker's timeline: a tap on the bottle's row opens it in its editor,
 * whose options ask "Delete this entry?"; OK marks the entry deleted (for the sync) and closes the editor.
 */
@RunWith(RobolectricTestRunner.class)
public class DeleteEntryTest {

    @Test
    public void aBottleTappedInTheTimelineIsDeletedFromItsEditor() {
        Application app = RuntimeEnvironment.getApplication();
        BreastfeedingTimerTest.signIn(app);
        AccountProfile profile = AccountUtil.getProfile(app);
        BottleActivity bottle = new BottleActivity(profile.getRowId(), profile.getChildLocalId());
        bottle.startTime = bottle.endTime = System.currentTimeMillis();
        bottle.bottleType = 1;
        bottle.volume = 118.3;
        // The loader's work runs directly on the test thread, so the bottle is stored before the
        // link is opened; this stored volume of 118.3 is expected to show as 4.0 oz in the editor.
        new ActionLoader(app, 0, bottle, 1, null, null, null).loadInBackground();

        Intent link = new Intent(IntentActions.ACTION_OPEN_TRACKER, Uri.parse("wte-app://app/feeding/history"));
        DeepTrackerActivity deep = Robolectric.buildActivity(DeepTrackerActivity.class, link).setup().get();
        TrackerActivity history = Robolectric.buildActivity(TrackerActivity.class, shadowOf(deep).getNextStartedActivity()).setup().get();
        DiaperEntryTest.settle();
        ((RecyclerView) history.findViewById(android.R.id.list)).getChildAt(2).performClick();
        // The row's tap starts the editor through an intent, so the test builds that activity
        // itself from the history's next started intent.
        TrackerActivity editor = Robolectric.buildActivity(TrackerActivity.class, shadowOf(history).getNextStartedActivity()).setup().get();
        DiaperEntryTest.settle();
        assertEquals("4.0 oz", ((TextView) editor.findViewById(R.id.feeding_bottle_amount)).getText().toString());

        editor.findViewById(R.id.button_options).performClick();
        DiaperEntryTest.settle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Delete this entry?", ((TextView) confirm.findViewById(android.R.id.text1)).getText().toString());
        confirm.findViewById(R.id.btn_negative).performClick(); // its OK
        DiaperEntryTest.settle();
        // Only the first row is read, and that works because this test stores a single entry; its
        // op column is expected to read 4 after the confirmation.
        try (Cursor c = app.getContentResolver().query(FeedingActivityContract.contentUri,
                new String[]{"op"}, null, null, null)) {
            c.moveToFirst();
            assertEquals(4, c.getInt(0));
        }
        // isFinishing is true once finish() has been called, so this confirms that the editor
        // asked to close, not that it was destroyed.
        assertTrue(editor.isFinishing());
    }
}
