/*
 * Opens a pregnant member's home and works the symptoms rows in PregnancySummaryFragment's list.
 * One tap on a row shows its text and a second tap hides it. The open row's buttons start the
 * article or the symptoms tracker. openHome signs up through RecapBannerTest, goes from
 * StartupActivity to MainActivity, and waits until the fragment has its article before returning
 * the list. Texts are found in the list with RecapBannerTest.find.
 */
package com.zennezo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.recap.RecapBannerTest;
import com.zennezo.ui.feeding.JournalSymptomsFragment;
import com.zennezo.ui.feeding.TrackerActivity;
import com.zennezo.ui.fragment.PregnancySummaryFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import host.Host;

/** A symptom of her week on a pregnant member's home (the symptoms section's rows) opens to its text on a tap. */
@RunWith(RobolectricTestRunner.class)
public class CommonSymptomsHomeTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so teardown can finish the home screen before the backend stops; it stays null if
     * openHome fails before building it.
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
    public void aTappedSymptomShowsItsText() throws Exception {
        RecyclerView home = openHome();
        View row = RecapBannerTest.find(home, "Fatigue");
        assertNotNull("no symptoms on her home", row);
        // The text is checked absent first, so finding it later shows that the tap opened the row.
        assertNull(RecapBannerTest.find(home, "rest when you can"));
        // The found view may be a text inside the row, so the loop climbs parents to the first one
        // with a click listener.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        Host.idle(100);
        assertNotNull("the symptom stays closed", RecapBannerTest.find(home, "rest when you can"));
    }

    @Test
    public void theSecondSymptomOpensAndCloses() throws Exception {
        RecyclerView home = openHome();
        View row = RecapBannerTest.find(home, "Back pain");
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        Host.idle(100);
        assertNotNull("the symptom stays closed", RecapBannerTest.find(home, "stand tall"));
        row.performClick();
        Host.idle(100);
        assertNull("the symptom stays open", RecapBannerTest.find(home, "stand tall"));
    }

    @Test
    public void aSymptomsReadMoreOpensItsArticle() throws Exception {
        RecyclerView home = openHome();
        View row = RecapBannerTest.find(home, "Fatigue");
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        Host.idle(100);
        row.findViewById(android.R.id.button1).performClick();
        Intent opened;
        // Drains recorded starts until one whose URI form contains "sleep-tips". Other starts are
        // skipped, and opened ends null if the queue runs out without a match.
        do {
            opened = shadowOf(app).getNextStartedActivity();
        } while (opened != null && !opened.toUri(0).contains("sleep-tips"));
        assertNotNull("Read more opens nothing", opened);
    }

    @Test
    public void aSymptomsTrackYourSymptomsOpensItsTracker() throws Exception {
        RecyclerView home = openHome();
        View row = RecapBannerTest.find(home, "Back pain");
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        Host.idle(100);
        row.findViewById(android.R.id.button3).performClick();
        Intent opened;
        do {
            opened = shadowOf(app).getNextStartedActivity();
        } while (opened != null && opened.getIntExtra(TrackerActivity.EXTRA_ENTRY_TYPE, 0) != 32768);
        assertNotNull("Track your symptoms opens no symptoms tracker", opened);
        // The tracker's fragment arguments must carry symptom id 6 for this row.
        assertEquals(6, opened.getBundleExtra(TrackerActivity.EXTRA_FRAGMENT_ARGS).getInt(JournalSymptomsFragment.SYMPTOM_ID_KEY));
    }

    private RecyclerView openHome() throws Exception {
        // The argument is 32 * 7 = 224.
        RecapBannerTest.signUpPregnantDueIn(32 * 7); // week 8
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The launcher intent goes to StartupActivity, which decides the next screen; that start
        // is taken below.
        Robolectric.buildActivity(StartupActivity.class, launcher).setup();
        Intent[] started = new Intent[1];
        // The result of waitFor is not asserted; if nothing was started, started[0] stays null.
        Host.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        main = Robolectric.buildActivity(MainActivity.class, started[0]).setup().get();
        // Waits until the current fragment is the pregnancy summary and its article is set, so the
        // rows exist before the search.
        assertTrue(Host.waitForTimed(() -> main.getCurrentFragment() instanceof PregnancySummaryFragment
                && ((PregnancySummaryFragment) main.getCurrentFragment()).article != null));
        return ((PregnancySummaryFragment) main.getCurrentFragment()).recyclerView;
    }
}
