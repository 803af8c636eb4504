/*
 * Drives the weight link's form: it opens the weight picker dialog, types pounds, confirms, adds a
 * note, saves, and reads the stored row back through JournalMerged and the journal history. The
 * picker and the note editor are fragments found by tag in a child fragment manager of the
 * screen's fragments, so each step is settled before the next looks for them. logWeight packages
 * the open, type and save sequence for the change-since test and for JournalHistoryTest. weight()
 * reads the stored type-14 row as a BottleActivity2.
 */
package com.zennezo.ui.feeding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.qualalia.view.R;
import com.zennezo.feeding.ActivityCursorHelper;

import app.activity.BottleActivity2;
import app.consent.util.IntentActions;
import app.sync2.JournalMerged;
import host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A weight from the journal's weight link: the weight typed in its dialog (pounds by default) is
 * shown on the screen and saved as a journal weight entry (type 14), in grams.
 */
@RunWith(RobolectricTestRunner.class)
public class JournalWeightTest {

    @Test
    public void typedWeightIsShownAndSaved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BreastfeedingTimerTest.signIn(app);
        Intent link = new Intent(IntentActions.ACTION_OPEN_TRACKER, Uri.parse("wte-app://app/tracker/weight"));
        DeepTrackerActivity deep = Robolectric.buildActivity(DeepTrackerActivity.class, link).setup().get();
        TrackerActivity screen = Robolectric.buildActivity(TrackerActivity.class, shadowOf(deep).getNextStartedActivity()).setup().get();
        DiaperEntryTest.settle();

