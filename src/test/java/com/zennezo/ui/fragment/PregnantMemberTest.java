/*
 * Drives the app's screens under Robolectric against a local BackendServer whose storage lives in
 * a per-test temporary folder, checking a pregnant member's profile, home and settings flows from
 * end to end. The @Before method creates the member, her pregnancy and its child through HTTP
 * posts, then signs her in through the login and hard-stop consent screens, leaving the resulting
 * MainActivity in the shared field main. Each test clicks views of main, or of activities it
 * builds from the Intents that nextStarted takes off the application's started-activity queue.
 * Server state is checked through user, bean and mailed: the first two read over HTTP with the
 * saved token, and mailed reads store.json in the temporary folder. The @After method finishes
 * main and stops the server.
 */
package com.zennezo.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.qualalia.view.R;
import com.zennezo.consent.hardstop.HardStopConsentActivity;
import com.zennezo.recap.RecapBannerTest;
import com.zennezo.ui.AnimationStubActivity;
import com.zennezo.ui.CompleteProfileStepsActivity;
import com.zennezo.ui.DeepPregnancyWeekDetailsActivity;
import com.zennezo.ui.LoginActivity;
import com.zennezo.ui.MainActivity;
import com.zennezo.ui.PregnancyWeekDetailsActivity;
import com.zennezo.ui.SettingsActivity;
import com.zennezo.ui.SettingsPersonalizeExperienceActivity;
import com.zennezo.ui.StartupActivity;
import com.zennezo.ui.TransitionData;
import com.zennezo.ui.UserBirthdayCaptureActivity;
import com.zennezo.ui.WelcomeBackActivity;
import com.zennezo.ui.view.PregnancyTrackerView;
import com.zennezo.utils.CommonUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.account.AccountProfile;
import app.account.AccountUtil;
import app.preferences.PreferencesAccess;
import app.consent.util.IntentActions;
import app.dialog2.BabyNameDialog;
import app.dialog2.BaseDialogFragment;
import app.dialog2.SkinToneDialogFragment;
import backend.BackendServer;
import host.Host;

/**
 * A pregnant member's profile jobs: from the Me tab her pregnancy's details report the birth or the loss (each form
 * stores its record on the server), and the week's baby page lets her choose her baby's skin tone.
 */
@RunWith(RobolectricTestRunner.class)
public class PregnantMemberTest {
    /**
     * Gives each test a fresh root directory; BackendServer.start stores its data there and mailed
     * reads store.json from it, so one test's server records do not carry into the next.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The Robolectric application, used for string resources, preferences and, through its shadow,
     * the queue of started activities that nextStarted and the clear calls work on.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Taken from the x-wte-auth header of the sign-up response; once set, send adds it to every
     * request, and user needs it to read her record.
     */
    private String token;
    /**
     * The UserId from the sign-up body; the pregnancy, child and user paths are built on it.
     */
    private String userId;
    /**
     * Set by signIn, and replaced in tests that finish the old MainActivity and build a new one
     * from the next started Intent; stopBackend finishes whichever instance is current.
     */
    MainActivity main;

