/*
 * Checks that a pregnant user's home screen lists the tests and screenings of her trimester once
 * the jobs scheduled by sign-up have run. The test signs her up, runs the pending jobs, and
 * launches the app through its launcher entry. It takes the intent that startup records as started
 * and builds the main activity from it. It then searches the home list, scrolling until the tests
 * module appears with its inner rows. Each test gets its own backend folder, and the teardown
 * finishes the main activity before stopping the backend.
 */
package com.zennezo.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import app.feed.ui.TestsScreeningsViewHolder;
import com.zennezo.R;
import com.zennezo.recap.RecapBannerTest;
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

/**
 * The tests and screenings of her trimester on a pregnant user's home, once the new database's seeding jobs have
 * stored them (NotificationDayLoader's list, PregnancyModeAdapter's tests module and its rows).
 */
@RunWith(RobolectricTestRunner.class)
public class TestsScreeningsHomeTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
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

    /**
     * Due in 32 * 7 = 224 days means 280 - 224 = 56 days into a 40-week term, the week 8 of the
     * comment below.
     */
    @Test
    public void herTrimestersTestsAndScreeningsAreListedOnHerHome() throws Exception {
        // week 8; the seeding jobs that the new database scheduled run, as the system would
        RecapBannerTest.signUpPregnantDueIn(32 * 7);
        Host.runJobs(app, System.out);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        Robolectric.buildActivity(StartupActivity.class, launcher).setup();
        Intent[] started = new Intent[1];
        // Takes the first activity that startup records as started. The wait's result is not
        // asserted, so if nothing starts, started[0] stays null and the build below fails instead.
        Host.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        main = Robolectric.buildActivity(MainActivity.class, started[0]).setup().get();
        // The home fragment can attach after setup returns, so the test waits for it instead of
        // reading it at once.
        assertTrue(Host.waitFor(() -> main.getCurrentFragment() instanceof PregnancySummaryFragment));
        RecyclerView home = ((PregnancySummaryFragment) main.getCurrentFragment()).recyclerView;
        // The condition is called repeatedly. Each call checks only the children currently
        // attached, because RecyclerView binds just the rows on screen. If the module is not among
        // them, it scrolls 400 pixels down and returns false, so the next call sees the newly
        // bound rows.
        assertTrue("no tests and screenings on her home", Host.waitFor(() -> {
            for (int i = 0; i < home.getChildCount(); i++) {
                if (home.getChildViewHolder(home.getChildAt(i)) instanceof TestsScreeningsViewHolder) {
                    RecyclerView rows = home.getChildAt(i).findViewById(R.id.recycler);
                    // Needs at least two inner rows, so a module that is bound but holds a single
                    // row does not pass.
                    return rows.getChildCount() > 1;
                }
            }
            home.scrollBy(0, 400);
            return false;
        }));
    }
}
