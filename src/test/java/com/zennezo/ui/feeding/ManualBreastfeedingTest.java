/*
 * Walks the breastfeeding link from its panel to the manual form and checks the database after
 * Save. The panel's empty_state view starts a second activity, which is taken from the panel's
 * shadow and built as a separate TrackerActivity. The left-side picker is found by
 * LEFT_DURATION_KEY in a fragment's child manager. The stored row is then read straight from
 * FeedingActivityContract, with its duration computed in the query.
 */
package com.zennezo.ui.feeding;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.qualalia.view.R;

import app.consent.util.IntentActions;
import app.sync2.FeedingActivityContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A manual breastfeeding entry from the breastfeeding panel: its manual-entry view opens the
 * manual form, five and a half minutes typed for the left side are shown as the total and saved
 * as a breastfeeding that ends that long after its start.
 */
@RunWith(RobolectricTestRunner.class)
public class ManualBreastfeedingTest {

    @Test
    public void enteredMinutesAreSavedAsABreastfeeding() {
        Application app = RuntimeEnvironment.getApplication();
        BreastfeedingTimerTest.signIn(app);
        Intent link = new Intent(IntentActions.ACTION_OPEN_TRACKER, Uri.parse("wte-app://app/feeding/breastfeeding"));
        DeepTrackerActivity deep = Robolectric.buildActivity(DeepTrackerActivity.class, link).setup().get();
        TrackerActivity panel = Robolectric.buildActivity(TrackerActivity.class, shadowOf(deep).getNextStartedActivity()).setup().get();
        DiaperEntryTest.settle();

        // The tap starts the manual form as a new activity, not as a fragment inside the panel, so
        // the started intent is built on its own.
        panel.findViewById(R.id.empty_state).performClick();
        Intent manual = shadowOf(panel).getNextStartedActivity();
        TrackerActivity form = Robolectric.buildActivity(TrackerActivity.class, manual).setup().get();
        DiaperEntryTest.settle();
        form.findViewById(R.id.left_duration).performClick();
        DiaperEntryTest.settle();
        for (Fragment f : form.getSupportFragmentManager().getFragments()) {
            DurationPickerDialog picker = (DurationPickerDialog)
                    f.getChildFragmentManager().findFragmentByTag(BreastfeedingTrackerFragment.LEFT_DURATION_KEY);
            if (picker != null) {
                // As the asserts below read them, 5 and 30 show as "05:30" and are stored as 5 ×
                // 60,000 + 30 × 1,000 = 330,000 ms.
                picker.hoursInput.setText("5");
                picker.minutesInput.setText("30");
                picker.okButton.performClick();
            }
        }
        DiaperEntryTest.settle();
        assertEquals("05:30", ((TextView) form.findViewById(R.id.total_duration)).getText().toString());

        form.findViewById(R.id.button_save).performClick();
        DiaperEntryTest.settle();
        // The projection computes date_end - date_start in SQL, so the duration is checked without
        // reading either time. The null selection reads every row, so a count of 1 shows that one
        // save made exactly one row.
        try (Cursor c = app.getContentResolver().query(FeedingActivityContract.contentUri,
                new String[]{"activity_type", "date_end - date_start"}, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(1, c.getInt(0));
            assertEquals(330_000L, c.getLong(1));
        }
    }
}
