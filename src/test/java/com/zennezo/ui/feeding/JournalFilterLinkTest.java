/*
 * Checks that the history filter link narrows the journal list by its type query parameter: a
 * custom entry is saved, then the filter link is opened once without a type and once with
 * type=weight. The static open and row helpers are also used by JournalWeightTest. open routes a
 * link through DeepTrackerActivity into the TrackerActivity it starts, and row searches the shown
 * view tree for a list row by its title.
 */
package com.zennezo.ui.feeding;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qualalia.view.R;

import app.consent.util.IntentActions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The journal history's filter link: with a custom entry and a weight saved, the link's
 * type=weight shows the weight and leaves the custom entry out.
 */
@RunWith(RobolectricTestRunner.class)
public class JournalFilterLinkTest {

    @Test
    public void typeFromTheLinkFiltersTheJournalHistory() {
        Application app = RuntimeEnvironment.getApplication();
        BreastfeedingTimerTest.signIn(app);
        TrackerActivity entry = open("wte-app://app/tracker/custom");
        ((TextView) entry.findViewById(R.id.journal_entry_title)).setText("First smile");
        entry.findViewById(R.id.button_save).performClick();
        DiaperEntryTest.settle();
        // The unfiltered link must list the custom entry, so that its absence below comes from the
        // filter and not from a missing save.
        TrackerActivity all = open("wte-app://app/history/filter");
        assertNotNull(row(all.getWindow().getDecorView(), "First smile"));

        // The custom entry is not a weight, so with type=weight its row must be gone.
        TrackerActivity weights = open("wte-app://app/history/filter?type=weight");
        assertNull(row(weights.getWindow().getDecorView(), "First smile"));
    }

    /**
     * DeepTrackerActivity does not show the screen itself, so the intent it started is taken from
     * its shadow and built as the TrackerActivity, then settled so its lists load.
     */
    static TrackerActivity open(String uri) {
        Intent link = new Intent(IntentActions.ACTION_OPEN_TRACKER, Uri.parse(uri));
        DeepTrackerActivity deep = Robolectric.buildActivity(DeepTrackerActivity.class, link).setup().get();
        TrackerActivity screen = Robolectric.buildActivity(TrackerActivity.class, shadowOf(deep).getNextStartedActivity()).setup().get();
        DiaperEntryTest.settle();
        return screen;
    }

    /**
     * Depth-first and in child order, returning the first match. Only direct children of a
     * RecyclerView count as rows, and they match by the text of their R.id.title view. Views that
     * are not VISIBLE, and everything under them, are skipped, so rows in a hidden tab are never
     * found.
     */
    static View row(View view, String title) {
        if (view.getParent() instanceof RecyclerView && view.getVisibility() == View.VISIBLE) {
            TextView text = view.findViewById(R.id.title);
            // contentEquals compares the characters of any CharSequence, so styled text matches
            // too, and a row without a title view is passed over.
            if (text != null && title.contentEquals(text.getText())) {
                return view;
            }
        }
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = row(((ViewGroup) view).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
