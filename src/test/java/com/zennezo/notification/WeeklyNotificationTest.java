package com.zennezo.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.qualalia.view.R;
import com.zennezo.abtest.FirebaseABProvider;
import com.zennezo.consent.hardstop.HardStopConsentActivity;
import com.zennezo.notification.ui.JournalNotificationPreferencesActivity;
import com.zennezo.notification.ui.NotificationPreferencesActivity;
import com.zennezo.ui.LoginActivity;
import com.zennezo.ui.MainActivity;
import com.zennezo.ui.StartupActivity;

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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Collections;

import app.consent.util.IntentActions;
import app.tracking4.VendorConsentTest;
import app.sync2.NotificationAlarmsContract;
import backend.BackendServer;
import host.Host;

/**
 * The local notifications of a signed-in pregnant user: after sign-in the content sync stores the
 * notification texts and the start's jobs set the alarms. When the pregnancy week alarm rings the new
 * week's notification shows (week 5, whose first day starts at the next 8:00), or on a later day of the
 * week the server's notification of that day (week 12, day 3), whose share action closes it; when the evening alarm
 * rings a day after the account was made, the first post-registration notification shows. A parent's
 * month alarm shows the parenting notification of the baby's age. On the day that week 28 begins the
 * automatic kick reminder rings. Remote Config can turn the pregnancy week notifications off. The week's
 * notification is tracked as it shows; a change of the exact alarm permission sets the alarms again.
 */
