/*
 * Tests the settings screen's due-date calculation: choosing a calculation type in a custom list
 * dialog, picking a date, and reading back what the screen stored through DbManager. The first two
 * tests drive only SettingsActivity. The last one goes through MainMenu and hands the settings
 * result back by hand. It also changes the JVM's default time zone and restores it in a finally
 * block, so later tests keep the zone they started with.
 */
package com.qualalia.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.qualalia.OldProgram;
import com.qualalia.controller.DbManager;
import com.qualalia.controller.GlobalApplicationObjects;
import com.qualalia.controller.MyDate;
import com.qualalia.view.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@Config(application = GlobalApplicationObjects.class)
public class SettingsActivityTest {

    @Test
    public void aLastPeriodDateGivesTheDueDateFortyWeeksLater() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        OldProgram.click(settings, R.id.settings_calculation_type_button);
        Dialog types = ShadowDialog.getLatestDialog();
        ((ListView) types.findViewById(R.id.customdialog_listview)).performItemClick(null, 1, 1);
        types.findViewById(R.id.calculationtypedialog_custom_dialog_ok_btn).performClick();
        assertEquals("Last Menstrual Period:", ((TextView) settings.findViewById(R.id.settings_calculation_label)).getText().toString());

        OldProgram.click(settings, R.id.settings_calculation_button);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // A last period on March 3, 2025 plus 40 weeks (280 days) gives December 8, 2025, the date
        // checked below.
        picker.updateDate(2025, Calendar.MARCH, 3);
        OldProgram.press(picker, DialogInterface.BUTTON_POSITIVE);
        OldProgram.click(settings, R.id.settings_done_btn);
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());

        MyDate due = new MyDate();
        // The expected value is formatted with formatDueDate, the same call
        // OldProgram.storeDueDate uses to store a due date, so the check does not depend on the
        // text format itself.
        due.getCalendar().set(2025, Calendar.DECEMBER, 8);
        DbManager db = new DbManager(settings);
        db.open();
        assertEquals(due.formatDueDate(), db.getDate("Estimated Due Date"));
        // The stored type is the label without the trailing colon that the screen shows.
        assertEquals("Last Menstrual Period", db.getSelected());
        db.close();
    }

    @Test
    public void theTypeDialogOpensOnTheStoredType() {
        // The first screen saves type 1 with Done; the second screen is a new instance, so what
        // its dialog opens on has to come from what was stored.
        SettingsActivity first = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        OldProgram.click(first, R.id.settings_calculation_type_button);
        Dialog types = ShadowDialog.getLatestDialog();
        ((ListView) types.findViewById(R.id.customdialog_listview)).performItemClick(null, 1, 1);
        types.findViewById(R.id.calculationtypedialog_custom_dialog_ok_btn).performClick();
        OldProgram.click(first, R.id.settings_done_btn);

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        OldProgram.click(settings, R.id.settings_calculation_type_button);
        // Pressing OK without touching the list keeps the row the dialog opened on; the label then
        // shows which type that was.
        ShadowDialog.getLatestDialog().findViewById(R.id.calculationtypedialog_custom_dialog_ok_btn).performClick();
        assertEquals("Last Menstrual Period:", ((TextView) settings.findViewById(R.id.settings_calculation_label)).getText().toString());
    }

    @Test
    public void aDueDateOfTodayReadsTodayIsTheDayAtAnyHour() {
        // The device's zone: one whose day is not New York's now, as UTC's is not from 00:00 to 05:00
        TimeZone device = TimeZone.getDefault();
        // From 06:00 on, the zone is Pacific/Kiritimati (UTC+14); before 06:00 it is Etc/GMT+12,
        // which is UTC−12 because the Etc names invert the sign.
        TimeZone.setDefault(TimeZone.getTimeZone(
                MyDate.getInstance().get(Calendar.HOUR_OF_DAY) >= 6 ? "Pacific/Kiritimati" : "Etc/GMT+12"));
        try {
            MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
            OldProgram.click(menu, R.id.tracker_estimated_date_btn);
            Intent change = OldProgram.startedForResult(menu, SettingsActivity.class).intent;
            SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, change).setup().get();
            OldProgram.click(settings, R.id.settings_calculation_button);
            // Confirming without moving the picker keeps the date it opened on, which this test
            // takes to be today.
            OldProgram.press((DatePickerDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE); // today
            OldProgram.click(settings, R.id.settings_done_btn);
            // Hands back the result code the settings screen actually set, so the menu refreshes
            // as it would after a real return.
            shadowOf((Activity) menu).receiveResult(change, shadowOf(settings).getResultCode(), null);
            assertEquals("Today is the day!", ((TextView) menu.findViewById(R.id.tracker_countdown)).getText().toString());
        } finally {
            // TimeZone.setDefault changes the zone for the whole JVM, so the old zone is restored
            // even when an assertion fails.
            TimeZone.setDefault(device);
        }
    }
}
