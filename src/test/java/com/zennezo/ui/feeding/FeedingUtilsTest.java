package com.zennezo.ui.feeding;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * How the tracker shows what was logged: durations in hours and minutes (a short entry still
 * shows a minute), volumes in the chosen unit with each side rounded as it is shown.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FeedingUtilsTest {

    @Test
    public void durationsShowHoursAndMinutesAndNeverZero() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        StringBuilder sb = new StringBuilder();
        assertEquals("1 hr 5 min", FeedingUtils.formatDurationHoursMins(res, sb, 65 * 60_000L));
        // Under a minute is raised to one minute; 90 seconds stays one minute.
        assertEquals("1 min", FeedingUtils.formatDurationHoursMins(res, sb, 20_000L));
        assertEquals("1 min", FeedingUtils.formatDurationHoursMins(res, sb, 90_000L));
        // The minutes-only form keeps the seconds under a minute.
        assertEquals("0 min 45 sec", FeedingUtils.formatDurationMins(res, sb, 45_000L));
        // Timers: each side is cut to whole seconds before the two are added.
        assertEquals(2_000L, FeedingUtils.getTotalDurationMilliseconds(1_500L, 1_500L));
        assertEquals("1:05", FeedingUtils.formatDurationShort(sb, 65_000L));
    }

    @Test
    public void volumesShowInTheChosenUnitRoundedPerSide() {
        assertEquals(LiquidUnit.ML,
                FeedingUtils.getLiquidUnit(RuntimeEnvironment.getApplication(), "m"));
        assertEquals("8.0", FeedingUtils.formatLiquidVolume(LiquidUnit.OZ_US, 236.5882365));
        assertEquals("30", FeedingUtils.formatLiquidVolume(LiquidUnit.ML, 29.6));
        // 10.4 ml a side shows as 10 + 10, so the total is 20, not 21.
        assertEquals("20", FeedingUtils.formatTotalLiquidVolume(LiquidUnit.ML, 10.4, 10.4));
    }
}
