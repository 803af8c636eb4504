/*
 * Starts the app from its launcher intent with a local backend and a pregnant account, reaches
 * MainActivity's PregnancySummaryFragment, and taps cards in its list to check what they open.
 * home() does that startup. Each tapping test first drains the intents already started, so the
 * next one read is the tap's. The backend and the Host connection are set up before each test, and
 * after it the MainActivity, if one was made, is finished before the backend stops. One test
 * checks ActivityCursorHelper.splitEscapedList directly, without the home screen.
 */
package com.zennezo.ui.feeding;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.qualalia.view.R;
import com.zennezo.feeding.ActivityCursorHelper;
import com.zennezo.recap.RecapBannerTest;
import com.zennezo.ui.MainActivity;
import com.zennezo.ui.StartupActivity;
import com.zennezo.ui.fragment.PregnancySummaryFragment;

import app.activity.Activity2;
import app.activity.ActivityEntry;
import app.sync2.JournalMerged;
import backend.BackendServer;
import host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The mood card on a signed-in pregnant user's home: a tapped mood opens the journal's entry screen with the
 * mood's title, and its Save stores a journal entry (type 10) under that title.
 */
@RunWith(RobolectricTestRunner.class)
public class MoodEntryTest {
    /**
     * Gives each test a fresh folder as the backend's root.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by home(), so it stays null in the split test, which is why stopBackend checks it.
     */
    private MainActivity main;

    @Before
    public void startBackend() throws Exception {
        BackendServer.start(tmp.getRoot());
        Host.connect(app);
    }

    @After
    public void stopBackend() {
        if (main != null) {
            main.finish();
        }
        BackendServer.stopRunning();
    }

    @Test
    public void aTappedMoodIsSavedAsAJournalEntry() throws Exception {
        PregnancySummaryFragment home = home();
        // A one-element array lets the lambda keep the view it found, since a lambda can only
        // capture effectively final locals.
        View[] mood = new View[1];
        assertTrue("no mood card", Host.waitForTimed(() -> (mood[0] = RecapBannerTest.find(home.recyclerView, "Great")) != null));
        // Drains the intents that startup and the home queued, so the next read is the one the
        // mood tap started; the empty body is intended.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the earlier screens' starts
        }
        mood[0].performClick();
        Host.idle(100);
        Intent entry = shadowOf(app).getNextStartedActivity();
        assertNotNull("the mood opened nothing", entry);
        // Resolving through the package manager accepts an implicit intent that maps to
        // TrackerActivity as well as an explicit one.
        assertEquals(TrackerActivity.class.getName(), app.getPackageManager().resolveActivity(entry, 0).activityInfo.name);

        TrackerActivity screen = Robolectric.buildActivity(TrackerActivity.class, entry).setup().get();
        Host.idle(100);
        TextView title = screen.findViewById(R.id.journal_entry_title);
        // The card reads "Great", but the entry screen's title is expected in lower case.
        assertEquals("great", title.getText().toString());
        screen.findViewById(R.id.button_save).performClick();
        // Polls the provider until the first journal row is an ActivityEntry of type 10 titled
        // "great"; each poll closes its cursor.
        assertTrue(Host.waitFor(() -> {
            try (Cursor c = app.getContentResolver().query(JournalMerged.CONTENT_URI, ActivityCursorHelper.PROJECTION,
                    null, null, null)) {
                Activity2 stored = c.moveToFirst() ? new ActivityCursorHelper(c).toActivity(c) : null;
                return stored instanceof ActivityEntry && stored.getType() == 10
                        && "great".equals(((ActivityEntry) stored).title);
            }
        }));
    }

    /** A stored entry's merged metric values keep an empty value in its place: "600000||300000" is three values. */
    @Test
    public void anEmptyMetricValueKeepsItsPlace() {
        // Passing true keeps the empty field between the two separators, giving three values;
        // dropping it would move 300000 into second place.
        assertArrayEquals(new String[] {"600000", "", "300000"},
                ActivityCursorHelper.splitEscapedList("600000||300000", true));
    }

    /** The journal card's "Symptoms" row opens the symptoms form, as its Journal button opens the journal. */
    @Test
    public void theJournalCardsSymptomsRowOpensTheSymptomsForm() throws Exception {
        PregnancySummaryFragment home = home();
        View[] row = new View[1];
        assertTrue("no journal card", Host.waitForTimed(() -> (row[0] = RecapBannerTest.find(home.recyclerView, "Symptoms")) != null));
        // The text found can be a child of the clickable row, so the walk climbs parents until one
        // has a click listener.
        while (!row[0].hasOnClickListeners()) {
            row[0] = (View) row[0].getParent();
        }
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the earlier screens' starts
        }
        row[0].performClick();
        TrackerActivity screen = Robolectric.buildActivity(TrackerActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        Host.idle(100);
        // The symptoms form is recognised by a JournalSymptomsFragment among the activity's
        // fragments.
        assertTrue(screen.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof JournalSymptomsFragment));
    }

    /** A pregnant member (due in 140 days) signed in, started from the launcher: her home. */
    private PregnancySummaryFragment home() throws Exception {
        BreastfeedingTimerTest.signIn(app, System.currentTimeMillis() + Duration.ofDays(140).toMillis());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        Robolectric.buildActivity(StartupActivity.class, launcher).setup();
        Intent[] started = new Intent[1];
        // StartupActivity hands over by starting another activity; that intent is awaited and
        // built as the MainActivity, whose current fragment is then awaited.
        Host.waitForTimed(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        main = Robolectric.buildActivity(MainActivity.class, started[0]).setup().get();
        assertTrue(Host.waitForTimed(() -> main.getCurrentFragment() instanceof PregnancySummaryFragment));
        return (PregnancySummaryFragment) main.getCurrentFragment();
    }
}
