/*
 * Runs the tracker against a backend started in each test's temporary folder. Each test signs in,
 * sends a feeding deep link to DeepTrackerActivity, builds TrackerActivity from the intent that
 * activity started, and checks the related content on the screen. The pumping test also saves an
 * entry, starts the app from the launcher and follows the home feed to a discussion row. It holds
 * MainActivity in a field so the @After method can finish it before the backend stops.
 */
package com.zennezo.ui.feeding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qualalia.view.R;
import com.zennezo.recap.RecapBannerTest;
import com.zennezo.ui.MainActivity;
import com.zennezo.ui.StartupActivity;
import com.zennezo.ui.fragment.ParentingFeedFragment;

import app.consent.util.IntentActions;
import backend.BackendServer;
import host.Host;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * An entry editor that is recreated (turned) once its baby is known loads its related content
 * for the baby's age: the other topics widget shows the server's topics. After a pumping, her
 * home's featured discussions card shows the breastfeeding group's discussion, which a tap opens.
 */
@RunWith(RobolectricTestRunner.class)
public class EntryRelatedContentTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private MainActivity main;

    /**
     * Runs after every test, failed ones included. It finishes the home activity when the pumping
     * test got that far (main is only set there), then stops the backend.
     */
    @After
    public void stopBackend() {
        if (main != null) {
            main.finish();
        }
        BackendServer.stopRunning();
    }

    @Test
    public void aTurnedBottleScreenShowsOtherTopics() throws Exception {
        BackendServer.start(tmp.getRoot());
        Application app = RuntimeEnvironment.getApplication();
        BreastfeedingTimerTest.signIn(app);
        Intent link = new Intent(IntentActions.ACTION_OPEN_TRACKER, Uri.parse("wte-app://app/feeding/bottlefeeding"));
        // The link is not given to TrackerActivity directly: it goes through DeepTrackerActivity,
        // and the intent that activity started, read back from its shadow, builds the tracker
        // screen.
        DeepTrackerActivity deep = Robolectric.buildActivity(DeepTrackerActivity.class, link).setup().get();
        // The controller is kept, not just its activity, because recreate() below needs it.
        ActivityController<TrackerActivity> screen =
                Robolectric.buildActivity(TrackerActivity.class, shadowOf(deep).getNextStartedActivity()).setup();
        DiaperEntryTest.settle();

        // recreate() destroys the activity and builds a new one from its saved state; screen.get()
        // now returns that new instance, so the checks below see the rebuilt widget, not the first
        // one.
        screen.recreate();
        DiaperEntryTest.settle();
        ViewGroup topics = screen.get().findViewById(R.id.other_topics_widget);
        assertEquals("Other topics", ((TextView) topics.findViewById(R.id.header)).getText().toString());
        assertEquals(2, ((ViewGroup) topics.findViewById(R.id.chips)).getChildCount());
    }

    @Test
    public void aBottleScreenShowsOtherTopicsOnItsFirstOpen() throws Exception {
        BackendServer.start(tmp.getRoot());
        Application app = RuntimeEnvironment.getApplication();
        BreastfeedingTimerTest.signIn(app);
        Intent link = new Intent(IntentActions.ACTION_OPEN_TRACKER, Uri.parse("wte-app://app/feeding/bottlefeeding"));
        DeepTrackerActivity deep = Robolectric.buildActivity(DeepTrackerActivity.class, link).setup().get();
        TrackerActivity screen = Robolectric.buildActivity(TrackerActivity.class, shadowOf(deep).getNextStartedActivity()).setup().get();
        DiaperEntryTest.settle();
        ViewGroup topics = screen.findViewById(R.id.other_topics_widget);
        assertEquals("Other topics", ((TextView) topics.findViewById(R.id.header)).getText().toString());
        assertEquals(2, ((ViewGroup) topics.findViewById(R.id.chips)).getChildCount());
    }

    @Test
    public void afterAPumpingHerHomesFeaturedDiscussionOpensIt() throws Exception {
        BackendServer.start(tmp.getRoot());
        Application app = RuntimeEnvironment.getApplication();
        Host.connect(app);
        BreastfeedingTimerTest.signIn(app);
        Intent link = new Intent(IntentActions.ACTION_OPEN_TRACKER, Uri.parse("wte-app://app/feeding/pumping"));
        DeepTrackerActivity deep = Robolectric.buildActivity(DeepTrackerActivity.class, link).setup().get();
        TrackerActivity screen = Robolectric.buildActivity(TrackerActivity.class, shadowOf(deep).getNextStartedActivity()).setup().get();
        DiaperEntryTest.settle();
        // Tapping the first volume field opens a dialog, which ShadowDialog.getLatestDialog()
        // below picks up, so no other dialog may open in between.
        screen.findViewById(R.id.volume1).performClick();
        DiaperEntryTest.settle();
        Dialog volume = ShadowDialog.getLatestDialog();
        ((TextView) volume.findViewById(R.id.input)).setText("3");
        volume.findViewById(R.id.duration_set).performClick();
        DiaperEntryTest.settle();
        screen.findViewById(R.id.button_save).performClick();
        DiaperEntryTest.settle();
        // The tracker is finished before the launcher path and the started-activity queue is
        // cleared, so the intent read next comes from StartupActivity.
        screen.finish();

        // Her home, from the launcher: the breastfeeding group's featured discussion.
        shadowOf(app).clearNextStartedActivities();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        Robolectric.buildActivity(StartupActivity.class, launcher).setup();
        Intent[] started = new Intent[1];
        // A lambda cannot assign a local, so the one-slot array carries out the intent the
        // condition saw; started[0] holds the first non-null one.
        Host.waitForTimed(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        // Stored in the field so stopBackend finishes it even if an assertion below fails.
        main = Robolectric.buildActivity(MainActivity.class, started[0]).setup().get();
        assertTrue(Host.waitForTimed(() -> main.getCurrentFragment() instanceof ParentingFeedFragment));
        ParentingFeedFragment home = (ParentingFeedFragment) main.getCurrentFragment();
        View[] title = new View[1];
        // The title is searched for in the feed's RecyclerView once that exists, and the found
        // view is kept in title[0] for use after the wait.
        assertTrue("no featured discussion on her home", Host.waitForTimed(() -> home.recyclerView != null
                && (title[0] = RecapBannerTest.find(home.recyclerView, "Latch tips that helped you")) != null));
        View row = title[0];
        // The title text takes no tap itself: the walk climbs the parents to the first clickable
        // one, the row that opens the discussion.
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        // Cleared again so the intent read after the click is the one the row started, not one
        // left over from opening the home.
        shadowOf(app).clearNextStartedActivities();
        row.performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        // String.valueOf turns a null data string into "null", which fails endsWith instead of
        // throwing; the path must end at topic 5013 of the breastfeeding forum.
        assertTrue("the discussion's row opened " + opened,
                opened != null && String.valueOf(opened.getDataString()).endsWith("/forums/breastfeeding/topic/5013"));
    }

    @Test
    public void theBreastfeedingPanelShowsItsGuideReadingAndOtherTopicsOnItsFirstOpen() throws Exception {
        BackendServer.start(tmp.getRoot());
        Application app = RuntimeEnvironment.getApplication();
        BreastfeedingTimerTest.signIn(app);
        Intent link = new Intent(IntentActions.ACTION_OPEN_TRACKER, Uri.parse("wte-app://app/feeding/breastfeeding"));
        DeepTrackerActivity deep = Robolectric.buildActivity(DeepTrackerActivity.class, link).setup().get();
        TrackerActivity screen = Robolectric.buildActivity(TrackerActivity.class, shadowOf(deep).getNextStartedActivity()).setup().get();
        DiaperEntryTest.settle();
        // The breastfeeding panel's guide card, reading title and chips are all expected on the
        // first open, with no recreate, unlike the first test.
        View guide = screen.findViewById(R.id.card_layout);
        assertEquals("Sleep basics for newborns", ((TextView) guide.findViewById(android.R.id.text1)).getText().toString());
        assertEquals("Recommended reading", ((TextView) screen.findViewById(R.id.text_title)).getText().toString());
        ViewGroup chips = screen.findViewById(R.id.chips);
        assertEquals("Baby sleep", ((TextView) chips.getChildAt(0)).getText().toString());
        chips.getChildAt(0).performClick();
        assertEquals("/first-year/baby-sleep", shadowOf(screen).getNextStartedActivity().getData().getPath());
    }
}
