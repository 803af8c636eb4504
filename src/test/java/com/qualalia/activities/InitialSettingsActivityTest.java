/*
 * Covers the first-run settings screen against a local BackendServer whose data lives in a
 * temporary folder: choosing a due date, signing up for the newsletter, and the main menu's
 * tracker afterwards. Each test builds MainMenu, takes the intent the menu started for a result,
 * builds InitialSettingsActivity from it, and later hands RESULT_OK back to the menu with
 * receiveResult. This is needed because activities built one by one in Robolectric do not pass
 * results to each other. The @After hook stops any server, so a server left by one test never
 * answers the next.
 */
package com.qualalia.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.qualalia.OldProgram;
import com.qualalia.controller.GlobalApplicationObjects;
import com.qualalia.controller.MyDate;
import com.qualalia.view.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = GlobalApplicationObjects.class)
public class InitialSettingsActivityTest {

    @After
    public void stopServer() {
        // Runs after every test, including one that fails partway through.
        BackendServer.stopRunning();
    }

    @Rule
    public TemporaryFolder dataDir = new TemporaryFolder();

    @Test
    public void firstRunStoresTheDueDateSignsUpAndTheTrackerCountsDown() throws Exception {
        // TemporaryFolder gives each test a new directory, so the server starts on its own data.
        BackendServer server = BackendServer.start(dataDir.getRoot());
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        Intent first = OldProgram.startedForResult(menu, InitialSettingsActivity.class).intent;
        InitialSettingsActivity settings = Robolectric.buildActivity(InitialSettingsActivity.class, first).setup().get();

        MyDate due = new MyDate();
        // 150 days ahead keeps the date in the second trimester, which the last assertion checks.
        due.getCalendar().add(Calendar.DAY_OF_YEAR, 150);
        Calendar day = due.getCalendar();
        OldProgram.click(settings, R.id.initial_settings_due_date_button);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Setting the date and then pressing the positive button acts like a user picking that
        // day; press() idles the looper, so the dialog's listener has run before the label is
        // read.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        OldProgram.press(picker, DialogInterface.BUTTON_POSITIVE);
        // Digits are literal in a date pattern, so "20yy" prints 20 followed by the two-digit
        // year; for 2025 that gives 2025.
        assertEquals(due.getDisplayFormat("EEE, MMM d, 20yy"),
                ((TextView) settings.findViewById(R.id.initial_settings_due_date)).getText().toString());

        // nanoTime makes the address unique, so the find() below cannot match a row from an
        // earlier run.
        String email = "first" + System.nanoTime() + "@example.com";
        ((EditText) settings.findViewById(R.id.initial_settings_email)).setText(email);
        ((CheckBox) settings.findViewById(R.id.initial_settings_updates_allowed)).setChecked(true);
        OldProgram.click(settings, R.id.initial_settings_personalize);
        // The sign-up is asynchronous, so the test waits for the screen to finish before it checks
        // the result code and the server's store.
        OldProgram.waitFor(settings::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        // The server must hold a row for this address, with the due date in yyyy-MM-dd form.
        JSONObject signup = server.store.find("old_newsletter", "email", email);
        assertNotNull(signup);
        assertEquals(due.getDisplayFormat("yyyy-MM-dd"), signup.getString("due_date"));

        // Delivering the result by hand makes the menu refresh its tracker; the texts are filled
        // later, hence the wait that follows.
        shadowOf((Activity) menu).receiveResult(first, Activity.RESULT_OK, null);
        OldProgram.waitFor(() -> !text(menu, R.id.tracker_countdown).isEmpty());
        assertEquals(due.getDisplayFormat("EEE, MMM d, 20yy"), text(menu, R.id.tracker_estimated_date));
        // 150 days ahead is week 18, day 4 (or 5 just after midnight): 21 weeks 3 (2) days to go
        assertTrue(text(menu, R.id.tracker_countdown), text(menu, R.id.tracker_countdown).matches("21 weeks [23] days"));
        // Day 150 falls in the second trimester.
        assertEquals("2nd", text(menu, R.id.tracker_trimester));
    }

    @Test
    public void aSignUpThatFailsIsSentAgainOnTheNextStart() throws Exception {
        // With no server listening, the sign-up request cannot succeed.
        BackendServer.stopRunning();
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        Intent first = OldProgram.startedForResult(menu, InitialSettingsActivity.class).intent;
        InitialSettingsActivity settings = Robolectric.buildActivity(InitialSettingsActivity.class, first).setup().get();
        String email = "later" + System.nanoTime() + "@example.com";
        ((EditText) settings.findViewById(R.id.initial_settings_email)).setText(email);
        ((CheckBox) settings.findViewById(R.id.initial_settings_updates_allowed)).setChecked(true);
        OldProgram.click(settings, R.id.initial_settings_personalize); // no server: the sign-up fails
        OldProgram.waitFor(settings::isFinishing);
        shadowOf((Activity) menu).receiveResult(first, Activity.RESULT_OK, null);
        // getPreferences(0) opens the activity's private file, named after MainMenu; the failed
        // request's URL is kept there under newsletter_url.
        SharedPreferences saved = menu.getPreferences(0);
        assertTrue(saved.getString("newsletter_url", "").contains("/subscribe/32/" + email + "/"));

        BackendServer server = BackendServer.start(dataDir.getRoot());
        // A second MainMenu stands for the next start of the app; the test expects it to resend
        // the kept URL and remove the key once the server accepts it.
        Robolectric.buildActivity(MainMenu.class).setup();
        OldProgram.waitFor(() -> !saved.contains("newsletter_url"));
        assertNotNull(server.store.find("old_newsletter", "email", email));
    }

    @Test
    public void turningTheDeviceWithTheDatePickerOpenKeepsTheChosenDueDate() {
        // Built without an intent, because this test needs only the date picker.
        InitialSettingsActivity settings = Robolectric.buildActivity(InitialSettingsActivity.class).setup().get();
        OldProgram.click(settings, R.id.initial_settings_due_date_button);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2027, Calendar.MAY, 3);
        OldProgram.press(picker, DialogInterface.BUTTON_POSITIVE);

        // Reopens the picker so that a dialog is showing when the configuration changes.
        OldProgram.click(settings, R.id.initial_settings_due_date_button);
        Configuration landscape = new Configuration(settings.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // onConfigurationChanged is called directly instead of recreating the activity; the test
        // expects the dialog shown afterwards to still hold the chosen date.
        settings.onConfigurationChanged(landscape);
        DatePicker shown = ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker();
        // DatePicker counts months from zero, so May 3, 2027 reads as 2027-4-3.
        assertEquals("2027-4-3", shown.getYear() + "-" + shown.getMonth() + "-" + shown.getDayOfMonth());
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