        screen.findViewById(R.id.weight).performClick();
        DiaperEntryTest.settle();
        DialogFragment dialog = null;
        // The picker sits in a child manager of one of the activity's fragments, not in the
        // activity's own manager, so every top-level fragment is searched; if none holds it,
        // dialog stays null and the next line fails.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            Fragment d = f.getChildFragmentManager().findFragmentByTag(JournalWeightFragment.WEIGHT_PICKER_TAG);
            if (d != null) {
                dialog = (DialogFragment) d;
            }
        }
        ((TextView) dialog.getDialog().findViewById(R.id.weight_amount_input)).setText("12.5");
        // Clicking duration_set confirms the typed value; the check below only needs the weight
        // view to start with it, so a unit after the number is allowed.
        dialog.getDialog().findViewById(R.id.duration_set).performClick();
        DiaperEntryTest.settle();
        assertTrue(((TextView) screen.findViewById(R.id.weight)).getText().toString().startsWith("12.5"));
        // A note from the form's note editor is shown and saved with the weight.
        screen.findViewById(R.id.noteEdit).performClick();
        DiaperEntryTest.settle();
        // findFirst().get() throws when no JournalWeightFragment is attached; the note editor is
        // looked up under NOTE_KEY in that fragment's child manager.
        TextEditFragment note = (TextEditFragment) screen.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof JournalWeightFragment).findFirst().get().getChildFragmentManager().findFragmentByTag(BaseFeedingEditFragment.NOTE_KEY);
        note.editText.setText("Morning weigh-in");
        // In this editor the negative button carries the Save label, so it is the one clicked to
        // keep the note.
        assertEquals("Save", note.negativeButton.getText().toString());
        note.negativeButton.performClick();
        DiaperEntryTest.settle();
        assertEquals("Morning weigh-in", ((TextView) screen.findViewById(R.id.noteEdit)).getText().toString());

        screen.findViewById(R.id.button_save).performClick();
        // The save is awaited by polling weight() until a type-14 row exists.
        assertTrue(Host.waitFor(() -> weight() != null));
        // 12.5 lb × 453.59237 g per lb is about 5669.9 g; the 0.5 g tolerance allows the stored
        // grams to be rounded.
        assertEquals(12.5 * 453.59237, weight().weight, 0.5);
        assertEquals("Morning weigh-in", weight().notes);
        // The journal's history lists it as a weight, with its value and unit.
        TrackerActivity home = JournalFilterLinkTest.open("wte-app://app/tracker/home");
        ((com.google.android.material.tabs.TabLayout) home.findViewById(R.id.tabLayout)).getTabAt(1).select();
        DiaperEntryTest.settle();
        View row = JournalFilterLinkTest.row(home.getWindow().getDecorView(), "Weight");
        // The detail shows two decimals and the unit in capitals: 12.5 is listed as "12.50 LB".
        assertEquals("12.50 LB", ((TextView) row.findViewById(R.id.detail)).getText().toString());
    }

    /** Two weights, 141.2 then 143.6 lb: the newer row shows the gain since the first weight (+2.40), the first none. */
    @Test
    public void theNewerWeightShowsItsChangeSinceTheFirst() throws Exception {
        BreastfeedingTimerTest.signIn(RuntimeEnvironment.getApplication());
        logWeight("141.2");
        logWeight("143.6");
        TrackerActivity history = JournalFilterLinkTest.open("wte-app://app/history/filter?type=weight");
        View newer = JournalFilterLinkTest.row(history.getWindow().getDecorView(), "Weight");
        assertEquals("143.60 LB", ((TextView) newer.findViewById(R.id.detail)).getText().toString());
        // 143.6 − 141.2 = 2.40, shown with its sign in the newer row's time view; the first weight
        // has no earlier one to compare with.
        assertEquals("+2.40 LB", ((TextView) newer.findViewById(R.id.time)).getText().toString());
    }

    /** A typed weight left with Back: Discard in 'Discard your changes?' closes the form. */
    @Test
    public void leavingATypedWeightAsksToDiscardIt() throws Exception {
        BreastfeedingTimerTest.signIn(RuntimeEnvironment.getApplication());
        // save false leaves the typed weight unsaved, so Back has a change to lose.
        TrackerActivity screen = logWeight("12.5", false);
        screen.onBackPressed();
        DiaperEntryTest.settle();
        Fragment form = screen.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof JournalWeightFragment).findFirst().get();
        ((app.dialog2.BaseDialogFragment) form.getChildFragmentManager().findFragmentByTag(BaseFeedingEditFragment.DATA_LOSS_KEY)).negativeButton.performClick();
        DiaperEntryTest.settle();
        assertTrue(screen.isFinishing());
    }

    static void logWeight(String pounds) throws Exception {
        logWeight(pounds, true);
    }

    /**
     * Opens a fresh weight form on each call and types the value into every matching picker
     * without keeping a reference to it; with save false it returns the form with the value typed
     * but unsaved.
     */
    private static TrackerActivity logWeight(String pounds, boolean save) throws Exception {
        TrackerActivity screen = JournalFilterLinkTest.open("wte-app://app/tracker/weight");
        screen.findViewById(R.id.weight).performClick();
        DiaperEntryTest.settle();
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            Fragment d = f.getChildFragmentManager().findFragmentByTag(JournalWeightFragment.WEIGHT_PICKER_TAG);
            if (d != null) {
                ((TextView) ((DialogFragment) d).getDialog().findViewById(R.id.weight_amount_input)).setText(pounds);
                ((DialogFragment) d).getDialog().findViewById(R.id.duration_set).performClick();
            }
        }
        DiaperEntryTest.settle();
        if (save) {
            screen.findViewById(R.id.button_save).performClick();
            DiaperEntryTest.settle();
        }
        return screen;
    }

    /**
     * Returns the first row of activity_type 14 as a BottleActivity2, or null when there is none.
     * The query gives no sort order, so with several weights the provider's default order decides
     * which row comes back.
     */
    private static BottleActivity2 weight() {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(JournalMerged.CONTENT_URI,
                ActivityCursorHelper.PROJECTION, "activity_type=14", null, null)) {
            return c.moveToFirst() ? (BottleActivity2) new ActivityCursorHelper(c).toActivity(c) : null;
        }
    }
}
