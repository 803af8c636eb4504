package com.zennezo.ui.feeding;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.timepicker.MaterialTimePicker;
import com.qualalia.view.R;

import app.consent.util.IntentActions;
import app.sync2.FeedingActivityContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Logging a sleep from the tracker's sleep link: a new sleep ends where it starts ("No duration yet"),
 * an end picked before the start is taken back to the start, and a sleep from 10:00 to 11:30 is stored
 * with its ninety minutes, and the history lists it as a sleep in the sleep colour.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the time picker's shapes: legacy graphics takes some 20 s to lay it out
public class SleepEntryTest {

    @Test
    public void anEndBeforeTheStartGivesNoDurationAndAValidSleepIsStored() {
        Application app = RuntimeEnvironment.getApplication();
        BreastfeedingTimerTest.signIn(app);
        Intent link = new Intent(IntentActions.ACTION_OPEN_TRACKER, Uri.parse("wte-app://app/feeding/sleep"));
        DeepTrackerActivity deep = Robolectric.buildActivity(DeepTrackerActivity.class, link).setup().get();
        TrackerActivity screen = Robolectric.buildActivity(TrackerActivity.class, shadowOf(deep).getNextStartedActivity()).setup().get();
        DiaperEntryTest.settle();
        assertEquals("No duration yet", text(screen, R.id.sleep_duration_text));
        assertEquals(text(screen, R.id.button_secondary), text(screen, R.id.sleep_stop_button));

        pickTime(screen, R.id.button_secondary, 10, 0); // the start
        pickTime(screen, R.id.sleep_stop_button, 9, 0);
        assertEquals("No duration yet", text(screen, R.id.sleep_duration_text));
        assertEquals(text(screen, R.id.button_secondary), text(screen, R.id.sleep_stop_button));
        pickTime(screen, R.id.sleep_stop_button, 11, 30);
        assertEquals("Duration: 1 hr 30 min", text(screen, R.id.sleep_duration_text));

        screen.findViewById(R.id.button_save).performClick();
        DiaperEntryTest.settle();
        try (Cursor c = app.getContentResolver().query(FeedingActivityContract.contentUri,
                new String[]{"activity_type", "date_end - date_start"}, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(5, c.getInt(0));
            assertEquals(90 * 60_000L, c.getLong(1));
        }
        // The history's sleep row: "Sleep" in the sleep colour.
        RecyclerView list = TrackerHistoryTest.openHistory().findViewById(android.R.id.list);
        assertEquals("Sleep", ((TextView) list.getChildAt(2).findViewById(R.id.title)).getText().toString());
        ImageView icon = list.getChildAt(2).findViewById(R.id.icon);
        assertEquals(app.getColor(R.color.feeding_sleep_color), ((ColorDrawable) icon.getBackground()).getColor());
    }

    private static String text(TrackerActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Taps the time and sets the picker that opens (same half of the day as the time shown). */
    private static void pickTime(TrackerActivity screen, int id, int hour, int minute) {
        assertEquals(true, screen.findViewById(id).isEnabled());
        screen.findViewById(id).performClick();
        DiaperEntryTest.settle();
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            Fragment picker = f.getChildFragmentManager().findFragmentByTag("V7.Z");
            if (picker != null) {
                ((MaterialTimePicker) picker).setHour(hour);
                ((MaterialTimePicker) picker).setMinute(minute);
                ((MaterialTimePicker) picker).requireDialog().findViewById(com.google.android.material.R.id.material_timepicker_ok_button).performClick();
                DiaperEntryTest.settle();
            }
        }
    }
}
