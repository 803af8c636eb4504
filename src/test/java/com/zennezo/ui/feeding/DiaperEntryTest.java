/*
 * Drives the diaper form of TrackerActivity, reached through DeepTrackerActivity's link or through
 * a history row, and checks what reaches the feeding activity table and the history list. Tests
 * that need the colour and consistency notes first start the local BackendServer in a per-test
 * temporary folder, and the @After hook stops it after every test. Each click is followed by
 * settle(), because loads, saves and the server call run off the test thread. DeleteEntryTest and
 * EditEntryTest use settle() the same way.
 */
package com.zennezo.ui.feeding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.qualalia.view.R;

import app.account.AccountProfile;
import app.account.AccountUtil;
import app.activity.BreastFeedingEvent;
import app.breastfeeding.ActionLoader;
import app.consent.util.IntentActions;
import app.dialog2.BaseDialogFragment;
import app.dialog2.ColorConsistencyDialogFragment;
import app.sync2.FeedingActivityContract;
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

import java.time.Duration;

/**
 * Logging a diaper from the tracker's diaper link: the colour/consistency card shows the notes of
 * the server's tagging widget for what was picked in its dialog, and Save stores a diaper entry that
 * the history lists.
 */
@RunWith(RobolectricTestRunner.class)
public class DiaperEntryTest {
    /**
     * JUnit creates this folder before each test and removes it afterwards, so each backend start
     * gets its own empty root.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void stopBackend() {
        // This runs after every test, including the tests that never start the backend, so a
        // server left running by a failed assertion does not carry into the next test.
        BackendServer.stopRunning();
    }

    @Test
    public void wateryRedDiaperShowsItsNotesAndIsStored() throws Exception {
        BackendServer.start(tmp.getRoot());
        Application app = RuntimeEnvironment.getApplication();
        BreastfeedingTimerTest.signIn(app);
        Intent link = new Intent(IntentActions.ACTION_OPEN_TRACKER, Uri.parse("wte-app://app/feeding/diaper"));
        DeepTrackerActivity deep = Robolectric.buildActivity(DeepTrackerActivity.class, link).setup().get();
        TrackerActivity screen = Robolectric.buildActivity(TrackerActivity.class, shadowOf(deep).getNextStartedActivity()).setup().get();
        settle(); // the tagging widget loads from the server

        // The liquid mode is picked before the card is opened, and the history's label later reads
        // Liquid for this entry.
        screen.findViewById(R.id.mode_liquid).performClick();
        screen.findViewById(R.id.color_consistency_container).performClick();
        settle();
        // The colour dialog is a child fragment of DiaperEntryFragment, so it is looked up through
        // that fragment's child manager, not the activity's.
        DiaperEntryFragment entry = (DiaperEntryFragment) screen.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DiaperEntryFragment).findFirst().get();
        DialogFragment dialog = (DialogFragment) entry.getChildFragmentManager().findFragmentByTag(ColorConsistencyDialogFragment.TAG);
        dialog.getDialog().findViewById(R.id.rd_red).performClick();
        dialog.getDialog().findViewById(R.id.liquid).performClick();
        // duration_set confirms the picks. The card then joins the two notes with a comma and a
        // space, with red's note first and watery's second.
        dialog.getDialog().findViewById(R.id.duration_set).performClick();
        settle();
        assertEquals("Red can be blood: call the doctor, Watery and frequent can mean diarrhea",
                ((TextView) screen.findViewById(R.id.color_consistency)).getText().toString());

        screen.findViewById(R.id.button_save).performClick();
        settle();
        try (Cursor c = app.getContentResolver().query(FeedingActivityContract.contentUri,
                new String[]{"activity_type"}, null, null, null)) {
            // A count of exactly one shows that Save wrote a single entry; its activity_type is
            // expected to read 4.
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(4, c.getInt(0));
        }
        // The history's diaper row: the diaper and its kind; a poop whose colour was noted carries the alert.
        RecyclerView list = TrackerHistoryTest.openHistory().findViewById(android.R.id.list);
        // Index 2 is the entry's row in the history, below the two rows above it; the same index
        // is used by the other history tests.
        assertEquals("Diaper", ((TextView) list.getChildAt(2).findViewById(R.id.title)).getText().toString());
        assertEquals("Liquid", ((TextView) list.getChildAt(2).findViewById(R.id.label)).getText().toString());
        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.alert).getVisibility());
    }

    /** A logged red, watery poop opened again from the history shows the widget's notes for it. */
    @Test
    public void aLoggedDiaperOpenedAgainShowsItsNotes() throws Exception {
        BackendServer.start(tmp.getRoot());
        Application app = RuntimeEnvironment.getApplication();
        BreastfeedingTimerTest.signIn(app);
        AccountProfile profile = AccountUtil.getProfile(app);
        // The entry is built directly with the values the form would pick and is stored through
        // the loader on the test thread, so the form itself is never used for it.
        BreastFeedingEvent diaper = new BreastFeedingEvent(profile.getRowId(), profile.getChildLocalId());
        diaper.startTime = diaper.endTime = System.currentTimeMillis();
        diaper.diaperType = 2;
        diaper.color = 3; // red
        diaper.consistency = 6; // watery
        new ActionLoader(app, 0, diaper, 1, null, null, null).loadInBackground();

        TrackerActivity history = TrackerHistoryTest.openHistory();
        ((RecyclerView) history.findViewById(android.R.id.list)).getChildAt(2).performClick();
        // The row's tap starts the editor through an intent, so the test builds it from that
        // intent; the card's notes are then loaded from the server again.
        TrackerActivity editor = Robolectric.buildActivity(TrackerActivity.class, shadowOf(history).getNextStartedActivity()).setup().get();
        settle(); // the tagging widget loads from the server
        assertEquals("Red can be blood: call the doctor, Watery and frequent can mean diarrhea",
                ((TextView) editor.findViewById(R.id.color_consistency)).getText().toString());
    }

