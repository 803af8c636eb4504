/*
 * A Robolectric test that signs a parent in and saves two journal entries by driving the tracker
 * screens through the journal's custom-entry link. It then places the medium and vertical journal
 * widgets and checks which entry rows each shows, and in what order. Last, it taps the medium
 * widget's add button. save waits on the journal content provider's row count, so both rows exist
 * before any widget is created.
 */
package com.zennezo.widget.myjournal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.qualalia.view.R;
import com.zennezo.ui.feeding.BreastfeedingTimerTest;
import com.zennezo.ui.feeding.DeepTrackerActivity;
import com.zennezo.ui.feeding.TrackerActivity;

import app.consent.util.IntentActions;
import app.sync2.JournalActivity;
import host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.time.Duration;

/**
 * The medium "my journal" widgets on the home screen: with two entries saved from the journal's
 * custom-entry link, the medium widget lists both, newest first, and the vertical one the newest
 * alone; the medium widget's add button opens the journal home.
 */
@RunWith(RobolectricTestRunner.class)
public class MyJournalMediumAppWidgetTest {

    @Test
    public void listsTheLatestEntriesAndItsButtonOpensTheJournal() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BreastfeedingTimerTest.signIn(app);
        save("First smile", 1);
        // Moves the main looper's clock five minutes between the two saves, so that "First bath"
        // is saved later than "First smile".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        save("First bath", 2);

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        View medium = widgets.getViewFor(widgets.createWidget(MyJournalMediumAppWidget2.class, R.layout.appwidget2_journal_layout));
        // Only the title prefix is checked: each row's text goes on past the title and a comma.
        assertTrue(text(medium, R.id.journal_entry_1).startsWith("First bath, "));
        assertTrue(text(medium, R.id.journal_entry_2).startsWith("First smile, "));
        // With two entries saved, the medium widget's third row is hidden rather than left empty.
        assertEquals(View.GONE, medium.findViewById(R.id.journal_entry_3).getVisibility());
        View vertical = widgets.getViewFor(widgets.createWidget(MyJournalMediumAppVerticalWidget2.class, R.layout.appwidget2_journal_layout));
        assertTrue(text(vertical, R.id.journal_entry_1).startsWith("First bath, "));
        // The vertical widget shares the journal layout but fills only its first row.
        assertEquals(View.GONE, vertical.findViewById(R.id.journal_entry_2).getVisibility());

        // Drops the activity starts left over from the saves, so the next started activity is the
        // one the button sends.
        shadowOf(app).clearNextStartedActivities();
        medium.findViewById(R.id.action_button).performClick();
        // Expects type 10, the same tracker type that MyJournalSmallAppWidgetTest gets from the
        // small widget's button.
        assertEquals(10, DeepTrackerActivity.mapUriToTrackerType(shadowOf(app).getNextStartedActivity().getData()));
    }

    /** Saves a titled entry from the journal's custom-entry link. */
    private static void save(String title, int stored) throws InterruptedException {
        Intent link = new Intent(IntentActions.ACTION_OPEN_TRACKER, Uri.parse("wte-app://app/tracker/custom"));
        // DeepTrackerActivity only forwards the link; the tracker screen is built from the intent
        // it started.
        DeepTrackerActivity deep = Robolectric.buildActivity(DeepTrackerActivity.class, link).setup().get();
        TrackerActivity screen = Robolectric.buildActivity(TrackerActivity.class, shadowOf(deep).getNextStartedActivity()).setup().get();
        // Runs the main thread's pending work, waits 100 ms for background threads, then runs what
        // they posted, so the screen is loaded before its title is typed.
        Host.idle(100);
        ((TextView) screen.findViewById(R.id.journal_entry_title)).setText(title);
        screen.findViewById(R.id.button_save).performClick();
        // stored is the running total (1, then 2). Each call waits, advancing the main looper 100
        // ms a round for up to 20 s, until its own row is in the provider.
        assertTrue(Host.waitForTimed(() -> {
            try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(JournalActivity.CONTENT_URI,
                    null, null, null, null)) {
                return c.getCount() == stored;
            }
        }));
    }

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }
}