@RunWith(RobolectricTestRunner.class)
public class WeeklyNotificationTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    private BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        backend = BackendServer.start(tmp.getRoot());
        Host.connect(context);
    }

    /**
     * A pregnant user (mia@example.com) on the backend whose pregnancy reaches the given day since the
     * LMP at the next 8:00 after now.
     */
    public static void pregnantUser(int dayAtNextEight) throws Exception {
        user(dayAtNextEight, false, null);
    }

    /** The same pregnant user with a full account: a username (mia) beside her e-mail and password. */
    public static void pregnantMember(int dayAtNextEight) throws Exception {
        user(dayAtNextEight, false, "mia");
    }

    /** A parent (mia@example.com) on the backend whose baby, born on the due date, is the given days old at the next 8:00. */
    private static void parentUser(int daysOldAtNextEight) throws Exception {
        user(280 + daysOldAtNextEight, true, null);
    }

    private static void user(int dayAtNextEight, boolean born, String username) throws Exception {
        Calendar lmp = Calendar.getInstance();
        int daysToNextEight = lmp.get(Calendar.HOUR_OF_DAY) < 8 ? 0 : 1;
        lmp.set(Calendar.HOUR_OF_DAY, 0);
        lmp.set(Calendar.MINUTE, 0);
        lmp.set(Calendar.SECOND, 0);
        lmp.set(Calendar.MILLISECOND, 0);
        lmp.add(Calendar.DAY_OF_YEAR, daysToNextEight - dayAtNextEight);
        lmp.add(Calendar.DAY_OF_YEAR, 280);
        long due = lmp.getTimeInMillis();

        HttpURLConnection c = post("/userapi/user", null, new JSONObject().put("Email", "mia@example.com").put("Password", "secret123")
                .put("Username", username));
        assertEquals(200, c.getResponseCode());
        String token = c.getHeaderField("x-wte-auth");
        String id = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getString("UserId");
        HttpURLConnection p = post("/userapi/user/" + id + "/pregnancy", token, new JSONObject().put("ExpectedDueDate", due));
        String pregnancy = new JSONObject(new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                .getJSONObject("Pregnancies").keys().next();
        assertEquals(200, post("/userapi/user/" + id + "/pregnancy/" + pregnancy + "/child", token,
                born ? new JSONObject().put("Name", "Bean").put("ActualBirthDate", due).put("SelfReportedBirth", true)
                        : new JSONObject().put("Name", "Bean")).getResponseCode());
    }

    @After
    public void stopBackend() {
        BackendServer.stopRunning();
    }

    @Test
    public void theWeekAlarmShowsTheNewWeeksNotification() throws Exception {
        Notification shown = weekNotification();
        assertEquals("Week 5", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("This week your baby is about the size of a sesame seed.",
                shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    /** The week's notification is tracked as it shows (TrackingBroadcastReceiver), before any privacy choice. */
    @Test
    @Config(shadows = VendorConsentTest.ShadowAnalytics.class)
    public void theWeeksNotificationIsTracked() throws Exception {
        VendorConsentTest.ShadowAnalytics.logged.clear();
        weekNotification();
        assertTrue(VendorConsentTest.ShadowAnalytics.logged.toString(),
                Host.waitFor(() -> VendorConsentTest.ShadowAnalytics.logged.contains("Notification_send_pregwk5")));
    }

    @Test
    public void sharingTheWeekClosesTheNotificationAndOpensTheShareSheet() throws Exception {
        Notification shown = weekNotification();
        assertEquals(context.getString(R.string.action_share), shown.actions[1].title.toString());
        Host.shareSheet(context);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        shown.actions[1].actionIntent.send();
        Intent wrapper = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Robolectric.buildActivity(NotificationActionReceiver.WrapperActivity.class, wrapper).setup();

        assertNull(shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(app.notification.NewWeekNotification.TAG, 0));
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Week 5", share.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void sharingADayNotificationClosesItAndOpensTheShareSheet() throws Exception {
        pregnantUser(86); // week 12, day 3: the server's additional notification of that day
        Notification shown = notificationOfAlarm(IntentActions.ACTION_PREGNANCY_WEEK, app.notification.AdditionalWeekNotification.TAG);
        assertEquals("First trimester nearly done", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(context.getString(R.string.action_share), shown.actions[1].title.toString());
        Host.shareSheet(context);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        shown.actions[1].actionIntent.send();
        Intent wrapper = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.zennezo.CANCEL_NOTIFICATION", wrapper.getAction());
        Robolectric.buildActivity(NotificationActionReceiver.WrapperActivity.class, wrapper).setup();

        assertNull(shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(app.notification.AdditionalWeekNotification.TAG, 0));
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(context.getString(R.string.share_weekly_additional_notification_text), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theEveningAlarmADayAfterSignUpShowsThePostRegistrationNotification() throws Exception {
        pregnantUser(35);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        backend.store.find("users", "Email", "mia@example.com").put("DateCreated", yesterday.getTimeInMillis());
        Notification shown = notificationOfAlarm(IntentActions.ACTION_POST_REG, "PostRegNotification");
        assertEquals("Welcome", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("See how your baby grows this week.", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void theThirdDaysNotificationOpensTheSymptomsItNames() throws Exception {
        pregnantUser(35);
        Calendar threeDaysAgo = Calendar.getInstance();
        threeDaysAgo.add(Calendar.DAY_OF_YEAR, -3);
        backend.store.find("users", "Email", "mia@example.com").put("DateCreated", threeDaysAgo.getTimeInMillis());
        Notification shown = notificationOfAlarm(IntentActions.ACTION_POST_REG, "PostRegNotification");
        assertEquals("Track your pregnancy", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        shown.contentIntent.send();
        assertEquals("wte-app://app/tracker/symptoms", nextStarted().getData().buildUpon().clearQuery().build().toString());
    }

    @Test
    public void theMonthAlarmOfAParentShowsTheParentingNotification() throws Exception {
        parentUser(9); // month 1, second week, day 3
        Notification shown = notificationOfAlarm(IntentActions.ACTION_PARENTING_WEEK, "ParentingNotification");
        assertEquals("Feeding in the first weeks", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("How often newborns eat, and how to tell they get enough.",
                shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void theKickReminderRingsOnTheDayWeek28Begins() throws Exception {
        // The device's clock shows today's date (the reminder rings only on the day that it is due).
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // Week 28 begins today: the due date is 12 weeks ahead.
        pregnantUser(196 + (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 8 ? 0 : 1));
        Notification shown = notificationOfAlarm(IntentActions.ACTION_USER_NOTIFICATION_ALARM, "UserNotificationAlarm_2");
        assertEquals(context.getString(R.string.kick_reminders), shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(context.getString(R.string.kick_reminder_text), shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void theKickReminderTurnedOnAndOffInTheSettingsSetsAndCancelsItsAlarm() throws Exception {
        pregnantUser(140); // week 20
        signIn(context);
        MainActivity main = (MainActivity) startPastConsent();

        // Me, Notifications, Journal, Kick count reminders.
        main.findViewById(R.id.bb_menu_consent).performClick();
        idle(1000);
        main.getCurrentFragment().requireView().findViewById(R.id.settingsAppPreferences).performClick();
        Activity settings = Robolectric.buildActivity(NotificationPreferencesActivity.class, nextStarted()).setup().get();
        settings.findViewById(R.id.item_privacy).performClick();
        Activity journal = Robolectric.buildActivity(JournalNotificationPreferencesActivity.class, nextStarted()).setup().get();
        View kickRow = journal.findViewById(R.id.sw_breast_feeding); // the kick reminder's row (alarm type 1)
        assertTrue(Host.waitForTimed(() -> Host.shows(kickRow, context.getString(R.string.kick_reminders))));
        kickRow.performClick();
        Activity kicks = Robolectric.buildActivity(JournalNotificationPreferencesActivity.class, nextStarted()).setup().get();
        CompoundButton toggle = kicks.findViewById(R.id.alarm_switch);
        assertTrue(Host.waitForTimed(toggle::isEnabled));
        assertFalse(toggle.isChecked());

        // On: the alarm is set, and once saved the screen shows the reminder's time.
        toggle.performClick();
        View time = kicks.findViewById(R.id.alarm_time);
        assertTrue("no kick reminder alarm", Host.waitForTimed(() -> kickReminderAlarm() != null && time.isShown() && toggle.isEnabled()));
        assertTrue(toggle.isChecked());
        // Off: the alarm is cancelled and the time hidden.
        toggle.performClick();
        assertTrue("the kick reminder's alarm is still set", Host.waitForTimed(() -> kickReminderAlarm() == null && !time.isShown() && toggle.isEnabled()));
        assertFalse(toggle.isChecked());
    }

    /** The scheduled alarm of the user's kick reminder (its row of alarm type 1), or null. */
    private ShadowAlarmManager.ScheduledAlarm kickReminderAlarm() {
        try (Cursor rows = context.getContentResolver().query(NotificationAlarmsContract.CONTENT_URI,
                new String[] {"_id"}, "type=?", new String[] {"1"}, null)) {
            while (rows != null && rows.moveToNext()) {
                Uri row = Uri.withAppendedPath(NotificationAlarmsContract.CONTENT_URI, rows.getString(0));
                for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
                    if (row.equals(shadowOf(a.operation).getSavedIntent().getData())) {
                        return a;
                    }
                }
            }
        }
        return null;
    }

    /** The signed-in user starts the app, accepts the hard-stop consent and reaches the main screen. */
    public static Activity startPastConsent() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        StartupActivity start = Robolectric.buildActivity(StartupActivity.class, launcher).setup().get();
        Intent ask = nextStarted();
        Activity consent = Robolectric.buildActivity(HardStopConsentActivity.class, ask).setup().get();
        Button accept = consent.findViewById(R.id.hard_stop_primary_button);
        assertTrue(Host.waitForTimed(() -> accept.isEnabled() && accept.length() > 0)); // once the form has loaded
        accept.performClick();
        assertTrue(Host.waitForTimed(consent::isFinishing));
        shadowOf(start).receiveResult(ask, shadowOf(consent).getResultCode(), shadowOf(consent).getResultIntent());
        return Robolectric.buildActivity(MainActivity.class, nextStarted()).setup().get();
    }

    private static Intent nextStarted() throws InterruptedException {
        Intent[] started = new Intent[1];
        assertTrue("no screen was started", Host.waitForTimed(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        return started[0];
    }

    @Test
    public void aNewUsersAlarmsAreSetAsSoonAsSheSignsUp() throws Exception {
        // a new user opens the app: its start sends her to the sign-up and waits for her account
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        StartupActivity start = Robolectric.buildActivity(StartupActivity.class, launcher).setup().get();
        Intent splash = nextStarted();
        com.zennezo.recap.RecapBannerTest.signUpPregnantDueIn(100);
        // the splash hands the sign-up's account back to the start, which opens the main screen
        shadowOf(start).receiveResult(splash, Activity.RESULT_OK,
                new Intent().putExtra(android.accounts.AccountManager.KEY_ACCOUNT_NAME, "new.user@example.com"));
        runJobs();
        boolean weekAlarm = false;
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            weekAlarm |= IntentActions.ACTION_PREGNANCY_WEEK.equals(shadowOf(a.operation).getSavedIntent().getAction());
        }
        assertTrue("no week alarm after sign-up", weekAlarm);
    }

    @Test
    public void remoteConfigCanTurnTheWeekNotificationsOff() throws Exception {
        // Fetched and activated Remote Config values come before the app's defaults (on).
        FirebaseRemoteConfig.getInstance().setRemoteValues(Collections.singletonMap(
                FirebaseABProvider.RC_KEY_PREGNANCY_WEEKLY_LOCAL_NOTIFICATIONS_ENABLED, false));
        pregnantUser(35);
        signIn(context);
        Robolectric.buildActivity(StartupActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        runJobs(); // the start's jobs set the alarms

        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        assertFalse("no alarms set", alarms.getScheduledAlarms().isEmpty());
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            assertNotEquals(IntentActions.ACTION_PREGNANCY_WEEK, shadowOf(a.operation).getSavedIntent().getAction());
        }
    }

    @Test
    public void aChangeOfTheExactAlarmPermissionSetsTheAlarmsAgain() throws Exception {
        pregnantUser(35);
        signIn(context);
        // The system's broadcast when the user grants or takes back exact alarms (alarm.ExactAlarmStateReceiver).
        context.sendBroadcast(new Intent(AlarmManager.ACTION_SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED));
        idle(200);
        runJobs();

        boolean weekAlarm = false;
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            weekAlarm |= IntentActions.ACTION_PREGNANCY_WEEK.equals(shadowOf(a.operation).getSavedIntent().getAction());
        }
        assertTrue("no pregnancy week alarm", weekAlarm);
    }

    private Notification weekNotification() throws Exception {
        pregnantUser(35); // week 5, day 1
        return notificationOfAlarm(IntentActions.ACTION_PREGNANCY_WEEK, app.notification.NewWeekNotification.TAG);
    }

    /** Signs in, runs the content sync and the start's jobs, then rings the alarm of the action: the notification it shows. */
    private Notification notificationOfAlarm(String action, String tag) throws Exception {
        signIn(context);

        ActivityController<StartupActivity> start = Robolectric.buildActivity(StartupActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        runJobs(); // the start's jobs set the alarms

        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = null;
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            if (action.equals(shadowOf(a.operation).getSavedIntent().getAction())) {
                alarm = a;
            }
        }
        assertNotNull("no alarm " + action, alarm);
        start.pause().stop(); // the user has left the app: local notifications show only then
        alarms.fireAlarm(alarm);
        idle(200);
        runJobs(); // the receiver's command shows the notification

        Notification shown = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(tag, 0);
        assertNotNull("no notification " + tag, shown);
        return shown;
    }

    /** The pregnant user signs in on the sign-in screen; the content sync stores the notification texts. */
    public static void signIn(Context context) throws Exception {
        ActivityController<LoginActivity> signIn = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = signIn.get();
        ((TextView) login.findViewById(R.id.login_text_email)).setText("mia@example.com");
        ((TextView) login.findViewById(R.id.login_text_password)).setText("secret123");
        login.findViewById(R.id.sign_in_button).performClick();
        for (int i = 0; i < 100 && !login.isFinishing(); i++) {
            idle(50);
        }
        signIn.pause().stop().destroy();
        Host.sync(context, "com.zennezo.provider.content", System.out);
    }

    /** The system runs the scheduled jobs. */
    private void runJobs() throws Exception {
        Host.runJobs(RuntimeEnvironment.getApplication(), System.out);
        idle(2000);
    }

    private static void idle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static HttpURLConnection post(String path, String token, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + BackendServer.PORT + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        if (token != null) {
            c.setRequestProperty("x-wte-auth", token);
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return c;
    }
}
