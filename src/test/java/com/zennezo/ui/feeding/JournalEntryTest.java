package com.zennezo.ui.feeding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.qualalia.view.R;
import com.zennezo.widget.myjournal.MyJournalLargeAppWidget2;

import app.consent.util.IntentActions;
import app.sync2.JournalActivity;
import host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * A journal entry from the journal's custom-entry link: a titled entry is stored as a journal entry
 * (type 10) with its title, and the large "my journal" widget on the home screen then lists it by title in its first row.
 */
@RunWith(RobolectricTestRunner.class)
public class JournalEntryTest {

    @Test
    public void titledEntryIsStoredAndTheWidgetListsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BreastfeedingTimerTest.signIn(app);
        Intent link = new Intent(IntentActions.ACTION_OPEN_TRACKER, Uri.parse("wte-app://app/tracker/custom"));
        DeepTrackerActivity deep = Robolectric.buildActivity(DeepTrackerActivity.class, link).setup().get();
        TrackerActivity screen = Robolectric.buildActivity(TrackerActivity.class, shadowOf(deep).getNextStartedActivity()).setup().get();
        Host.idle(100);
        ((TextView) screen.findViewById(R.id.journal_entry_title)).setText("First smile");
        screen.findViewById(R.id.button_save).performClick();
        assertTrue(Host.waitFor(() -> entries() == 1));
        try (Cursor c = app.getContentResolver().query(JournalActivity.CONTENT_URI,
                new String[]{"activity_type"}, null, null, null)) {
            c.moveToFirst();
            assertEquals(10, c.getInt(0));
        }

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        View widget = widgets.getViewFor(widgets.createWidget(MyJournalLargeAppWidget2.class, R.layout.appwidget2_journal_layout));
        assertEquals(View.VISIBLE, widget.findViewById(R.id.journal_entry_1).getVisibility());
        assertTrue(((TextView) widget.findViewById(R.id.journal_entry_1)).getText().toString().startsWith("First smile, "));
        assertEquals(View.GONE, widget.findViewById(R.id.journal_entry_2).getVisibility());
        assertEquals(View.GONE, widget.findViewById(R.id.journal_empty).getVisibility());
    }

    /** The journal's memory link makes a memory (type 11), not a custom entry. */
    @Test
    public void aMemoryFromItsLinkIsStoredAsAMemory() throws Exception {
        BreastfeedingTimerTest.signIn(RuntimeEnvironment.getApplication());
        Intent link = new Intent(IntentActions.ACTION_OPEN_TRACKER, Uri.parse("wte-app://app/tracker/memory"));
        DeepTrackerActivity deep = Robolectric.buildActivity(DeepTrackerActivity.class, link).setup().get();
        TrackerActivity screen = Robolectric.buildActivity(TrackerActivity.class, shadowOf(deep).getNextStartedActivity()).setup().get();
        Host.idle(100);
        ((TextView) screen.findViewById(R.id.journal_entry_title)).setText("First bath");
        screen.findViewById(R.id.button_save).performClick();
        assertTrue(Host.waitFor(() -> entries() == 1));
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(JournalActivity.CONTENT_URI,
                new String[]{"activity_type"}, null, null, null)) {
            c.moveToFirst();
            assertEquals(11, c.getInt(0));
        }
    }

    /** The journal's symptoms link lists the baby's symptoms by name: one picked is saved as a symptoms entry (type 9). */
    @Test
    public void aPickedSymptomIsSaved() throws Exception {
        BreastfeedingTimerTest.signIn(RuntimeEnvironment.getApplication());
        Intent link = new Intent(IntentActions.ACTION_OPEN_TRACKER, Uri.parse("wte-app://app/tracker/symptoms"));
        DeepTrackerActivity deep = Robolectric.buildActivity(DeepTrackerActivity.class, link).setup().get();
        TrackerActivity screen = Robolectric.buildActivity(TrackerActivity.class, shadowOf(deep).getNextStartedActivity()).setup().get();
        DiaperEntryTest.settle();
        // Its tip ("Tap Know more ...") closes by itself after 10 s.
        JournalSymptomsFragment form = (JournalSymptomsFragment) screen.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof JournalSymptomsFragment).findFirst().get();
        assertTrue(form.popupWindow.isShowing());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
        assertTrue(form.popupWindow == null);
        // The baby's symptoms by name, grouped (the list loads on the app's own threads).
        androidx.recyclerview.widget.RecyclerView symptoms = screen.findViewById(R.id.list);
        assertTrue(Host.waitForTimed(() -> symptoms.getAdapter().getItemCount() > 0));
        symptoms.layout(0, 0, 1080, 2400); // a size for its rows: the test lays out no window (as in RecapBannerTest.find)
        View symptom = com.zennezo.recap.RecapBannerTest.find(symptoms, "Spit-up");
        symptom.performClick();
        DiaperEntryTest.settle();
        screen.findViewById(R.id.button_save).performClick();
        assertTrue(Host.waitFor(() -> entries() == 1));
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(JournalActivity.CONTENT_URI,
                new String[]{"activity_type"}, null, null, null)) {
            c.moveToFirst();
            assertEquals(9, c.getInt(0));
        }
    }

    /** A symptom she saved is listed under "Recently logged" when she opens the symptoms link again. */
    @Test
    public void aSavedSymptomIsRecentlyLoggedNextTime() throws Exception {
        aPickedSymptomIsSaved();
        // The save ends (on the app's own threads) by opening the symptom's related content; she follows the link after that.
        Intent[] saved = new Intent[1];
        assertTrue(Host.waitFor(() -> (saved[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        assertEquals(SymptomsRelatedContentActivity.class.getName(), saved[0].getComponent().getClassName());
        Intent link = new Intent(IntentActions.ACTION_OPEN_TRACKER, Uri.parse("wte-app://app/tracker/symptoms"));
        DeepTrackerActivity deep = Robolectric.buildActivity(DeepTrackerActivity.class, link).setup().get();
        TrackerActivity screen = Robolectric.buildActivity(TrackerActivity.class, shadowOf(deep).getNextStartedActivity()).setup().get();
        androidx.recyclerview.widget.RecyclerView symptoms = screen.findViewById(R.id.list);
        // Laid out again each round: a late answer re-lays the list in the test's small window (height 0, no rows).
        assertTrue(Host.waitForTimed(() -> { symptoms.layout(0, 0, 1080, 2400); return com.zennezo.recap.RecapBannerTest.find(symptoms, "Recently logged") != null; }));
    }

    /** Spaces typed into the symptom search, after a search, list every symptom again. */
    @Test
    public void spacesInTheSearchListEverySymptom() throws Exception {
        BreastfeedingTimerTest.signIn(RuntimeEnvironment.getApplication());
        Intent link = new Intent(IntentActions.ACTION_OPEN_TRACKER, Uri.parse("wte-app://app/tracker/symptoms"));
        DeepTrackerActivity deep = Robolectric.buildActivity(DeepTrackerActivity.class, link).setup().get();
        TrackerActivity screen = Robolectric.buildActivity(TrackerActivity.class, shadowOf(deep).getNextStartedActivity()).setup().get();
        DiaperEntryTest.settle();
        androidx.recyclerview.widget.RecyclerView symptoms = screen.findViewById(R.id.list);
        assertTrue(Host.waitForTimed(() -> symptoms.getAdapter().getItemCount() > 0));
        int all = symptoms.getAdapter().getItemCount();
        TextView search = screen.findViewById(R.id.search_field);
        search.setText("spit");
        assertTrue("the search did not narrow the list", Host.waitForTimed(() -> symptoms.getAdapter().getItemCount() > 0
                && symptoms.getAdapter().getItemCount() < all));
        search.setText("  ");
        assertTrue("spaces did not list every symptom", Host.waitForTimed(() -> symptoms.getAdapter().getItemCount() == all));
    }

    private static int entries() {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(JournalActivity.CONTENT_URI,
                null, null, null, null)) {
            return c.getCount();
        }
    }
}
