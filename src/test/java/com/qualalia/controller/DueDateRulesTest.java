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
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@Config(application = GlobalApplicationObjects.class)
public class DueDateRulesTest {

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
        assertTrue(tooFar.getWeekOfPregnancy() < 0);
        assertTrue(tooFar.isInvalidDate());
    }

    @Test
    public void storedDatesKeepCalendarsZeroBasedMonth() {
        MyDate lastDayOfJanuary = new MyDate();
        lastDayOfJanuary.getCalendar().set(2025, Calendar.JANUARY, 31);
        assertEquals("2025-0-31", lastDayOfJanuary.formatDueDate());

        MyDate read = new MyDate("2025-0-31");
        assertEquals(0, read.compareTo(lastDayOfJanuary.getCalendar()));
        // The stored calendar is New York's, at the time of day it was made; the display formatter
        // uses the device's zone. Shown in New York (as on the app's devices) the day is the stored one
        // whatever the hour the test runs.
        TimeZone deviceZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            assertEquals("Fri, Jan 31, 2025", read.getDisplayFormat(MyDate.DEFAULT_DISPLAY_FORMAT));
        } finally {
            TimeZone.setDefault(deviceZone);
        }
    }
}
