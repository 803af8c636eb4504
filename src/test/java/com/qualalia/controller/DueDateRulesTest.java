/*
 * Checks how DueDate turns an estimated due date into a week and day of pregnancy, and when it
 * judges a date invalid. It also checks that MyDate writes and reads back its stored text form.
 * Dates come from noonInDays, which keeps the tests from depending on the hour they run.
 */
package com.qualalia.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.qualalia.model.DueDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@Config(application = GlobalApplicationObjects.class)
public class DueDateRulesTest {

    /**
     * Starts from the current instant, adds whole days and moves the hour to 12 while keeping
     * minutes and seconds. The set flag matters because a DueDate with no date set counts as
     * invalid.
     */
    static MyDate noonInDays(int days) {
        MyDate date = new MyDate();
        Calendar calendar = date.getCalendar();
        calendar.add(Calendar.DAY_OF_YEAR, days);
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        date.setDueDateSet(true);
        return date;
    }

    @Test
    public void pregnancyAgeCountsFromFortyWeeksBeforeTheDueDateToTheStartOfTomorrow() {
        DueDate dueDate = new DueDate();
        dueDate.setEstimatedDueDate(noonInDays(200)); // 80 days and a half done: week 11, day 3
        assertEquals(11, dueDate.getWeekOfPregnancy());
        assertEquals(3, dueDate.getDayOfWeekOfPregnancy());
        assertFalse(dueDate.isInvalidDate());
    }

    @Test
    public void aDueDateIsInvalidWhenPastUnsetOrMoreThanFortyWeeksAway() {
        DueDate past = new DueDate();
        past.setEstimatedDueDate(noonInDays(-1));
        assertTrue(past.isInvalidDate());

        assertTrue(new DueDate().isInvalidDate());

        DueDate tooFar = new DueDate();
        tooFar.setEstimatedDueDate(noonInDays(295));
        // 295 days out is more than the 280 days of forty weeks, so the counted week comes out
        // negative and the date is rejected.
        assertTrue(tooFar.getWeekOfPregnancy() < 0);
        assertTrue(tooFar.isInvalidDate());
    }

    @Test
    public void storedDatesKeepCalendarsZeroBasedMonth() {
        MyDate lastDayOfJanuary = new MyDate();
        lastDayOfJanuary.getCalendar().set(2025, Calendar.JANUARY, 31);
        // Calendar months start at 0, so January is written as 0 in the stored string, not 1.
        assertEquals("2025-0-31", lastDayOfJanuary.formatDueDate());

        MyDate read = new MyDate("2025-0-31");
        // A compareTo result of 0 shows that parsing the stored string gives back the same
        // calendar date.
        assertEquals(0, read.compareTo(lastDayOfJanuary.getCalendar()));
        // The calendar is New York's and keeps the creation instant's time of day, while the
        // display format uses the JVM's zone: noon keeps the shown day whatever hour the test runs.
        read.getCalendar().set(Calendar.HOUR_OF_DAY, 12);
        assertEquals("Fri, Jan 31, 2025", read.getDisplayFormat(MyDate.DEFAULT_DISPLAY_FORMAT));
    }
}