    /** Mia's account on the server holds her pregnancy, due in twenty weeks, with its baby Bean. */
    @Before
    public void pregnantMember() throws Exception {
        // The server must be running before the posts below; its storage goes under the rule's
        // folder.
        BackendServer.start(tmp.getRoot());
        Host.connect(app);
        ContentResolver.setMasterSyncAutomatically(true); // the phone's auto-sync is on
        // The token field is still null here, so send posts the sign-up without an auth header.
        HttpURLConnection c = post("/userapi/user", new JSONObject().put("Email", "mia@example.com")
                .put("Password", "secret123").put("Username", "miamama"));
        assertEquals(200, c.getResponseCode());
        token = c.getHeaderField("x-wte-auth");
        userId = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getString("UserId");
        // Twenty weeks in milliseconds is 20 × 7 × 24 × 3600 × 1000 = 12,096,000,000; the L suffix
        // makes the product long, because it is far beyond the int maximum of about 2.1 billion.
        long due = System.currentTimeMillis() + 20L * 7 * 24 * 3600 * 1000;
        HttpURLConnection p = post("/userapi/user/" + userId + "/pregnancy", new JSONObject().put("ExpectedDueDate", due));
        // The pregnancy id is the first key of the response's Pregnancies object; a fresh user has
        // only this one.
        String pregnancy = new JSONObject(new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                .getJSONObject("Pregnancies").keys().next();
        // Bean is added under that pregnancy; bean() later reads the first child of the first
        // pregnancy, which is this record.
        assertEquals(200, post("/userapi/user/" + userId + "/pregnancy/" + pregnancy + "/child",
                new JSONObject().put("Name", "Bean")).getResponseCode());
        // Sign-in comes last so the app finds the user, pregnancy and child already on the server;
        // it also sets main.
        signIn();
    }

    @After
    public void stopBackend() {
        // main stays null if the setup failed before signIn assigned it.
        if (main != null) {
            main.finish();
        }
        // Runs even when the test failed, since JUnit calls @After methods regardless, and each
        // test starts its own server again in @Before.
        BackendServer.stopRunning();
    }

    @Test
    public void sheReportsTheBirth() throws Exception {
        // Opens the pregnancy's details through the Me tab's first child row, after checking its
        // due-date text.
        Activity details = pregnancyDetails();
        details.findViewById(R.id.reportBirthButton).performClick();
        assertTrue(Host.waitForTimed(() -> details.findViewById(R.id.save_button) != null
                && details.findViewById(R.id.save_button).isEnabled())); // once the form has loaded
        TextView message = details.findViewById(R.id.logo_message_text);
        assertEquals(app.getString(R.string.report_a_birth_action_message), message.getText().toString());

        details.findViewById(R.id.save_button).performClick();
        // The local profile's child flag is checked first; bean() then syncs and reads the same
        // report from the server.
        assertTrue(Host.waitForTimed(() -> AccountProfile.loadChild(AccountUtil.getProfile(app)).hasReportedBirth));
        JSONObject bean = bean();
        assertTrue(bean.getBoolean("SelfReportedBirth"));
        assertTrue(bean.has("ActualBirthDate"));
        // After saving, the report form is replaced by the child's details, which have a
        // birth_date view.
        assertTrue(Host.waitFor(() -> details.findViewById(R.id.birth_date) != null)); // the form gives way to her child's details
        assertEquals(app.getString(R.string.pick_new_date), ((TextView) details.findViewById(R.id.calendar_btn)).getText().toString());
        // Back on the Me tab, her link to start trying to conceive shows, and it opens the trying-to-conceive form.
        details.finish();
        // Empties the queue so nextStarted below returns the action link's start rather than an
        // earlier one.
        shadowOf(app).clearNextStartedActivities();
        assertTrue(Host.waitForTimed(() -> main.findViewById(R.id.actionLink).isShown()));
        assertEquals("Start trying to conceive", ((TextView) main.findViewById(R.id.actionLink)).getText().toString());
        main.findViewById(R.id.actionLink).performClick();
        // The trying-to-conceive form is a SettingsActivity whose fragment arguments carry
        // ADD_RECORD_ENABLED_KEY set to true.
        assertTrue(nextStarted().getBundleExtra(SettingsActivity.FRAGMENT_ARGS_KEY).getBoolean(SettingsFragment4.ADD_RECORD_ENABLED_KEY));
    }

    @Test
    public void withTwinsHerHomesCommunityCardsDiscussionOpensIt() throws Exception {
        SettingsActivity details = pregnancyDetails();
        CompoundButton twins = details.findViewById(R.id.multipleBabiesSwitch);
        // The switch stays disabled until the details have loaded, so checking it earlier could be
        // ignored.
        assertTrue(Host.waitForTimed(twins::isEnabled));
        twins.setChecked(true);
        // The local child's parity becomes 2 once the twins switch is saved.
        assertTrue(Host.waitForTimed(() -> AccountProfile.loadChild(AccountUtil.getProfile(app)).parity == 2));
        // She opens the app again: her home has the twins group's Community card.
        details.finish();
        shadowOf(app).clearNextStartedActivities();
        // The same launcher Intent as in signIn; StartupActivity starts MainActivity, whose Intent
        // nextStarted returns.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        Robolectric.buildActivity(StartupActivity.class, launcher).setup();
        // The old main is finished before it is replaced, since @After only finishes the instance
        // held in the field.
        main.finish();
        main = Robolectric.buildActivity(MainActivity.class, nextStarted()).setup().get();
        assertTrue(Host.waitForTimed(() -> main.getCurrentFragment() instanceof PregnancySummaryFragment));
        RecyclerView home = ((PregnancySummaryFragment) main.getCurrentFragment()).recyclerView;
        // A one-element array carries the view found inside the lambda out of it, because a lambda
        // can only capture effectively final locals.
        View[] title = new View[1];
        assertTrue("no discussion on the Community card",
                Host.waitForTimed(() -> (title[0] = RecapBannerTest.find(home, "Two cribs or one?")) != null));
        View row = title[0];
        // Tapping the title text itself may not register as a row tap, so the click goes to the
        // nearest ancestor that accepts clicks.
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        // Cleared again so the next queued start can only come from this row's click.
        shadowOf(app).clearNextStartedActivities();
        row.performClick();
        // Reads the queue directly instead of through nextStarted, so a missing start fails the
        // message assertion below, which prints what was opened.
        Intent opened = shadowOf(app).getNextStartedActivity();
        // String.valueOf turns a null data string into "null", which fails endsWith instead of
        // throwing.
        assertTrue("the discussion's row opened " + opened,
                opened != null && String.valueOf(opened.getDataString()).endsWith("/forums/multiples-and-twins/topic/5012"));
    }

    @Test
    public void herHomesTrackerTilesOpenTheirPages() throws Exception {
        // Holder array for the tracker found inside the lambda, for the same capture reason as in
        // the twins test.
        PregnancyTrackerView[] tracker = new PregnancyTrackerView[1];
        // The content sync (the app's scheduled jobs) stores the baby sizes that the size tile shows.
        assertTrue("no tracker with its week", Host.waitForTimed(() -> {
            try {
                // The jobs run again at every check of the condition, with their output sent to a
                // null stream; a failing job is rethrown as an AssertionError and fails the test.
                Host.runJobs(app, new java.io.PrintStream(java.io.OutputStream.nullOutputStream()));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            // The tracker view alone is not enough: both its weekInfo and userProfile fields must
            // be set before its tiles are tapped.
            return (tracker[0] = main.findViewById(R.id.tracker_info)) != null && tracker[0].weekInfo != null
                    && tracker[0].userProfile != null;
        }));
        // Its tiles, as the view adds them: baby science, your body, your baby, size comparison (pages 4, 3, 2, 1).
        for (int tile = 0; tile < 4; tile++) {
            shadowOf(app).clearNextStartedActivities();
            // Tile index 0 to 3 maps to page type 4 − tile: tile 0 opens type 4, tile 3 opens type
            // 1.
            tracker[0].getChildAt(tile).performClick();
            Intent page = nextStarted();
            assertEquals(PregnancyWeekDetailsActivity.class.getName(), page.getComponent().getClassName());
            // The page's TransitionData is read with CommonUtils.getParcelableNested from the
            // extras under EXTRA_DATA.
            assertEquals(4 - tile, ((TransitionData) CommonUtils.getParcelableNested(page.getExtras(),
                    PregnancyWeekDetailsActivity.EXTRA_DATA, TransitionData.class)).type);
            shadowOf(main).receiveResult(page, Activity.RESULT_CANCELED, null); // she comes back from the page
        }
    }

    @Test
    public void herTrackerCardsBabyNameOpensHerBabysSettings() throws Exception {
        // The home fragment must be current before its recyclerView field is read.
        assertTrue(Host.waitForTimed(() -> main.getCurrentFragment() instanceof PregnancySummaryFragment));
        RecyclerView home = ((PregnancySummaryFragment) main.getCurrentFragment()).recyclerView;
        TextView[] size = new TextView[1];
        assertTrue("no baby size on her tracker card", Host.waitForTimed(() -> {
            try {
                Host.runJobs(app, new java.io.PrintStream(OutputStream.nullOutputStream())); // the content sync stores the sizes
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            // The size text is matched in full, and its view is cast to TextView so its spans can
            // be read.
            return (size[0] = (TextView) RecapBannerTest.find(home, "the size of a banana")) != null;
        }));
        Spanned text = (Spanned) size[0].getText();
        ClickableSpan name = text.getSpans(0, text.length(), ClickableSpan.class)[0]; // "Bean" of "Bean is the size of a banana"
        shadowOf(app).clearNextStartedActivities();
        // Calls the span's onClick directly with the text view, as a tap on the name would.
        name.onClick(size[0]);
        // Her baby's settings open in a SettingsActivity; the controller is kept so its lifecycle
        // can be ended below.
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, nextStarted()).setup();
        assertTrue(Host.waitForTimed(() -> settings.get().findViewById(R.id.reportBirthButton) != null)); // her baby's details
        // Takes the settings screen through pause, stop and destroy so it does not stay resumed
        // when the test ends.
        settings.pause().stop().destroy();
    }

    @Test
    public void inHerWeek31HerHomesReportBirthCardOpensTheBirthReport() throws Exception {
        // Her due date moves to nine weeks from now (week 31); the sync brings it to her home.
        String pregnancy = user().getJSONObject("Pregnancies").keys().next();
        // Nine weeks is 9 × 7 × 24 × 3600 × 1000 = 5,443,200,000 ms, again needing a long; 40 − 9
        // gives week 31. The PUT replaces the due date on the server only.
        assertEquals(200, send("PUT", "/userapi/user/" + userId + "/pregnancy/" + pregnancy, new JSONObject()
                .put("ExpectedDueDate", System.currentTimeMillis() + 9L * 7 * 24 * 3600 * 1000)).getResponseCode());
        // The sync through the app's content provider authority brings the new due date into the
        // app so the home can show the card.
        Host.sync(app, "com.zennezo.provider", System.out);
        RecyclerView home = ((PregnancySummaryFragment) main.getCurrentFragment()).recyclerView;
        View[] choose = new View[1];
        assertTrue("no report-birth card", Host.waitForTimed(() -> (choose[0] = RecapBannerTest.find(home, "Choose")) != null));
        // The second button is a sibling of "Choose", found through their shared parent.
        TextView other = ((View) choose[0].getParent()).findViewById(R.id.female_btn);
        assertEquals(app.getString(R.string.report_birth_card_defined_btn), other.getText().toString());
        // Each button opens the birth report, for a boy ("m") or a girl ("f").
        for (View button : new View[] {choose[0], other}) {
            shadowOf(app).clearNextStartedActivities();
            button.performClick();
            Intent opened = nextStarted();
            assertEquals(SettingsActivity.class.getName(), opened.getComponent().getClassName());
            android.os.Bundle args = opened.getBundleExtra(SettingsActivity.FRAGMENT_ARGS_KEY);
            assertTrue(args.getBoolean(ProfileSettingsFragment.REPORT_BIRTH_ENABLED_KEY));
            assertEquals("prompt", args.getString(ProfileSettingsFragment.TACTIC_INITIAL_PLACE_KEY));
            // Each button preselects a sex: the "Choose" button passes "m" and the other passes
            // "f".
            assertEquals(button == other ? "f" : "m", args.getString(ReportBirthFragment.PRESELECTED_GENDER_KEY));
        }
    }

    @Test
    public void sheTellsHerBabysSexOnHerPregnancy() throws Exception {
        Spinner sex = pregnancyDetails().findViewById(R.id.typeSpinner);
        // The spinner is disabled until the details load, so a selection made earlier could be
        // lost.
        assertTrue(Host.waitForTimed(sex::isEnabled));
        assertEquals("Don't know yet", sex.getSelectedItem().toString());
        sex.setSelection(1); // Girl
        // The local child stores the sex as "f", while the server record (checked next, after
        // bean's sync) says "Female".
        assertTrue(Host.waitForTimed(() -> "f".equals(AccountProfile.loadChild(AccountUtil.getProfile(app)).gender)));
        assertEquals("Female", bean().getString("Gender"));
    }

    @Test
    public void sheNamesHerBabyInTheBirthReport() throws Exception {
        SettingsActivity details = pregnancyDetails();
        details.findViewById(R.id.reportBirthButton).performClick();
        assertTrue(Host.waitForTimed(() -> details.findViewById(R.id.save_button) != null
                && details.findViewById(R.id.save_button).isEnabled()));
        // Tapping the name opens the BabyNameDialog, which dialog() finds by searching the
        // fragment tree.
        details.findViewById(R.id.name_view).performClick();
        // The name dialog says what it asks; its Save button (the dialog's answer) names the baby on the form.
        BabyNameDialog[] dialog = new BabyNameDialog[1];
        // A non-null nameInput shows that the dialog's views exist before text is typed into it.
        assertTrue(Host.waitForTimed(() -> (dialog[0] = dialog(details, BabyNameDialog.class)) != null && dialog[0].nameInput != null));
        assertEquals(app.getString(R.string.baby_name_dialog_title), dialog[0].titleView.getText().toString());
        // The dialog's Save button is the view held in its negativeButton field, so that is the
        // one clicked.
        assertEquals(app.getString(R.string.save), dialog[0].negativeButton.getText().toString());
        dialog[0].nameInput.setText("Pip");
        dialog[0].negativeButton.performClick();
        // The chosen name appears on the form's name view; nothing is asserted about the server
        // here.
        assertTrue(Host.waitForTimed(() -> "Pip".equals(((TextView) details.findViewById(R.id.name_view)).getText().toString())));
    }

    @Test
    public void sheReportsTheLoss() throws Exception {
        SettingsActivity details = pregnancyDetails();
        details.findViewById(R.id.reportLossButton).performClick();
        // lower_section appears once the loss form is shown.
        assertTrue(Host.waitForTimed(() -> details.findViewById(R.id.lower_section) != null));

        // Saving the loss form finishes the details screen and starts the next step, taken below
        // by nextStarted.
        details.findViewById(R.id.button).performClick();
        // The loss is stored, and the report goes on to its next step: the kind of loss.
        Intent next = nextStarted();
        assertTrue(details.isFinishing());
        // bean() syncs first, so the server record must already hold the loss.
        assertTrue(bean().getBoolean("IsLoss"));
        Activity step = Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
        // The step is ready once its group of loss kinds exists.
        assertTrue(Host.waitForTimed(() -> step.findViewById(R.id.reported_pregnancy_status_group) != null));
        assertTrue(step.findViewById(R.id.save).isShown());
        assertEquals("We will stop updates about this pregnancy.", ((TextView) step.findViewById(R.id.status_text)).getText().toString());
        // She tells what happened: the report ends, and her home opens in healing mode.
        ((RadioButton) step.findViewById(R.id.report_loss_type_miscarriage)).setChecked(true);
        // With a kind chosen, Save ends the report.
        step.findViewById(R.id.save).performClick();
        assertTrue(Host.waitForTimed(step::isFinishing));
        // The two starts are taken from the queue in the order they were made: the animation
        // screen, then MainActivity.
        assertEquals(AnimationStubActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The next sync keeps her healing record's time of loss.
        long timeOfLoss = AccountProfile.loadHealingMode(AccountUtil.getProfile(app)).timeOfLoss;
        // Compared against Long.MIN_VALUE to show that a time of loss was stored at all.
        assertNotEquals(Long.MIN_VALUE, timeOfLoss);
        Host.sync(app, "com.zennezo.provider", System.out);
        // The sync must not change the stored time: the same value is read after it.
        assertEquals(timeOfLoss, AccountProfile.loadHealingMode(AccountUtil.getProfile(app)).timeOfLoss);
    }

    @Test
    public void sheTurnsHealingModeOffFromHerLossRecord() throws Exception {
        SettingsActivity details = pregnancyDetails();
        details.findViewById(R.id.reportLossButton).performClick();
        assertTrue(Host.waitForTimed(() -> details.findViewById(R.id.lower_section) != null));
        details.findViewById(R.id.button).performClick();
        Activity step = Robolectric.buildActivity(SettingsActivity.class, nextStarted()).setup().get();
        // The step is ready once the switch for keeping a record exists.
        assertTrue(Host.waitForTimed(() -> step.findViewById(R.id.create_record_switch) != null));
        ((RadioButton) step.findViewById(R.id.report_loss_type_miscarriage)).setChecked(true);
        step.findViewById(R.id.create_record_switch).performClick(); // she keeps a record of her baby
        step.findViewById(R.id.save).performClick();
        assertTrue(Host.waitForTimed(step::isFinishing));
        // Cleared so the next start taken is the healing settings opened from the Me tab.
        shadowOf(app).clearNextStartedActivities();
        // The Me tab's loss record opens its healing settings; she turns healing mode off and confirms.
        main.findViewById(R.id.bb_menu_consent).performClick();
        assertTrue(Host.waitForTimed(() -> main.findViewById(R.id.stopPregnancy) != null
                && main.findViewById(R.id.stopPregnancy).isShown()));
        main.findViewById(R.id.stopPregnancy).performClick();
        // The loss record's healing settings open in another SettingsActivity.
        SettingsActivity record = Robolectric.buildActivity(SettingsActivity.class, nextStarted()).setup().get();
        assertTrue(Host.waitForTimed(() -> record.findViewById(R.id.disable_btn) != null
                && record.findViewById(R.id.disable_btn).isEnabled()));
        record.findViewById(R.id.disable_btn).performClick();
        BaseDialogFragment[] dialog = new BaseDialogFragment[1];
        // The confirmation is looked up among the settings screen's fragments until it and its
        // button exist.
        assertTrue(Host.waitForTimed(() -> (dialog[0] = confirmDialog(record)) != null && dialog[0].negativeButton != null));
        dialog[0].negativeButton.performClick(); // the right button: the dialog's answer
        // The local healing record turns inactive first; the sync below sends this to the server.
        assertTrue(Host.waitForTimed(() -> !AccountProfile.loadHealingMode(AccountUtil.getProfile(app)).healingActive));
        Host.sync(app, "com.zennezo.provider", System.out);
        JSONObject pregnancies = user().getJSONObject("Pregnancies");
        // The server stores healing mode off as DisableHealingContent true on her first pregnancy.
        assertTrue(pregnancies.getJSONObject(pregnancies.keys().next()).getBoolean("DisableHealingContent"));
    }

    @Test
    public void sheAddsAChildFromTheMeTab() throws Exception {
        // Opens the Me tab, where settingsText starts the add-child form.
        main.findViewById(R.id.bb_menu_consent).performClick();
        assertTrue(Host.waitForTimed(() -> main.findViewById(R.id.settingsText) != null
                && main.findViewById(R.id.settingsText).isShown()));
        main.findViewById(R.id.settingsText).performClick();
        SettingsActivity form = Robolectric.buildActivity(SettingsActivity.class, nextStarted()).setup().get();
        // button1 is enabled only once the form has loaded.
        assertTrue(Host.waitForTimed(() -> form.findViewById(R.id.button1) != null && form.findViewById(R.id.button1).isEnabled()));
        ((TextView) form.findViewById(R.id.baby_name)).setText("Pip");
        form.findViewById(R.id.button1).performClick();
        // Sync and read are repeated inside the condition; the check matches "Name":"Pip" anywhere
        // in the user's JSON text, whatever object holds it.
        assertTrue(Host.waitForTimed(() -> {
            try {
                Host.sync(app, "com.zennezo.provider", System.out);
                return user().toString().contains("\"Name\":\"Pip\"");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }));
    }

    @Test
    public void sheRenamesHerBabysMemory() throws Exception {
        SettingsActivity details = pregnancyDetails();
        details.findViewById(R.id.reportLossButton).performClick();
        assertTrue(Host.waitForTimed(() -> details.findViewById(R.id.lower_section) != null));
        details.findViewById(R.id.button).performClick();
        // Same loss report as in the healing test, up to the step that keeps a record.
        Activity step = Robolectric.buildActivity(SettingsActivity.class, nextStarted()).setup().get();
        assertTrue(Host.waitForTimed(() -> step.findViewById(R.id.create_record_switch) != null));
        ((RadioButton) step.findViewById(R.id.report_loss_type_miscarriage)).setChecked(true);
        step.findViewById(R.id.create_record_switch).performClick(); // she keeps a record of her baby
        step.findViewById(R.id.save).performClick();
        // Her baby's memory opens: its rows and its toolbar read what they are.
        SettingsActivity memory = Robolectric.buildActivity(SettingsActivity.class, nextStarted()).setup().get();
        // The memory screen is ready when its remove row exists and its name view is enabled.
        assertTrue(Host.waitForTimed(() -> memory.findViewById(R.id.remove_row) != null && memory.findViewById(R.id.name).isEnabled()));
        assertEquals(app.getString(R.string.loss_memory_title), memory.getSupportActionBar().getTitle().toString());
        assertEquals(app.getString(R.string.pick_new_date), ((TextView) memory.findViewById(R.id.date_picker)).getText().toString());
        assertEquals(app.getString(R.string.loss_memory_remove_row), ((TextView) memory.findViewById(R.id.remove_row)).getText().toString());
        // She names it in the name dialog and saves: the screen and the server keep the name.
        memory.findViewById(R.id.name).performClick();
        BabyNameDialog[] dialog = new BabyNameDialog[1];
        // The same dialog search as in the birth report, now on the memory screen.
        assertTrue(Host.waitForTimed(() -> (dialog[0] = dialog(memory, BabyNameDialog.class)) != null && dialog[0].nameInput != null));
        dialog[0].nameInput.setText("Little Sprout");
        dialog[0].negativeButton.performClick();
        // A sync may run while her name is saved; it does not undo it, and a later sync sends it.
        assertTrue(Host.waitForTimed(() -> {
            try {
                Host.sync(app, "com.zennezo.provider", System.out);
                JSONObject pregnancies = user().getJSONObject("Pregnancies");
                // optJSONObject gives null when Memories is absent, so the condition stays false
                // instead of throwing.
                JSONObject memories = pregnancies.getJSONObject(pregnancies.keys().next()).optJSONObject("Memories");
                return memories != null && memories.length() > 0
                        && "Little Sprout".equals(memories.getJSONObject(memories.keys().next()).optString("Name"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }));
        // The screen keeps the name as well as the server.
        assertTrue(Host.waitForTimed(() -> "Little Sprout".equals(((TextView) memory.findViewById(R.id.name)).getText().toString())));
        // Back on the Me tab, her memory's row opens it; Back, and from her home to the Me tab: it is still listed.
        memory.finish();
        shadowOf(app).clearNextStartedActivities();
        // The Me tab of main lists her memories; exactly one row is expected.
        ViewGroup list = main.findViewById(R.id.memoryList);
        assertTrue(Host.waitForTimed(() -> list.getChildCount() == 1));
        list.getChildAt(0).performClick();
        // The row opens the memory again in a new SettingsActivity, recognised by its remove row.
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class, nextStarted()).setup().get();
        assertTrue(Host.waitForTimed(() -> again.findViewById(R.id.remove_row) != null));
        again.finish();
        main.findViewById(R.id.bb_menu_home).performClick();
        // Switching to the home tab takes the memory list out of the view hierarchy.
        assertTrue(Host.waitForTimed(() -> main.findViewById(R.id.memoryList) == null));
        main.findViewById(R.id.bb_menu_consent).performClick();
        // Back on the Me tab, the list is rebuilt with one row whose text1 reads "Little Sprout".
        assertTrue(Host.waitForTimed(() -> main.findViewById(R.id.memoryList) != null
                && ((ViewGroup) main.findViewById(R.id.memoryList)).getChildCount() == 1 && "Little Sprout".equals(((TextView)
                ((ViewGroup) main.findViewById(R.id.memoryList)).getChildAt(0).findViewById(android.R.id.text1)).getText().toString())));
    }

    /** The dialog that the loss record's healing settings show, or null before it shows. */
    private static BaseDialogFragment confirmDialog(SettingsActivity record) {
        // Returns the first BaseDialogFragment that dialog() finds, of any subclass.
        return dialog(record, BaseDialogFragment.class);
    }

    /** The dialog of this kind that a page of the settings screen shows, or null before it shows. */
    private static <T> T dialog(SettingsActivity record, Class<T> kind) {
        // Searches three levels, the activity's fragments, their child fragments and those
        // fragments' children, and returns the first fragment of the given kind; a dialog at any
        // other depth is not found, and null means none.
        for (androidx.fragment.app.Fragment host : record.getSupportFragmentManager().getFragments()) {
            for (androidx.fragment.app.Fragment page : host.getChildFragmentManager().getFragments()) {
                for (androidx.fragment.app.Fragment dialog : page.getChildFragmentManager().getFragments()) {
                    // isInstance also matches subclasses of the given kind.
                    if (kind.isInstance(dialog)) {
                        return kind.cast(dialog);
                    }
                }
            }
        }
        return null;
    }

    @Test
    public void sheChoosesHerBabysSkinTone() throws Exception {
        // A deep link to the week's baby page, sent to DeepPregnancyWeekDetailsActivity, which
        // starts PregnancyWeekDetailsActivity; that start is taken with nextStarted and built.
        Intent link = new Intent(IntentActions.ACTION_DEEP_LINK,
                Uri.parse("wte-app://www.zennezo.com/http/www.zennezo.com/week-by-week/baby"))
                .setClass(app, DeepPregnancyWeekDetailsActivity.class);
        Robolectric.buildActivity(DeepPregnancyWeekDetailsActivity.class, link).setup();
        FragmentActivity week = Robolectric.buildActivity(PregnancyWeekDetailsActivity.class, nextStarted()).setup().get();
        // The article page is the fragment the week screen adds under its FRAGMENT_TAG.
        NativeArticleFragment2 page = (NativeArticleFragment2) week.getSupportFragmentManager()
                .findFragmentByTag(PregnancyWeekDetailsActivity.FRAGMENT_TAG);
        assertTrue(Host.waitForTimed(() -> page.adTargeting != null)); // the tones have loaded

        // Tapping the week's image opens the skin tone picker as a child of the page.
        week.findViewById(R.id.week_image_view).performClick();
        Host.idle(200);
        SkinToneDialogFragment picker = (SkinToneDialogFragment) page.getChildFragmentManager().findFragmentByTag("V7.W");
        assertNotNull("no skin tone picker", picker);
        // The picker's views are reached through its dialog window's decor view.
        View sheet = picker.getDialog().getWindow().getDecorView();
        RecyclerView tones = sheet.findViewById(R.id.grid);
        // A RecyclerView creates its child views only in layout, so it is measured and laid out at
        // 1080 × 1920 before a tone is taken with getChildAt.
        tones.measure(0, 0);
        tones.layout(0, 0, 1080, 1920);
        // Index 2 is the third tone, which is stored as "tone3".
        tones.getChildAt(2).performClick();
        sheet.findViewById(R.id.button_save).performClick();

        assertTrue(Host.waitForTimed(() -> "tone3".equals(AccountUtil.getProfile(app).getFetTone())));
        // After saving, the picker is no longer among the page's child fragments.
        assertTrue(Host.waitForTimed(() -> page.getChildFragmentManager().findFragmentByTag("V7.W") == null));

        // She opens the picker again and taps Save without tapping a tone: her tone stays.
        week.findViewById(R.id.week_image_view).performClick();
        Host.idle(200);
        SkinToneDialogFragment again = (SkinToneDialogFragment) page.getChildFragmentManager().findFragmentByTag("V7.W");
        assertNotNull("no skin tone picker", again);
        // Save is pressed without choosing a tone.
        again.getDialog().getWindow().getDecorView().findViewById(R.id.button_save).performClick();
        Host.idle(500);
        // Idles so that any save that Save could trigger has run before the tone is read.
        Host.idleFor(2000);
        // The tone chosen before stays "tone3".
        assertEquals("tone3", AccountUtil.getProfile(app).getFetTone());
    }

    @Test
    public void sheVerifiesHerEmailFromCompleteProfile() throws Exception {
        main.findViewById(R.id.bb_menu_consent).performClick();
        // The Me tab shows the complete-profile button once it has loaded.
        assertTrue(Host.waitForTimed(() -> main.findViewById(R.id.complete_profile_action_button) != null
                && main.findViewById(R.id.complete_profile_action_button).isShown()));
        main.findViewById(R.id.complete_profile_action_button).performClick();
        Activity steps = Robolectric.buildActivity(CompleteProfileStepsActivity.class, nextStarted()).setup().get();
        RecyclerView list = steps.findViewById(android.R.id.list);
        View[] verify = new View[1];
        // row() lays out the list and finds the step whose title is the verify-email string.
        assertTrue(Host.waitForTimed(() -> (verify[0] = row(list, app.getString(R.string.complete_profile_step_verify_email))) != null));
        // row() lays the list out 1080 wide, so a row wider than 540 fills more than half of it.
        assertTrue(list.getChildAt(0).getWidth() > 540); // the list spans the screen

        verify[0].performClick();
        // The scheduled jobs run here, so the mail request reaches the server before store.json is
        // read.
        Host.runJobs(app, System.out);
        // The subject is searched in mailed(), which rereads store.json at each check.
        assertTrue(Host.waitForTimed(() -> mailed().contains("Verify your e-mail address")));
    }

    @Test
    public void sheAddsHerBirthdayFromCompleteProfile() throws Exception {
        main.findViewById(R.id.bb_menu_consent).performClick();
        assertTrue(Host.waitForTimed(() -> main.findViewById(R.id.complete_profile_action_button) != null
                && main.findViewById(R.id.complete_profile_action_button).isShown()));
        main.findViewById(R.id.complete_profile_action_button).performClick();
        Activity steps = Robolectric.buildActivity(CompleteProfileStepsActivity.class, nextStarted()).setup().get();
        RecyclerView list = steps.findViewById(android.R.id.list);
        View[] birthday = new View[1];
        assertTrue(Host.waitForTimed(() -> (birthday[0] = row(list, app.getString(R.string.complete_profile_steps_title_userbirthday))) != null));
        birthday[0].performClick();
        // The birthday row starts UserBirthdayCaptureActivity, which shows the date picker as a
        // dialog fragment.
        FragmentActivity capture = Robolectric.buildActivity(UserBirthdayCaptureActivity.class, nextStarted()).setup().get();
        Host.idle(200);
        // The picker opens on its default, 28 years ago; she confirms it.
        android.app.Dialog picker = ((androidx.fragment.app.DialogFragment) capture.getSupportFragmentManager()
                .findFragmentByTag("V7.g0")).getDialog();
        // The picker's confirm button accepts the default date unchanged.
        picker.findViewById(com.google.android.material.R.id.confirm_button).performClick();
        assertTrue(Host.waitForTimed(capture::isFinishing));
        Host.sync(app, "com.zennezo.provider", System.out);
        java.util.Calendar born = java.util.Calendar.getInstance();
        born.setTimeInMillis(user().getJSONObject("UserProfile").getLong("BirthDate"));
        // Only the calendar year is compared: the current year minus 28.
        assertEquals(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 28, born.get(java.util.Calendar.YEAR));
    }

    @Test
    public void sheChangesHerBirthdayFromHerProfile() throws Exception {
        main.findViewById(R.id.bb_menu_consent).performClick();
        assertTrue(Host.waitForTimed(() -> main.findViewById(R.id.edit_button) != null && main.findViewById(R.id.edit_button).isShown()));
        main.findViewById(R.id.edit_button).performClick();
        Activity profile = Robolectric.buildActivity(SettingsPersonalizeExperienceActivity.class, nextStarted()).setup().get();
        assertTrue(Host.waitForTimed(() -> profile.findViewById(R.id.profile_birthday) != null));
        profile.findViewById(R.id.profile_birthday).performClick();
        Host.idle(200);
        // The picker's header offers to clear the date; she types hers instead and confirms.
        android.app.Dialog picker = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.clear_date), ((TextView) picker.findViewById(
                com.google.android.material.R.id.mtrl_picker_header_selection_text)).getText().toString());
        // The header toggle switches the picker to text entry, where the date is typed as
        // month/day/year.
        picker.findViewById(com.google.android.material.R.id.mtrl_picker_header_toggle).performClick();
        Host.idle(100);
        ((com.google.android.material.textfield.TextInputLayout) picker.findViewById(
                com.google.android.material.R.id.mtrl_picker_text_input_date)).getEditText().setText("03/14/1994");
        picker.findViewById(com.google.android.material.R.id.confirm_button).performClick();
        // The typed 03/14/1994 shows on her profile as "March 14, 1994".
        assertTrue(Host.waitForTimed(() -> "March 14, 1994".equals(((TextView) profile.findViewById(R.id.birthday)).getText().toString())));
        Host.sync(app, "com.zennezo.provider", System.out);
        java.util.Calendar born = java.util.Calendar.getInstance();
        born.setTimeInMillis(user().getJSONObject("UserProfile").getLong("BirthDate"));
        assertEquals(1994, born.get(java.util.Calendar.YEAR));
        // Calendar months count from zero, so the constant MARCH is compared instead of the number
        // 3.
        assertEquals(java.util.Calendar.MARCH, born.get(java.util.Calendar.MONTH));
    }

    /** The shown row of the list whose title is the given text, or null. */
    private static View row(RecyclerView list, String title) {
        // Width is exactly 1080 and height uses spec 0, which is unspecified mode; the layout then
        // gives the list its children.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0);
        list.layout(0, 0, 1080, 1920);
        // Only the rows laid out within the 1920-pixel height are searched, so a row further down
        // returns null.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(android.R.id.text1);
            if (text != null && title.equals(text.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The subjects of the mails that the server has sent her. */
    private String mailed() {
        try {
            // The mail store is read straight from the server's file in the temporary folder, not
            // over HTTP.
            JSONObject store = new JSONObject(new String(java.nio.file.Files.readAllBytes(
                    new java.io.File(tmp.getRoot(), "store.json").toPath()), StandardCharsets.UTF_8));
            StringBuilder subjects = new StringBuilder();
            org.json.JSONArray mail = store.optJSONArray("mail");
            // Without a mail array the loop does not run and the result is empty; only mails
            // addressed to her account's e-mail are kept, one subject per line.
            for (int i = 0; mail != null && i < mail.length(); i++) {
                if ("mia@example.com".equals(mail.getJSONObject(i).getString("To"))) {
                    subjects.append(mail.getJSONObject(i).getString("Subject")).append('\n');
                }
            }
            return subjects.toString();
        } catch (Exception e) {
            // File and JSON errors become AssertionError, so the lambdas calling this need no
            // checked exceptions.
            throw new AssertionError(e);
        }
    }

    /** She signs in, passes the hard-stop consent that her pregnancy asks for and reaches her home. */
    private void signIn() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.login_text_email)).setText("mia@example.com");
        ((TextView) login.findViewById(R.id.login_text_password)).setText("secret123");
        login.findViewById(R.id.sign_in_button).performClick();
        // A successful sign-in finishes the login screen.
        assertTrue(Host.waitForTimed(login::isFinishing));
        // Earlier starts from the login are dropped so nextStarted returns the startup screen's
        // request for consent.
        shadowOf(app).clearNextStartedActivities();

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        StartupActivity start = Robolectric.buildActivity(StartupActivity.class, launcher).setup().get();
        Intent ask = nextStarted();
        Activity consent = Robolectric.buildActivity(HardStopConsentActivity.class, ask).setup().get();
        Button accept = consent.findViewById(R.id.hard_stop_primary_button);
        assertTrue(Host.waitForTimed(() -> accept.isEnabled() && accept.length() > 0)); // once the form has loaded
        accept.performClick();
        assertTrue(Host.waitForTimed(consent::isFinishing));
        // The consent screen's result code and Intent are delivered back to the startup screen,
        // which then starts MainActivity.
        shadowOf(start).receiveResult(ask, shadowOf(consent).getResultCode(), shadowOf(consent).getResultIntent());
        // The MainActivity built here is kept in main for the tests and for stopBackend.
        main = Robolectric.buildActivity(MainActivity.class, nextStarted()).setup().get();
        Host.idle(500);
    }

    /** The Me tab lists her pregnancy; its row opens the pregnancy's details. */
    SettingsActivity pregnancyDetails() throws Exception {
        main.findViewById(R.id.bb_menu_consent).performClick();
        // The Me tab's list of children must have at least one row before the first row is read.
        assertTrue(Host.waitForTimed(() -> main.findViewById(R.id.childrenList) != null
                && ((ViewGroup) main.findViewById(R.id.childrenList)).getChildCount() > 0));
        View row = ((ViewGroup) main.findViewById(R.id.childrenList)).getChildAt(0);
        // Her baby's row gives the due date, as a date alone (the baby is not born).
        assertEquals(new java.text.SimpleDateFormat("MMMM d, yyyy", java.util.Locale.getDefault())
                        .format(AccountProfile.loadChild(AccountUtil.getProfile(app)).birthday),
                ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
        row.performClick();
        // The row starts a SettingsActivity; the details are ready once the report-birth button
        // exists.
        SettingsActivity details = Robolectric.buildActivity(SettingsActivity.class, nextStarted()).setup().get();
        assertTrue(Host.waitForTimed(() -> details.findViewById(R.id.reportBirthButton) != null));
        return details;
    }

    @Test
    public void sheOpensHelpAndTheAgreementSharesTheAppAndChoosesTheNightAppearance() throws Exception {
        main.findViewById(R.id.bb_menu_consent).performClick();
        assertTrue(Host.waitForTimed(() -> main.findViewById(R.id.themeSelector) != null
                && main.findViewById(R.id.faq_button) != null && main.findViewById(R.id.faq_button).isShown()));
        // The help and legal rows, under the labels their pages have, open those pages in the browser.
        assertEquals(app.getString(R.string.label_faq), ((TextView) main.findViewById(R.id.faq_button)).getText().toString());
        // opened() clicks the row and returns the URL inside the browser chooser.
        assertEquals(app.getString(R.string.settings_url_faq), opened(R.id.faq_button));
        assertEquals(app.getString(R.string.label_user_agreement),
                ((TextView) main.findViewById(R.id.agreement_button)).getText().toString());
        assertEquals(app.getString(R.string.settings_url_agreement), opened(R.id.agreement_button));
        // Share the app: the share sheet carries the app's invitation.
        Host.shareSheet(app);
        main.findViewById(R.id.share_button).performClick();
        // The share sheet's start carries the real share Intent in its EXTRA_INTENT extra.
        Intent shared = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("I follow my pregnancy week by week with this app.", shared.getStringExtra(Intent.EXTRA_TEXT));
        // Night: applied at once, and kept for the app's next start.
        try {
            main.findViewById(R.id.optionNight).performClick();
            assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
            // The choice is stored under system_appearance; the default -1 tells a missing value
            // apart from any mode.
            assertEquals(AppCompatDelegate.MODE_NIGHT_YES, PreferencesAccess.getPreferences(app).getInt("system_appearance", -1));
        } finally {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        }
    }

    @Test
    public void sheChoosesMetricUnits() throws Exception {
        main.findViewById(R.id.bb_menu_consent).performClick();
        assertTrue(Host.waitForTimed(() -> main.findViewById(R.id.settingsMeasurementSystemSelector) != null
                && main.findViewById(R.id.settingsMeasurementSystemSelector).isEnabled()));
        Spinner units = main.findViewById(R.id.settingsMeasurementSystemSelector);
        // "i" is also the default passed, so this holds whether the value is "i" or missing.
        assertEquals("i", AccountUtil.getProfile(app).getString("m_msys", "i"));
        units.setSelection(1); // Metric (kg, g, cm)
        // The metric choice is stored as "m" under m_msys.
        assertTrue(Host.waitForTimed(() -> "m".equals(AccountUtil.getProfile(app).getString("m_msys", null))));
    }

    @Test
    public void aTapOnTheBabyTrackerRowTurnsItOff() throws Exception {
        // The remote config value is set before the Me tab opens.
        com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().setRemoteValues(java.util.Map.of(
                com.zennezo.abtest.FirebaseABProvider.RC_KEY_COMMUNITY_PREVIEW_LINKS_ENABLED, "true"));
        main.findViewById(R.id.bb_menu_consent).performClick();
        assertTrue(Host.waitForTimed(() -> main.findViewById(R.id.settingsBtdSectionSwitch) != null
                && main.findViewById(R.id.settingsBtdSectionSwitch).isShown()
                && main.findViewById(R.id.settingsBtdSectionSwitch).isEnabled()));
        // The tap goes to the toggle row rather than to the switch whose state was awaited.
        main.findViewById(R.id.settingsBtdSectionToggle).performClick();
        // btd_enabled defaults to true, so a missing value counts as on and the condition waits
        // until false is stored.
        assertTrue(Host.waitForTimed(() -> !AccountUtil.getProfile(app).getBoolean(AccountUtil.getProfile(app).account, "btd_enabled", true)));
    }

    @Test
    public void sheIsWelcomedBackAfterSixWeeksAway() throws Exception {
        // The app noted her launches: the one before this was 43 days ago. She opens the app again.
        long now = System.currentTimeMillis();
        // 43 days is 43 × 24 × 3600 × 1000 = 3,715,200,000 ms, more than the 42 days of six weeks;
        // commit writes synchronously before the launch below.
        PreferencesAccess.getPreferences(app).edit().putLong("al_prev_timestamp", now - 43L * 24 * 3600 * 1000)
                .putLong("al_timestamp", now).commit();
        shadowOf(app).clearNextStartedActivities();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        Robolectric.buildActivity(StartupActivity.class, launcher).setup();
        main.finish();
        main = Robolectric.buildActivity(MainActivity.class, nextStarted()).setup().get();
        // The welcome-back screen is started after the new MainActivity, so it is the next Intent
        // in the queue.
        Intent prompt = nextStarted();
        assertEquals(WelcomeBackActivity.class.getName(), prompt.getComponent().getClassName());
        Activity welcome = Robolectric.buildActivity(WelcomeBackActivity.class, prompt).setup().get();
        assertTrue(welcome.findViewById(R.id.explore_content_btn).isShown());
        assertFalse(welcome.findViewById(R.id.teenager_btn).isShown()); // for a due date more than 42 weeks past
        // Exploring takes her to the main screen's page 7, as the screen's own reader of the page reads it.
        welcome.findViewById(R.id.explore_content_btn).performClick();
        assertTrue(welcome.isFinishing());
        Intent explore = nextStarted();
        assertEquals(MainActivity.class.getName(), explore.getComponent().getClassName());
        // The main screen's parseOpenPage reads the Intent's extras and gives page 7.
        assertEquals(7, main.parseOpenPage(explore.getExtras(), true));
    }

    /** The web page that a settings row opens (through the system's chooser of browsers). */
    private String opened(int row) {
        main.findViewById(row).performClick();
        // A settings row does not start the browser itself but a chooser, whose action is checked.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The page's URL is the data string of the Intent wrapped in the chooser.
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString();
    }

    /** Her baby on the server. */
    private JSONObject bean() {
        try {
            // A sync comes first, so the server holds what the app has changed; then the first
            // child of the first pregnancy is returned.
            Host.sync(app, "com.zennezo.provider", System.out);
            JSONObject pregnancy = user().getJSONObject("Pregnancies");
            JSONObject children = pregnancy.getJSONObject(pregnancy.keys().next()).getJSONObject("Children");
            return children.getJSONObject(children.keys().next());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Her user on the server. */
    private JSONObject user() throws Exception {
        // A GET of her user record with the saved token; getInputStream throws an IOException if
        // the server answers with an error status.
        HttpURLConnection get = (HttpURLConnection) new URL("http://127.0.0.1:" + BackendServer.PORT
                + "/userapi/user/" + userId).openConnection();
        get.setRequestProperty("x-wte-auth", token);
        return new JSONObject(new String(get.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    Intent nextStarted() throws InterruptedException {
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the Intent it returns, so each call takes the next start;
        // a failed wait fails with "no screen was started".
        assertTrue("no screen was started", Host.waitForTimed(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null));
        return started[0];
    }

    private HttpURLConnection post(String path, JSONObject body) throws Exception {
        // Posts the body through send, adding the token once it is set.
        return send("POST", path, body);
    }

    private HttpURLConnection send(String method, String path, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + BackendServer.PORT + path).openConnection();
        c.setRequestMethod(method);
        // setDoOutput lets the JSON body be written; the Content-Type header marks it as JSON.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        if (token != null) {
            c.setRequestProperty("x-wte-auth", token);
        }
        // The try block closes the stream after the body is written; the response is read only
        // when the caller asks for its code, a header or its body.
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Returns the connection unread, so callers choose what to check on the response.
        return c;
    }
}
