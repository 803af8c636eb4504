/*
 * Seeds a bottle through the loader on the test thread, opens the history with
 * TrackerHistoryTest.openHistory(), and edits that row's amount in an editor built from the intent
 * the history started. After Save a second history is opened, so the list is read again from the
 * stored entries. DiaperEntryTest.settle() follows each click so that background saves finish
 * first.
 */
package com.zennezo.ui.feeding;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qualalia.view.R;

import app.account.AccountProfile;
import app.account.AccountUtil;
import app.activity.BottleActivity;
import app.breastfeeding.ActionLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Editing an entry from the tracker's timeline: a tap on the bottle's row opens it in its editor,
 * a new amount is saved, and the timeline shows the changed entry.
 */
@RunWith(RobolectricTestRunner.class)
public class EditEntryTest {

    @Test
    public void aBottleEditedFromTheTimelineKeepsItsNewAmount() {
        Application app = RuntimeEnvironment.getApplication();
        BreastfeedingTimerTest.signIn(app);
        AccountProfile profile = AccountUtil.getProfile(app);
        BottleActivity bottle = new BottleActivity(profile.getRowId(), profile.getChildLocalId());
        bottle.startTime = bottle.endTime = System.currentTimeMillis();
        bottle.bottleType = 1;
        bottle.volume = 118.3;
        // The stored volume of 118.3 is replaced by typing 6 in the amount dialog, and the history
        // is then expected to show 6.0 oz.
        new ActionLoader(app, 0, bottle, 1, null, null, null).loadInBackground();

        TrackerActivity history = TrackerHistoryTest.openHistory();
        ((RecyclerView) history.findViewById(android.R.id.list)).getChildAt(2).performClick();
        TrackerActivity editor = Robolectric.buildActivity(TrackerActivity.class, shadowOf(history).getNextStartedActivity()).setup().get();
        DiaperEntryTest.settle();
        editor.findViewById(R.id.feeding_bottle_amount).performClick();
        DiaperEntryTest.settle();
        // getLatestDialog returns the most recently shown dialog, which here is the amount input
        // opened by the click above.
        Dialog volume = ShadowDialog.getLatestDialog();
        ((TextView) volume.findViewById(R.id.input)).setText("6");
        // duration_set confirms the typed value, and the editor's Save then writes it.
        volume.findViewById(R.id.duration_set).performClick();
        DiaperEntryTest.settle();
        editor.findViewById(R.id.button_save).performClick();
        DiaperEntryTest.settle();

        RecyclerView list = TrackerHistoryTest.openHistory().findViewById(android.R.id.list);
        // Three children show that the edit changed the row at index 2 and added no second row.
        assertEquals(3, list.getChildCount());
        assertEquals("6.0 oz", ((TextView) list.getChildAt(2).findViewById(R.id.center)).getText().toString());
    }
}
