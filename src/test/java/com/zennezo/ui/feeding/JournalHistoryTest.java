package com.zennezo.ui.feeding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.tabs.TabLayout;
import com.qualalia.view.R;

import app.consent.util.IntentActions;
import host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The journal's history: after a titled entry is saved from the custom-entry link, the journal
 * home (its link) shows the Journal and History tabs, and the History tab lists the entry by its
 * title across the list, under the header card of the account's journal mode.
 */
@RunWith(RobolectricTestRunner.class)
public class JournalHistoryTest {

    @Test
    public void historyTabListsTheSavedEntry() {
        Application app = RuntimeEnvironment.getApplication();
        BreastfeedingTimerTest.signIn(app);
        TrackerActivity entry = open("wte-app://app/tracker/custom");
        ((TextView) entry.findViewById(R.id.journal_entry_title)).setText("First smile");
        entry.findViewById(R.id.button_save).performClick();
        DiaperEntryTest.settle();

        TrackerActivity home = open("wte-app://app/tracker/home");
        TabLayout tabs = home.findViewById(R.id.tabLayout);
        assertEquals("Journal", tabs.getTabAt(0).getText().toString());
        assertEquals("History", tabs.getTabAt(1).getText().toString());
        tabs.getTabAt(1).select();
        DiaperEntryTest.settle();

        View row = row(home.getWindow().getDecorView(), "First smile");
        // A born baby's header: the parenting card, without a trimester.
        assertEquals("lottie/journal_timeline_header_parenting/",
                ((LottieAnimationView) home.findViewById(R.id.journalLottie)).getImageAssetsFolder());
        assertEquals(View.GONE, home.findViewById(R.id.firstLine).getVisibility());
        assertTrue(row != null && row.getWidth() > home.getWindow().getDecorView().getWidth() / 2);
    }

    /** Her only entry, a weight deleted from its editor (opened from its History row), leaves the History. */
    @Test
    public void aDeletedOnlyEntryLeavesTheHistory() throws Exception {
        BreastfeedingTimerTest.signIn(RuntimeEnvironment.getApplication());
        JournalWeightTest.logWeight("141.2");
        TrackerActivity home = open("wte-app://app/tracker/home");
        ((TabLayout) home.findViewById(R.id.tabLayout)).getTabAt(1).select();
        DiaperEntryTest.settle();
        ((View) row(home.getWindow().getDecorView(), "Weight").findViewById(R.id.title).getParent()).performClick();
        TrackerActivity editor = Robolectric.buildActivity(TrackerActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        DiaperEntryTest.settle();
        editor.findViewById(R.id.button_options).performClick();
        DiaperEntryTest.settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_negative).performClick(); // its OK
        assertTrue(Host.waitForTimed(() -> row(home.getWindow().getDecorView(), "Weight") == null));
    }

    /** The History tab's header card follows the account's journal mode: a pregnancy shows its trimester. */
    @Test
    public void aPregnancyHeaderShowsItsTrimester() throws InterruptedException {
        BreastfeedingTimerTest.signIn(RuntimeEnvironment.getApplication(), System.currentTimeMillis() + Duration.ofDays(100).toMillis());
        TrackerActivity home = open("wte-app://app/tracker/home");
        ((TabLayout) home.findViewById(R.id.tabLayout)).getTabAt(1).select();
        assertTrue(Host.waitForTimed(() -> home.findViewById(R.id.journalLottie) != null));
        assertEquals("lottie/journal_timeline_header_pregnancy/",
                ((LottieAnimationView) home.findViewById(R.id.journalLottie)).getImageAssetsFolder());
        assertTrue(Host.shows(home.getWindow().getDecorView(), "2nd trimester"));
    }

    /** A memory saved with only a note is listed in History by its kind. */
    @Test
    public void anUntitledMemoryIsListedByItsKind() {
        BreastfeedingTimerTest.signIn(RuntimeEnvironment.getApplication());
        TrackerActivity entry = open("wte-app://app/tracker/memory");
        ((TextView) entry.findViewById(R.id.noteEdit)).setText("Bath time");
        entry.findViewById(R.id.button_save).performClick();
        DiaperEntryTest.settle();

        TrackerActivity home = open("wte-app://app/tracker/home");
        ((TabLayout) home.findViewById(R.id.tabLayout)).getTabAt(1).select();
        DiaperEntryTest.settle();
        assertTrue(row(home.getWindow().getDecorView(), "Memory") != null);
    }

    private static TrackerActivity open(String uri) {
        Intent link = new Intent(IntentActions.ACTION_OPEN_TRACKER, Uri.parse(uri));
        DeepTrackerActivity deep = Robolectric.buildActivity(DeepTrackerActivity.class, link).setup().get();
        TrackerActivity screen = Robolectric.buildActivity(TrackerActivity.class, shadowOf(deep).getNextStartedActivity()).setup().get();
        DiaperEntryTest.settle();
        return screen;
    }

    /** The shown list row whose title reads the given text. */
    private static View row(View view, String title) {
        if (view.getParent() instanceof RecyclerView && view.getVisibility() == View.VISIBLE) {
            TextView text = view.findViewById(R.id.title);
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
