/*
 * Signs in, opens the tracker through DeepTrackerActivity with a bottle-feeding link, and builds
 * the TrackerActivity that the deep screen starts. The first test enters 4 in the volume dialog
 * and saves. It waits for the save on the app's threads, then reads the feeding content provider
 * for a single type-2 row for the signed-in child and checks that the history screen was started
 * next. The second lays the bottle volume view out with no height inside its padding and draws it
 * on a Canvas that counts lines and text. The Canvas throws at the thousandth call, so a drawing
 * loop that never ends becomes a test failure instead of a hang.
 */
package com.zennezo.ui.feeding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.qualalia.view.R;

import app.account.AccountUtil;
import app.consent.util.IntentActions;
import app.sync2.FeedingActivityContract;
import host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Logging a bottle from the tracker's bottle link: the amount entered in the volume dialog is shown,
 * Save stores a bottle entry (type 2) for the baby and goes on to the tracker's history.
 */
@RunWith(RobolectricTestRunner.class)
public class BottleEntryTest {

    @Test
    public void fourOunceBottleIsStored() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BreastfeedingTimerTest.signIn(app);
        Intent link = new Intent(IntentActions.ACTION_OPEN_TRACKER, Uri.parse("wte-app://app/feeding/bottlefeeding"));
        DeepTrackerActivity deep = Robolectric.buildActivity(DeepTrackerActivity.class, link).setup().get();
        // The deep screen only routes the link: the tracker is built from the intent it started.
        TrackerActivity screen = Robolectric.buildActivity(TrackerActivity.class, shadowOf(deep).getNextStartedActivity()).setup().get();
        // Idling the main looper runs posted layout and loading work before any view is read.
        shadowOf(Looper.getMainLooper()).idle();

        screen.findViewById(R.id.feeding_bottle_amount).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog volume = ShadowDialog.getLatestDialog();
        ((TextView) volume.findViewById(R.id.input)).setText("4");
        volume.findViewById(R.id.duration_set).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The entered "4" comes back as a decimal with its unit, "4.0 oz".
        assertEquals("4.0 oz", ((TextView) screen.findViewById(R.id.feeding_bottle_amount)).getText().toString());

        screen.findViewById(R.id.button_save).performClick();
        // The save runs on the app's own threads; once stored, the screen goes on to the history.
        assertTrue(Host.waitForTimed(() -> shadowOf(screen).peekNextStartedActivity() != null));
        try (Cursor c = app.getContentResolver().query(FeedingActivityContract.contentUri,
                new String[]{"activity_type", "child_local_id"}, null, null, null)) {
            // Exactly one row is expected, so a save that wrote twice would fail here.
            assertEquals(1, c.getCount());
            c.moveToFirst();
            // Column 0 is activity_type, as listed in the projection, and 2 is the bottle type.
            assertEquals(2, c.getInt(0));
            assertEquals(AccountUtil.getProfile(app).getChildLocalId(), c.getLong(1));
        }
        assertEquals(TrackerActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void volumeViewWithNoRoomInsideItsPaddingStillDraws() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BreastfeedingTimerTest.signIn(app);
        Intent link = new Intent(IntentActions.ACTION_OPEN_TRACKER, Uri.parse("wte-app://app/feeding/bottlefeeding"));
        DeepTrackerActivity deep = Robolectric.buildActivity(DeepTrackerActivity.class, link).setup().get();
        TrackerActivity screen = Robolectric.buildActivity(TrackerActivity.class, shadowOf(deep).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The bottle's volume view squeezed to its padding: its scale and tick marks have no height.
        View volume = screen.findViewById(R.id.bottle_volume_view);
        // The height equals the top plus bottom padding, so the area inside the padding is zero
        // pixels tall.
        volume.layout(0, 0, 300, volume.getPaddingTop() + volume.getPaddingBottom());
        int[] marks = {0};
        // The bitmap's size does not matter: only calls to drawLine and drawText are counted.
        Canvas canvas = new Canvas(Bitmap.createBitmap(300, 10, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
                mark(marks);
            }

            @Override
            public void drawText(String text, int start, int end, float x, float y, Paint paint) {
                mark(marks);
            }
        };
        volume.draw(canvas);
        // mark throws on the thousandth call, so reaching this line already means fewer than 1000
        // draws.
        assertTrue(marks[0] < 1000);
    }

    /**
     * The count is incremented before the check, so the thousandth call makes it 1000 and throws,
     * and at most 999 calls return.
     */
    private static void mark(int[] marks) {
        if (++marks[0] >= 1000) {
            throw new AssertionError("the volume scale keeps drawing lines at the same height");
        }
    }
}
