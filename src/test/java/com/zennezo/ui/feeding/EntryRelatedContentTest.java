package com.zennezo.ui.feeding;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qualalia.view.R;

import app.consent.util.IntentActions;
import backend.BackendServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * An entry editor that is recreated (turned) once its baby is known loads its related content
 * for the baby's age: the other topics widget shows the server's topics.
 */
@RunWith(RobolectricTestRunner.class)
public class EntryRelatedContentTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void stopBackend() {
        BackendServer.stopRunning();
    }

    @Test
    public void aTurnedBottleScreenShowsOtherTopics() throws Exception {
        BackendServer.start(tmp.getRoot());
        Application app = RuntimeEnvironment.getApplication();
        BreastfeedingTimerTest.signIn(app);
        Intent link = new Intent(IntentActions.ACTION_OPEN_TRACKER, Uri.parse("wte-app://app/feeding/bottlefeeding"));
        DeepTrackerActivity deep = Robolectric.buildActivity(DeepTrackerActivity.class, link).setup().get();
        ActivityController<TrackerActivity> screen =
                Robolectric.buildActivity(TrackerActivity.class, shadowOf(deep).getNextStartedActivity()).setup();
        DiaperEntryTest.settle();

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
    public void theBreastfeedingPanelShowsItsGuideReadingAndOtherTopicsOnItsFirstOpen() throws Exception {
        BackendServer.start(tmp.getRoot());
        Application app = RuntimeEnvironment.getApplication();
        BreastfeedingTimerTest.signIn(app);
        Intent link = new Intent(IntentActions.ACTION_OPEN_TRACKER, Uri.parse("wte-app://app/feeding/breastfeeding"));
        DeepTrackerActivity deep = Robolectric.buildActivity(DeepTrackerActivity.class, link).setup().get();
        TrackerActivity screen = Robolectric.buildActivity(TrackerActivity.class, shadowOf(deep).getNextStartedActivity()).setup().get();
        DiaperEntryTest.settle();
        View guide = screen.findViewById(R.id.card_layout);
        assertEquals("Sleep basics for newborns", ((TextView) guide.findViewById(android.R.id.text1)).getText().toString());
        assertEquals("Recommended reading", ((TextView) screen.findViewById(R.id.text_title)).getText().toString());
        ViewGroup chips = screen.findViewById(R.id.chips);
        assertEquals("Baby sleep", ((TextView) chips.getChildAt(0)).getText().toString());
        chips.getChildAt(0).performClick();
        assertEquals("/first-year/baby-sleep", shadowOf(screen).getNextStartedActivity().getData().getPath());
    }
}
