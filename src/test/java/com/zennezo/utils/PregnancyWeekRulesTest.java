package com.zennezo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.app.Application;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * The pregnancy week that the feeds and week details ask for, from the due date, and the due date
 * calculator's rules: each method's due date and the dates it accepts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PregnancyWeekRulesTest {

    private static long daysFromNow(int days) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 12);
        c.add(Calendar.DAY_OF_YEAR, days);
        return c.getTimeInMillis();
    }

    private static long daysBetween(long from, long to) {
        return Math.round((to - from) / (double) TimeUnit.DAYS.toMillis(1));
    }

    @Test
    public void weekFromDueDate() {
        // 14 weeks to go: 280 - 98 = 182 days passed, week 26.
        assertEquals(26, new PregnancyController(daysFromNow(14 * 7)).getPregnancyWeek());
        // Due today: week 40.
        assertEquals(40, new PregnancyController(daysFromNow(0)).getPregnancyWeek());
        // Further away than a whole pregnancy: still week 1.
        assertEquals(1, new PregnancyController(daysFromNow(300)).getPregnancyWeek());
        // Four weeks overdue (raw week 44) stops at the last week, 42.
        assertEquals(42, new PregnancyController(daysFromNow(-28)).getPregnancyWeek());
        assertEquals(3, new PregnancyController(daysFromNow(5 * 7)).getPregnancyTrimester());
    }

    @Test
    public void dueDateOfEachCalculatorMethod() {
        long day = daysFromNow(-70);
        assertEquals(280, daysBetween(day, DueDateUtils.convertToDueDateLastPeriod(day, 28)));
        assertEquals(282, daysBetween(day, DueDateUtils.convertToDueDateLastPeriod(day, 30)));
        assertEquals(266, daysBetween(day, DueDateUtils.convertToDueDateConceived(day)));
        assertEquals(261, daysBetween(day, DueDateUtils.convertToDueDateIVF(day, 5)));
        // An ultrasound at 10 weeks 3 days: 280 - 73.
        assertEquals(207, daysBetween(day, DueDateUtils.convertToDueDateUltrasound(day, 10, 3)));
    }

    @Test
    public void lastPeriodOutsideTheRangeIsRefused() {
        long[] range = DueDateUtils.getRangeLastPeriod(28, false);
        long tenWeeksAgo = daysFromNow(-70);
        assertTrue(tenWeeksAgo >= range[0] && tenWeeksAgo <= range[1]);
        // A last period in the future, or one week ago, is not a pregnancy yet.
        assertFalse(daysFromNow(3) <= range[1]);
        assertFalse(daysFromNow(-5) <= range[1]);
        // More than 40 weeks ago is out too.
        assertTrue(daysFromNow(-290) < range[0]);
        // Allowing predictions moves the end 84 days later.
        long[] predict = DueDateUtils.getRangeLastPeriod(28, true);
        assertEquals(84, daysBetween(range[1], predict[1]));
    }

    @Test
    public void dueDateIsKeptWithinItsRange() {
        long[] range = DueDateUtils.getDueDateRange();
        long past = daysFromNow(-30);
        long normalized = DueDateUtils.normalizeDueDate(past);
        assertTrue(normalized >= range[0] && normalized <= range[1]);
        assertEquals(0, daysBetween(daysFromNow(0), normalized));
        long farAway = daysFromNow(400);
        assertEquals(273, daysBetween(daysFromNow(0), DueDateUtils.normalizeDueDate(farAway)));
        long inside = daysFromNow(100);
        assertEquals(inside, DueDateUtils.normalizeDueDate(inside));
    }
}