    @Test
    public void leavingAChangedDiaperAsksToDiscardIt() throws Exception {
        BackendServer.start(tmp.getRoot());
        BreastfeedingTimerTest.signIn(RuntimeEnvironment.getApplication());
        Intent link = new Intent(IntentActions.ACTION_OPEN_TRACKER, Uri.parse("wte-app://app/feeding/diaper"));
        DeepTrackerActivity deep = Robolectric.buildActivity(DeepTrackerActivity.class, link).setup().get();
        TrackerActivity screen = Robolectric.buildActivity(TrackerActivity.class, shadowOf(deep).getNextStartedActivity()).setup().get();
        settle();
        // A single mode pick is enough of a change for back to raise the data-loss dialog, which
        // is registered under DATA_LOSS_KEY.
        screen.findViewById(R.id.mode_both).performClick();
        screen.onBackPressed();
        settle();
        DiaperEntryFragment entry = (DiaperEntryFragment) screen.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DiaperEntryFragment).findFirst().get();
        // The dialog is found on the entry fragment's child manager, and titleView and
        // negativeButton are read as its fields instead of by view id.
        BaseDialogFragment dialog = (BaseDialogFragment) entry.getChildFragmentManager().findFragmentByTag(BaseFeedingEditFragment.DATA_LOSS_KEY);
        assertEquals("Discard your changes?", dialog.titleView.getText().toString());
        assertEquals("Discard", dialog.negativeButton.getText().toString());
        dialog.negativeButton.performClick(); // Discard: the form closes
        settle();
        // isFinishing confirms that finish() was called after Discard; the activity is not yet
        // destroyed at this point.
        assertTrue(screen.isFinishing());
    }

    /** A tap on the diaper's note opens the note editor with the form's hint; Save keeps the note on the form and in the entry. */
    @Test
    public void aNoteFromTheEditorIsSavedWithTheDiaper() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BreastfeedingTimerTest.signIn(app);
        Intent link = new Intent(IntentActions.ACTION_OPEN_TRACKER, Uri.parse("wte-app://app/feeding/diaper"));
        DeepTrackerActivity deep = Robolectric.buildActivity(DeepTrackerActivity.class, link).setup().get();
        TrackerActivity screen = Robolectric.buildActivity(TrackerActivity.class, shadowOf(deep).getNextStartedActivity()).setup().get();
        settle();
        screen.findViewById(R.id.mode_liquid).performClick();
        // noteEdit opens a TextEditFragment as a child of the entry fragment under NOTE_KEY, and
        // after Save the form shows the typed text in the same view.
        screen.findViewById(R.id.noteEdit).performClick();
        settle();
        TextEditFragment note = (TextEditFragment) screen.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof DiaperEntryFragment)
                .findFirst().get().getChildFragmentManager().findFragmentByTag(BaseFeedingEditFragment.NOTE_KEY);
        assertEquals("Add a note", note.inputLayout.getHint().toString());
        note.editText.setText("Blue diaper");
        note.negativeButton.performClick(); // Save
        settle();
        assertEquals("Blue diaper", ((TextView) screen.findViewById(R.id.noteEdit)).getText().toString());
        screen.findViewById(R.id.button_save).performClick();
        settle();
        // There is no selection: this test stores one entry, so the first row is read as the
        // diaper's.
        try (Cursor c = app.getContentResolver().query(FeedingActivityContract.contentUri, new String[]{"notes"}, null, null, null)) {
            c.moveToFirst();
            assertEquals("Blue diaper", c.getString(0));
        }
    }

    /** The form's own date: a diaper whose date is set to yesterday in its picker is listed under yesterday; the widget promo keeps its button. */
    @Test
    public void aDiaperDatedYesterdayIsListedUnderYesterday() throws Exception {
        // No backend is started here, because neither the date nor the list rows checked below
        // depend on the tagging widget.
        BreastfeedingTimerTest.signIn(RuntimeEnvironment.getApplication());
        Intent link = new Intent(IntentActions.ACTION_OPEN_TRACKER, Uri.parse("wte-app://app/feeding/diaper"));
        DeepTrackerActivity deep = Robolectric.buildActivity(DeepTrackerActivity.class, link).setup().get();
        TrackerActivity screen = Robolectric.buildActivity(TrackerActivity.class, shadowOf(deep).getNextStartedActivity()).setup().get();
        settle();
        assertEquals("Add widget", ((TextView) screen.findViewById(R.id.widget_promo).findViewById(R.id.button_primary)).getText().toString());
        // findViewById returns the first button_primary in the view tree; the picker looked up
        // next shows that this click opens the form's date picker.
        screen.findViewById(R.id.button_primary).performClick();
        settle();
        DiaperEntryFragment entry = (DiaperEntryFragment) screen.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DiaperEntryFragment).findFirst().get();
        // The picker is a DialogFragment on the entry fragment's child manager, found by its tag
        // exactly as it stands.
        android.app.Dialog picker = ((DialogFragment) entry.getChildFragmentManager().findFragmentByTag("I9.d")).getDialog();
        java.util.Calendar yesterday = java.util.Calendar.getInstance();
        // Calendar.add carries the day back across the start of a month or a year, so the date is
        // still yesterday when today is the first of a month.
        yesterday.add(java.util.Calendar.DAY_OF_YEAR, -1);
        // The header toggle switches the picker from its calendar to text input, so the date can
        // be typed in the US pattern instead of tapped.
        picker.findViewById(com.google.android.material.R.id.mtrl_picker_header_toggle).performClick();
        settle();
        ((com.google.android.material.textfield.TextInputLayout) picker.findViewById(com.google.android.material.R.id.mtrl_picker_text_input_date))
                .getEditText().setText(new java.text.SimpleDateFormat("MM/dd/yyyy", java.util.Locale.US).format(yesterday.getTime()));
        // confirm_button applies the typed date to the form, and mode_liquid is then picked so
        // that Save has a kind to store.
        picker.findViewById(com.google.android.material.R.id.confirm_button).performClick();
        settle();
        screen.findViewById(R.id.mode_liquid).performClick();
        screen.findViewById(R.id.button_save).performClick();
        settle();
        RecyclerView list = TrackerHistoryTest.openHistory().findViewById(android.R.id.list);
        // A RecyclerView only creates children for rows inside its bounds, so measuring and laying
        // it out at this size brings the yesterday header and its row into the children.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2400); // rows past today's "Nothing logged"
        // Child 3 is expected to be the header in the US long date pattern, and child 4 the diaper
        // listed under it.
        assertEquals(new java.text.SimpleDateFormat("MMMM d, yyyy", java.util.Locale.US).format(yesterday.getTime()),
                ((TextView) list.getChildAt(3).findViewById(android.R.id.text1)).getText().toString());
        assertEquals("Diaper", ((TextView) list.getChildAt(4).findViewById(R.id.title)).getText().toString());
    }

    /**
     * Loads and saves run on the app's own threads: runs the main thread until they and it have been idle five rounds
     * in a row (at most 20 s); while the pools are idle its clock moves on 100 ms a round, 2 s at most.
     */
    static void settle() {
        // The 20 s deadline ends the loop even if the pools never settle; settle then returns
        // without failing and leaves the report to the caller's assertions.
        long end = System.currentTimeMillis() + 20000;
        // quiet counts consecutive rounds in which both the pools and the looper were idle. A busy
        // round resets it to 0, so five idle rounds in a row are needed.
        for (int quiet = 0, ticks = 0; quiet < 5 && System.currentTimeMillis() < end; ) {
            // Because && skips ticks++ when the pools are busy, ticks only counts idle rounds.
            // After 20 of them the clock has been moved 20 × 100 ms = 2 s and is moved no further.
            if (Host.poolsIdle() && ticks++ < 20) {
                // Moving the looper's clock 100 ms runs the posted tasks whose delay falls inside
                // that window, along with those already due.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            } else {
                // idle() runs only the tasks already due and does not move the clock, so busy
                // pools or a spent budget never pull delayed work forward.
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The real sleep lets the pool threads run between rounds, so five quiet rounds take
            // at least 5 × 20 ms = 100 ms of wall time.
            BreastfeedingTimerTest.sleep(20);
            quiet = Host.poolsIdle() && shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
        }
    }
}
