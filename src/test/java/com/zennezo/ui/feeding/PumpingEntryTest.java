/*
 * Robolectric tests for pumping on the tracker. The first test signs in and follows the pumping
 * link through DeepTrackerActivity to TrackerActivity, types a volume into the dialog the first
 * volume field opens, then saves. It then checks the stored row through the content resolver and
 * the history screen that TrackerHistoryTest.openHistory builds. It shares the sign-in and
 * settling helpers of the sibling tests. The second test draws a LabelScaleDrawable with
 * zero-height bounds under a timeout, so a draw that never returns fails the test.
 */
package com.zennezo.ui.feeding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qualalia.view.R;

import com.zennezo.feeding.LabelScaleDrawable;

import app.consent.util.IntentActions;
import app.sync2.FeedingActivityContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Logging a pumping from the tracker's pumping link: with nothing pumped there is nothing to save;
 * three ounces from the left side are stored as a pumping entry, which the history lists by side
 * with the unit.
 */
@RunWith(RobolectricTestRunner.class)
public class PumpingEntryTest {

    @Test
    public void anEmptyPumpingCannotBeSavedAndThreeOuncesAreStored() {
        Application app = RuntimeEnvironment.getApplication();
        // Sign-in comes first: TrackerPromoLinkTest shows the same kind of link leading to the
        // promo screen when there is no born child.
        BreastfeedingTimerTest.signIn(app);
        Intent link = new Intent(IntentActions.ACTION_OPEN_TRACKER, Uri.parse("wte-app://app/feeding/pumping"));
        // DeepTrackerActivity only forwards the link, and Robolectric does not start activities on
        // its own, so the screen is built from the intent it recorded as started.
        DeepTrackerActivity deep = Robolectric.buildActivity(DeepTrackerActivity.class, link).setup().get();
        TrackerActivity screen = Robolectric.buildActivity(TrackerActivity.class, shadowOf(deep).getNextStartedActivity()).setup().get();
        // Each settle lets the tracker's background work finish before the views are read.
        DiaperEntryTest.settle();
        // With no volume entered, the save button starts disabled.
        assertFalse(screen.findViewById(R.id.button_save).isEnabled());

        screen.findViewById(R.id.volume1).performClick();
        DiaperEntryTest.settle();
        // The latest dialog is the one the volume click just opened; duration_set confirms the
        // typed value.
        Dialog volume = ShadowDialog.getLatestDialog();
        ((TextView) volume.findViewById(R.id.input)).setText("3");
        volume.findViewById(R.id.duration_set).performClick();
        DiaperEntryTest.settle();
        // The total shows one decimal and no unit, unlike the history's "3.0 oz".
        assertEquals("3.0", ((TextView) screen.findViewById(R.id.total_volume)).getText().toString());

        screen.findViewById(R.id.button_save).performClick();
        DiaperEntryTest.settle();
        try (Cursor c = app.getContentResolver().query(FeedingActivityContract.contentUri,
                new String[]{"activity_type"}, null, null, null)) {
            // The query has no selection, so it covers every row; a count of 1 means exactly one
            // entry was saved.
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(3, c.getInt(0));
        }
        // The history's pumping row: each side's amount.
        RecyclerView list = TrackerHistoryTest.openHistory().findViewById(android.R.id.list);
        // Child 1 is the day header, as TrackerHistoryTest reads it, so child 2 is the first entry
        // row under it.
        String left = ((TextView) list.getChildAt(2).findViewById(R.id.text_left_amount)).getText().toString();
        String right = ((TextView) list.getChildAt(2).findViewById(R.id.text_right_amount)).getText().toString();
        assertEquals("3.0 oz", left);
        // The side that was never entered still shows an amount, "0.0 oz".
        assertEquals("0.0 oz", right);
    }

    /** The pumping scale drawn while it has no height yet (zero-height bounds) draws no marks and returns. */
    @Test(timeout = 20000)
    public void aScaleWithNoHeightIsDrawnWithoutHanging() {
        // The test has no assertion: it passes if draw returns without throwing within the 20 s
        // timeout.
        LabelScaleDrawable scale = new LabelScaleDrawable(RuntimeEnvironment.getApplication());
        scale.setVolume(240, 30);
        scale.setBounds(0, 0, 100, 0);
        scale.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
    }
}
