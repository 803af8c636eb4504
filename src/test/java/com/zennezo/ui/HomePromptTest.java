package com.zennezo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Button;

import androidx.preference.PreferenceManager;

import com.qualalia.view.R;
import com.zennezo.consent.hardstop.HardStopConsentActivity;
import com.zennezo.notification.WeeklyNotificationTest;
import com.zennezo.ui.fragment.SettingsFragment;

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
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import app.account.AccountUtil;
import app.dialog2.BaseDialogFragment;
import app.tasks.YddemPrompt;

import backend.BackendServer;
import host.Host;

/**
 * The main screen's prompts (PromptLoader, MainActivityHandler): the one that a new user in her last weeks sees at her
 * first visit, the rating banner after a week of use, the due date's and the overdue pregnancy's questions, the
 * request for exact alarms, the local mode prompt and the notifications opt-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HomePromptTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startBackend() throws Exception {
        BackendServer.start(tmp.getRoot());
        Host.connect(app);
    }

    @After
    public void stopBackend() {
        com.zennezo.consent.hardstop.HardStopConsentActivityTest.signOut();
        BackendServer.stopRunning();
    }

    @Test
    public void herLateWeeksPromptShowsOnTheMainScreen() throws Exception {
        // a pregnant user in her week 35 (due in 5 weeks) signs up
        com.zennezo.recap.RecapBannerTest.signUpPregnantDueIn(5 * 7);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, startMain()).setup();
        MainActivity main = controller.get();
        // a moment after the main screen shows, the prompt of her last weeks comes up over it, marked as an ad
        assertTrue("no prompt", Host.waitForTimed(() -> main.bottomBar != null && main.bottomBar.isShown()));
        assertTrue(Host.shows(main.bottomBar.getView(), app.getString(R.string.ad_label)));
        // and it counts as shown, so that it waits its interval before the next time
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).contains("bmem_prompt_last_shown_date"));
        controller.pause().stop().destroy();
    }

    @Test
    public void afterAWeekOfUseSheIsAskedToRateTheApp() throws Exception {
        // she first opened the app eight days ago and four times since, saw her late weeks' prompt today and turned the PS prompt off;
        // now she opens it again (a launch) and signs up
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("ir_app_launches", 4)
                .putLong("ir_last_tracked_date", System.currentTimeMillis() - 8L * 24 * 3600 * 1000)
                .putLong("bmem_prompt_last_shown_date", System.currentTimeMillis()).putBoolean("ps_prompt_enabled", false).apply();
        com.zennezo.recap.RecapBannerTest.signUpPregnantDueIn(5 * 7);
        // at her first visit she makes her privacy choices
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class, startMain()).setup();
        assertTrue(Host.waitForTimed(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        first.pause().stop().destroy();
        // at the next, a moment after the main screen shows, a banner asks her how she likes the app
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, startMain()).setup();
        MainActivity main = controller.get();
        assertTrue("no rating banner", Host.waitForTimed(() -> main.consentManager != null && main.consentManager.i != null
                && ((CustomSnackbar) main.consentManager.i).isShown()));
        android.view.View banner = ((CustomSnackbar) main.consentManager.i).getView();
        assertTrue(Host.shows(banner, app.getString(R.string.intelligent_review_pregnancy)));
        // she loves it: the banner asks her to rate the app in the store
        banner.findViewById(android.R.id.button2).performClick();
        android.view.View next = ((CustomSnackbar) main.consentManager.i).getView();
        assertTrue(Host.waitForTimed(() -> next.isShown() && Host.shows(next, app.getString(R.string.intelligent_rating))));
        controller.pause().stop().destroy();
    }

    @Test
    public void onHerDueDateSheIsAskedWhetherHerBabyHasArrived() throws Exception {
        // Mia's pregnancy, on the server, is due today (the phone's clock shows today's date); she signs in
        android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        WeeklyNotificationTest.pregnantUser(280 + (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 8 ? 0 : 1));
        WeeklyNotificationTest.signIn(app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, startMain()).setup().get();
        BaseDialogFragment prompt = prompt(main, MainActivity.BABY_MODE_DUE_DATE_TAG);
        assertTrue(Host.shows(prompt.requireView(), app.getString(R.string.dialog_your_due_date_title)));
        assertEquals(app.getString(R.string.dialog_your_due_date_report_birth), prompt.negativeButton.getText().toString());
        // not now: the question doesn't come back for this due date, and no other screen opens
        assertEquals(app.getString(R.string.dialog_your_due_date_not_now), prompt.positiveButton.getText().toString());
        shadowOf(app).clearNextStartedActivities();
        prompt.positiveButton.performClick();
        assertEquals(AccountUtil.getProfile(app).getDueDate(),
                PreferenceManager.getDefaultSharedPreferences(app).getLong(YddemPrompt.KEY_LAST_SHOWN_DUE_DATE, 0));
        Host.idle(500);
        assertNull(shadowOf(app).getNextStartedActivity());
        main.finish();
    }

    @Test
    public void onHerDueDateReportBirthOpensTheBirthReport() throws Exception {
        // Mia, whose pregnancy is due today, signs in with her username's account; the due date's prompt shows
        android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        WeeklyNotificationTest.pregnantMember(280 + (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 8 ? 0 : 1));
        WeeklyNotificationTest.signIn(app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, startMain()).setup().get();
        BaseDialogFragment prompt = prompt(main, MainActivity.BABY_MODE_DUE_DATE_TAG);
        // Report birth: the form that reports her baby's birth opens
        shadowOf(app).clearNextStartedActivities();
        prompt.negativeButton.performClick();
        Intent[] opened = new Intent[1];
        assertTrue(Host.waitForTimed(() -> (opened[0] = shadowOf(app).getNextStartedActivity()) != null));
        assertEquals(SettingsActivity.class.getName(), opened[0].getComponent().getClassName());
        Activity form = Robolectric.buildActivity(SettingsActivity.class, opened[0]).setup().get();
        assertTrue(Host.waitForTimed(() -> form.findViewById(R.id.save_button) != null && form.findViewById(R.id.save_button).isEnabled()));
        assertTrue(Host.shows(form.findViewById(android.R.id.content), app.getString(R.string.report_a_birth_action_message)));
        form.finish();
        main.finish();
    }

    @Test
    public void atAMilestoneWeekTheHomeOpensHerWeeksRecap() throws Exception {
        // a pregnant user in her week 28, whose week's recap is out, signs up
        MainActivity main = secondVisitAtAMilestoneWeek(80);
        Intent[] opened = new Intent[1];
        assertTrue(Host.waitForTimed(() -> (opened[0] = shadowOf(app).getNextStartedActivity()) != null));
        assertEquals(com.zennezo.recap.PregnancyRecap2Activity.class.getName(),
                app.getPackageManager().resolveActivity(opened[0], 0).activityInfo.name);
        main.finish();
    }

    @Test
    public void atAMilestoneWeekWithNoRecapTheHomeStays() throws Exception {
        // week 9 has no recap cards: the server answers CONTENT_NOT_AVAILABLE, and no recap opens
        MainActivity main = secondVisitAtAMilestoneWeek(215);
        assertTrue(recap.RecapUtils.INSTANCE.getRecapPrefs(app).getAll().containsValue(false));
        Host.idleFor(5000);
        assertNull(shadowOf(app).getNextStartedActivity());
        main.finish();
    }

    /** Her home's second visit, signed up due in the given days with the recap on; the PS prompt is off. */
    private MainActivity secondVisitAtAMilestoneWeek(int dueInDays) throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("ps_prompt_enabled", false).apply();
        com.zennezo.recap.RecapBannerTest.signUpPregnantDueIn(dueInDays);
        com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().setRemoteValues(
                java.util.Map.of(com.zennezo.abtest.FirebaseABProvider.RC_KEY_SHOW_RECAP, true));
        // at her first visit she makes her privacy choices, and the home learns that the recap is out
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class, startMain()).setup();
        assertTrue(Host.waitForTimed(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idleFor(3000);
        first.pause().stop().destroy();
        // then her home opens again
        MainActivity main = Robolectric.buildActivity(MainActivity.class, startMain()).setup().get();
        shadowOf(app).clearNextStartedActivities();
        return main;
    }

    @Test
    public void twoWeeksPastHerDueDateSheIsAskedToReportTheBirth() throws Exception {
        // Mia's pregnancy, on the server, is in its week 42; she signs in
        WeeklyNotificationTest.pregnantUser(300);
        WeeklyNotificationTest.signIn(app);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, startMain()).setup();
        MainActivity main = controller.get();
        BaseDialogFragment prompt = prompt(main, MainActivity.BABY_MODE_HARD_STOP_TAG);
        assertTrue(Host.shows(prompt.requireView(), app.getString(R.string.dialog_hard_stop_msg_title)));
        assertEquals(app.getString(R.string.dialog_hard_stop_msg_report_birth), prompt.negativeButton.getText().toString());
        // settings: the main screen, the one open (it runs as a single task), turns to her settings (the Me tab)
        assertEquals(app.getString(R.string.dialog_hard_stop_msg_settings), prompt.positiveButton.getText().toString());
        shadowOf(app).clearNextStartedActivities();
        prompt.positiveButton.performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, app.getPackageManager().resolveActivity(page, 0).activityInfo.launchMode);
        controller.pause().newIntent(page).resume();
        assertTrue(Host.waitForTimed(() -> main.getCurrentFragment() instanceof SettingsFragment));
        controller.pause().stop().destroy();
    }

    @Test
    public void withoutExactAlarmsSheIsAskedOnceToAllowThem() throws Exception {
        // the phone doesn't let the app set exact alarms (its setting is off); Mia signs in
        org.robolectric.shadows.ShadowAlarmManager.setCanScheduleExactAlarms(false);
        WeeklyNotificationTest.pregnantUser(140);
        WeeklyNotificationTest.signIn(app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, startMain()).setup().get();
        BaseDialogFragment prompt = prompt(main, MainActivity.EXACT_ALARM_DIALOG_TAG);
        assertTrue(Host.shows(prompt.requireView(), app.getString(R.string.dialog_exact_alarm_title)));
        assertTrue("no Cancel", Host.shows(prompt.requireView(), "Cancel"));
        // the prompt's action opens the phone's page for the app's alarms
        Intent request = settingsPage(new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, Uri.parse("package:" + app.getPackageName())));
        prompt.negativeButton.performClick();
        assertEquals(request.toUri(0), shadowOf(main).getNextStartedActivity().toUri(0));
        main.finish();
        // the next time she opens the app it doesn't ask again
        MainActivity next = Robolectric.buildActivity(MainActivity.class, startMain()).setup().get();
        Host.idleFor(3000);
        assertNull(next.getSupportFragmentManager().findFragmentByTag(MainActivity.EXACT_ALARM_DIALOG_TAG));
        next.finish();
    }

    @Test
    public void withNotificationsOffSheIsAskedToTurnThemOn() throws Exception {
        // the phone has the app's notifications off, and the PS prompt is off; Mia signs in
        shadowOf(app.getSystemService(android.app.NotificationManager.class)).setNotificationsEnabled(false);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("ps_prompt_enabled", false).apply();
        WeeklyNotificationTest.pregnantUser(140);
        WeeklyNotificationTest.signIn(app);
        // at her first visit she makes her privacy choices
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class, startMain()).setup();
        assertTrue(Host.waitForTimed(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        first.pause().stop().destroy();
        // at the next, she is asked to turn them on
        MainActivity main = Robolectric.buildActivity(MainActivity.class, startMain()).setup().get();
        BaseDialogFragment prompt = prompt(main, MainActivity.TIMELY_UPDATES_NOTIFICATION_EXTRA);
        assertTrue(Host.shows(prompt.requireView(), app.getString(R.string.timely_updates_dialog_msg)));
        // turn on: the phone's notification settings for the app open
        Intent settings = settingsPage(new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS));
        assertEquals(app.getString(R.string.timely_updates_turn_on), prompt.negativeButton.getText().toString());
        prompt.negativeButton.performClick();
        assertEquals(settings.getAction(), shadowOf(main).getNextStartedActivity().getAction());
        main.finish();
    }

    /** The phone's settings page that answers the intent (another program); the screens started so far are cleared. */
    private Intent settingsPage(Intent intent) {
        ResolveInfo page = new ResolveInfo();
        page.activityInfo = new ActivityInfo();
        page.activityInfo.packageName = "com.android.settings";
        page.activityInfo.name = "com.android.settings.SubSettings";
        page.activityInfo.exported = true;
        page.activityInfo.applicationInfo = new ApplicationInfo();
        page.activityInfo.applicationInfo.packageName = "com.android.settings";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, page);
        shadowOf(app).clearNextStartedActivities();
        return intent;
    }

    @Test
    public void onANewDayTheHomeShowsHerWeekAgain() throws Exception {
        // a member in her week 8 looks ahead at week 9 on the home, then leaves the app
        com.zennezo.recap.RecapBannerTest.signUpPregnantDueIn(32 * 7 - 3);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, startMain()).setup();
        MainActivity main = controller.get();
        android.view.View screen = main.getWindow().getDecorView();
        assertTrue(Host.waitForTimed(() -> Host.shows(screen, "8 weeks")));
        main.findViewById(R.id.candidate_forward).performClick();
        assertTrue(Host.waitForTimed(() -> Host.shows(screen, "9 weeks")));
        controller.pause().stop();
        // she comes back to it on another day (the host's clock can't move here: the day check's last day is moved back)
        main.lastDateCheckMillis -= 24 * 60 * 60 * 1000L;
        controller.restart().resume();
        assertTrue(Host.waitForTimed(() -> Host.shows(screen, "8 weeks")));
        // with her week's size card on top again
        assertTrue(Host.waitForTimed(() -> main.findViewById(R.id.tracker_info) != null && main.findViewById(R.id.tracker_info).isShown()));
        main.finish();
    }

    @Test
    public void theToolbarsIconOffersToCreateAnAccount() throws Exception {
        com.zennezo.recap.RecapBannerTest.signUpPregnantDueIn(20 * 7);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, startMain()).setup().get();
        // a tap on the toolbar's icon brings up the local mode prompt
        main.findViewById(R.id.main_overlay).performClick();
        assertTrue("no prompt", Host.waitForTimed(() -> main.snackbar != null
                && Host.shows(main.snackbar.getView(), app.getString(R.string.local_mode_prompt_title))));
        android.view.View prompt = main.snackbar.getView();
        // create account asks her e-mail-only account for a username and password; the prompt closes and doesn't come back
        shadowOf(app).clearNextStartedActivities();
        prompt.findViewById(android.R.id.button2).performClick();
        Intent[] asked = new Intent[1];
        assertTrue(Host.waitForTimed(() -> (asked[0] = shadowOf(app).getNextStartedActivity()) != null));
        assertEquals(SettingsAuthorizationActivity.class.getName(), asked[0].getComponent().getClassName());
        Robolectric.buildActivity(SettingsAuthorizationActivity.class, asked[0]).setup();
        Activity form = Robolectric.buildActivity(SettingsCreateAccountActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertTrue(Host.waitForTimed(() -> form.findViewById(android.R.id.button1) != null && form.findViewById(android.R.id.button1).isEnabled()));
        Host.type(form, R.id.input_email_not_encrypted, "newmama");
        Host.type(form, R.id.input_password, "Secret123!");
        form.findViewById(android.R.id.button1).performClick();
        assertTrue(Host.waitForTimed(form::isFinishing));
        assertTrue(AccountUtil.getProfile(app).hasAuthToken());
        assertTrue(Host.waitForTimed(() -> !PreferenceManager.getDefaultSharedPreferences(app).getBoolean("lmp_prompt_enabled", true)));
        // with her account and its token, the toolbar's icon is gone
        assertTrue(Host.waitForTimed(() -> !main.findViewById(R.id.main_overlay).isShown()));
        main.finish();
    }

    /** The main screen's prompt dialog under the tag, once it shows. */
    private static BaseDialogFragment prompt(MainActivity main, String tag) throws Exception {
        assertTrue("no prompt " + tag, Host.waitForTimed(() -> main.getSupportFragmentManager().findFragmentByTag(tag) != null
                && ((BaseDialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag)).getView() != null));
        return (BaseDialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The intent with which the app's next start opens the main screen. */
    private Intent startMain() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        StartupActivity start = Robolectric.buildActivity(StartupActivity.class, launcher).setup().get();
        Intent[] started = new Intent[1];
        assertTrue(Host.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null));
        if (HardStopConsentActivity.class.getName().equals(started[0].getComponent().getClassName())) {
            // a member who signed in makes her privacy choices first
            Activity consent = Robolectric.buildActivity(HardStopConsentActivity.class, started[0]).setup().get();
            Button accept = consent.findViewById(R.id.hard_stop_primary_button);
            assertTrue(Host.waitForTimed(() -> accept.isEnabled() && accept.length() > 0));
            accept.performClick();
            assertTrue(Host.waitForTimed(consent::isFinishing));
            shadowOf(start).receiveResult(started[0], shadowOf(consent).getResultCode(), shadowOf(consent).getResultIntent());
            assertTrue(Host.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null));
        }
        assertEquals(MainActivity.class.getName(), started[0].getComponent().getClassName());
        return started[0];
    }
}
