/*
 * Checks the tools page's Breastfeeding tracker for a pregnant member who has no born child. The
 * test signs her up, launches the app through startup, builds the main activity from the recorded
 * intent and switches to the tools tab. It waits until both the tracker row and the tools
 * fragment's feeding status are ready. It then taps the row, checks that the tap starts the
 * feeding promo, builds the promo and waits for its page text. Each test gets its own backend
 * folder, and the teardown finishes the main activity before stopping the backend.
 */
package com.zennezo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.R;
import com.zennezo.recap.RecapBannerTest;
import com.zennezo.ui.feeding.promo.FeedingPromoActivity;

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

/** The tools page's baby tracker for a pregnant member: her unborn child has no tracker yet, so a tracker opens the promo, which shows its page. */
@RunWith(RobolectricTestRunner.class)
public class ToolsBabyTrackerTest {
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

    @Test
    public void aPregnantMembersBreastfeedingTrackerOpensTheFeedingPromo() throws Exception {
        // 224 days before her due date, so she is pregnant with no born child yet.
        RecapBannerTest.signUpPregnantDueIn(32 * 7);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        Robolectric.buildActivity(StartupActivity.class, launcher).setup();
        Intent[] started = new Intent[1];
        Host.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        main = Robolectric.buildActivity(MainActivity.class, started[0]).setup().get();
        // Tapping the bottom menu's tools item replaces the current fragment, which the wait below
        // reads again on each call.
        main.findViewById(R.id.bb_menu_tools).performClick();
        View[] row = new View[1];
        // Each step of the chain is null-checked because the fragment, its view and the list can
        // each still be missing on early calls.
        assertTrue("no Breastfeeding tracker on the tools page", Host.waitForTimed(() -> {
            View page = main.getCurrentFragment() == null ? null : main.getCurrentFragment().getView();
            RecyclerView list = page == null ? null : page.findViewById(R.id.recycler_view);
            // Also waits for a resumed ToolsFragment child with its feeding status loaded. Per the
            // comment below, a tap reads that status, so tapping before it has loaded would not
            // test the real path.
            return list != null && (row[0] = RecapBannerTest.find(list, "Breastfeeding")) != null
                    // and its children's tracker status, which a tap on a tracker reads (its own loader)
                    && main.getCurrentFragment().getChildFragmentManager().getFragments().stream().anyMatch(f -> f.isResumed()
                    && f instanceof app.tools.ToolsFragment && ((app.tools.ToolsFragment) f).getChildrenFeedingStatus() != null);
        }));
        // find returns the view that holds the text, which may be a plain label. The loop climbs
        // to the first clickable ancestor, the row that takes the tap.
        while (!row[0].isClickable()) {
            row[0] = (View) row[0].getParent();
        }
        // Clears the intents recorded so far, so the next read returns only what the tap started.
        shadowOf(app).clearNextStartedActivities();
        row[0].performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull("the tracker opened nothing", next);
        assertEquals(FeedingPromoActivity.class.getName(), next.getComponent().getClassName());
        // The promo shows its page (the default promo link: the tools page names no other).
        FeedingPromoActivity promo = Robolectric.buildActivity(FeedingPromoActivity.class, next).setup().get();
        // The promo adds its page fragment under its own class name as the tag; finding it shows
        // the page was attached.
        assertNotNull(promo.getSupportFragmentManager().findFragmentByTag(FeedingPromoActivity.class.getName()));
        // The page from the content host: its headline, and her actions (she has no born child yet).
        Host.shown(promo);
        View page = promo.getWindow().getDecorView();
        // The headline plus both actions must be visible, so a page that shows only the headline
        // does not pass.
        assertTrue("the promo showed no page", Host.waitFor(() -> Host.shows(page, "Track your baby's feedings")
                && Host.shows(page, "Add a child") && Host.shows(page, "Report a birth")));
        // The promo must stay open after showing its page, not close itself.
        assertFalse(promo.isFinishing());
    }
}
