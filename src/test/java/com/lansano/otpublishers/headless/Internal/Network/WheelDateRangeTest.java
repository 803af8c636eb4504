package com.lansano.otpublishers.headless.Internal.Network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.adapter2.RangeAdapter;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * The wheel date picker's range (f_2 kind 13): the months and days it offers stop at the range's
 * ends; a wheel over them reports the row it moves to.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WheelDateRangeTest {

    private static long millis(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, day, 12, 0);
        return c.getTimeInMillis();
    }

    @Test
    public void monthsAndDaysStopAtTheRangeEnds() {
        f_2 range = new f_2(millis(2024, Calendar.MARCH, 20), millis(2025, Calendar.FEBRUARY, 10));

        assertEquals(Arrays.asList(2, 3, 4, 5, 6, 7, 8, 9, 10, 11), range.s0(2024));
        assertEquals(Arrays.asList(0, 1), range.s0(2025));
        assertTrue(range.s0(2026).isEmpty());

        List<Integer> march = range.m0(Calendar.MARCH, 2024);
        assertEquals(20, (int) march.get(0));
        assertEquals(31, (int) march.get(march.size() - 1));
        // The range's last month ends on the range's last day; a month before the range has none.
        assertEquals(10, range.m0(Calendar.FEBRUARY, 2025).size());
        assertTrue(range.m0(Calendar.FEBRUARY, 2024).isEmpty());
        // A whole month inside the range: February of a leap year.
        f_2 leap = new f_2(millis(2023, Calendar.JANUARY, 1), millis(2029, Calendar.JANUARY, 1));
        assertEquals(29, leap.m0(Calendar.FEBRUARY, 2028).size());
    }

    @Test
    public void aWheelReportsTheRowItMovesTo() {
        WheelView wheel = new WheelView(RuntimeEnvironment.getApplication());
        wheel.setViewAdapter(new RangeAdapter(RuntimeEnvironment.getApplication(), 1, 12));
        List<int[]> changes = new ArrayList<>();
        wheel.p.add((w, oldValue, newValue) -> changes.add(new int[] {oldValue, newValue}));

        wheel.setCurrentItem(4);
        wheel.setCurrentItem(40);

        assertEquals(2, changes.size());
        assertEquals(0, changes.get(0)[0]);
        assertEquals(4, changes.get(0)[1]);
        assertEquals(11, changes.get(1)[1]);
        assertEquals("12", wheel.getViewAdapter().getItemText(wheel.getCurrentItem()).toString());
    }
}
