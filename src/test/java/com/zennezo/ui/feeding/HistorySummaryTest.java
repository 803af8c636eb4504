/*
 * Stores entries straight through ActionLoader for the signed-in child, opens the tracker history,
 * switches to its summary tab and checks the amounts the summary cards show. Each test first sets
 * the framework clock to now. The past-range tests then reach the history fragment through find
 * and call selectDateRange (-1 for yesterday, 7 for the last seven days) before opening a card's
 * section with its button. Volumes are stored as millilitres (118.3, 88.7) and read back in
 * ounces.
 */
package com.zennezo.ui.feeding;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.tabs.TabLayout;
import com.qualalia.view.R;

import app.account.AccountProfile;
import app.account.AccountUtil;
import app.activity.BottleActivity;
import app.activity.DurationActivity;
import app.activity.PumpingActivity;
import app.breastfeeding.ActionLoader;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The tracker history's summary tab: today's card opens its feeding section on a tap and shows the
 * day's feeds with a stored bottle's count and amount; a past day's card shows its bottle and its pump, and several days' card a pump, a bottle and a nap.
 */
@RunWith(RobolectricTestRunner.class)
public class HistorySummaryTest {

    @Test
    public void summaryTabShowsTodaysBottle() {
        // The framework's clock (DateUtils.isToday) starts in the past under Robolectric: set it to now,
        // so that today's range is today's summary, as on a device.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        Application app = RuntimeEnvironment.getApplication();
        BreastfeedingTimerTest.signIn(app);
        AccountProfile profile = AccountUtil.getProfile(app);
        // The entry belongs to the signed-in profile's row and child, so the history opened below
        // lists it.
        BottleActivity bottle = new BottleActivity(profile.getRowId(), profile.getChildLocalId());
        // Start and end are the same moment, a zero-length entry at the current time, which falls
        // within today's range.
        bottle.startTime = bottle.endTime = System.currentTimeMillis();
        bottle.bottleType = 1;
        bottle.volume = 118.3;
        // loadInBackground is called directly and runs on this thread, so the bottle is stored
        // before the history opens.
        new ActionLoader(app, 0, bottle, 1, null, null, null).loadInBackground();

        TrackerActivity screen = TrackerHistoryTest.openHistory();
        ((TabLayout) screen.findViewById(R.id.tab_layout)).getTabAt(1).select();
        DiaperEntryTest.settle();
        // The feeding section starts collapsed; right_button opens it.
        assertEquals(View.GONE, screen.findViewById(R.id.right_container).getVisibility());
        screen.findViewById(R.id.right_button).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.right_container).getVisibility());
        assertEquals("1", ((TextView) screen.findViewById(R.id.feeding_summary_bottle_count)).getText().toString());
        // 118.3 ml shows as 4.0 oz: 118.3 / 29.57 (ml per US fluid ounce) is about 4.00, shown to
        // one decimal.
        assertEquals("4.0 oz", ((TextView) screen.findViewById(R.id.feeding_summary_bottle_amount)).getText().toString());
    }

    @Test
    public void yesterdaysSummaryShowsItsBottleAndPump() {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        Application app = RuntimeEnvironment.getApplication();
        BreastfeedingTimerTest.signIn(app);
        AccountProfile profile = AccountUtil.getProfile(app);
        BottleActivity bottle = new BottleActivity(profile.getRowId(), profile.getChildLocalId());
        // 24 × 3,600,000 ms is 86,400,000 ms, one day back, so the bottle lands in yesterday's
        // range rather than today's.
        bottle.startTime = bottle.endTime = System.currentTimeMillis() - 24 * 3600_000L;
        bottle.bottleType = 1;
        bottle.volume = 118.3;
        new ActionLoader(app, 0, bottle, 1, null, null, null).loadInBackground();
        PumpingActivity pump = new PumpingActivity(profile.getRowId(), profile.getChildLocalId());
        // The pump shares the bottle's time, so both fall on the same past day.
        pump.startTime = pump.endTime = bottle.startTime;
        // Only the left side has a volume: 88.7 ml, which the pumping section shows as 3.0 oz
        // (88.7 / 29.57 ≈ 3.00).
        pump.leftVolume = 88.7;
        new ActionLoader(app, 0, pump, 1, null, null, null).loadInBackground();

        TrackerActivity screen = TrackerHistoryTest.openHistory();
        ((TabLayout) screen.findViewById(R.id.tab_layout)).getTabAt(1).select();
        DiaperEntryTest.settle();
        // The range menu's "Yesterday" (FeedingHistoryActionListener): a past day's summary.
        find(screen.getSupportFragmentManager()).selectDateRange(-1);
        DiaperEntryTest.settle();
        // The feeding section is opened after the range change, on the past day's card.
        screen.findViewById(R.id.right_button).performClick();
        assertEquals("4.0 oz", ((TextView) screen.findViewById(R.id.feeding_summary_bottle_amount)).getText().toString());
        // The Pumping section of a past day (it read "Nothing tracked yet").
        screen.findViewById(R.id.top_button).performClick();
        assertEquals("3.0 oz", ((TextView) screen.findViewById(R.id.pumping_summary_total_amount)).getText().toString());
    }

    @Test
    public void lastSevenDaysSummaryShowsAPump() {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        Application app = RuntimeEnvironment.getApplication();
        BreastfeedingTimerTest.signIn(app);
        AccountProfile profile = AccountUtil.getProfile(app);
        PumpingActivity pump = new PumpingActivity(profile.getRowId(), profile.getChildLocalId());
        pump.startTime = pump.endTime = System.currentTimeMillis();
        pump.leftVolume = 88.7;
        new ActionLoader(app, 0, pump, 1, null, null, null).loadInBackground();

        TrackerActivity screen = TrackerHistoryTest.openHistory();
        ((TabLayout) screen.findViewById(R.id.tab_layout)).getTabAt(1).select();
        DiaperEntryTest.settle();
        // Show > Last 7 days: the Pumping section of several days (it read "Nothing tracked yet").
        find(screen.getSupportFragmentManager()).selectDateRange(7);
        DiaperEntryTest.settle();
        // top_button opens the pumping section; its total is read from value3 inside
        // left_container.
        screen.findViewById(R.id.top_button).performClick();
        View pumping = screen.findViewById(R.id.left_container);
        // The 88.7 ml pump again shows as 3.0 oz over the seven days, with no other pump stored.
        assertEquals("3.0 oz", ((TextView) pumping.findViewById(R.id.value3)).getText().toString());
    }

    @Test
    public void lastSevenDaysSummaryShowsABottleAndANap() {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        Application app = RuntimeEnvironment.getApplication();
        BreastfeedingTimerTest.signIn(app);
        AccountProfile profile = AccountUtil.getProfile(app);
        // An hour's nap at noon yesterday, saved as the sleep screen saves one (SleepEntryFragment).
        Calendar noon = Calendar.getInstance();
        // Only the hour is set: minutes and seconds keep the current time's, so the nap starts
        // some minutes past 12 and, an hour long, still ends the same day.
        noon.add(Calendar.DAY_OF_YEAR, -1);
        noon.set(Calendar.HOUR_OF_DAY, 12);
        DurationActivity nap = new DurationActivity(5, profile.getRowId(), profile.getChildLocalId());
        nap.startTime = noon.getTimeInMillis();
        nap.duration = 3600_000L;
        // The end is derived from start plus duration, 3,600,000 ms, which the sleep section shows
        // as "1 hr 0 min".
        nap.endTime = nap.startTime + nap.duration;
        new ActionLoader(app, 0, nap, 1, null, null, null).loadInBackground();
        BottleActivity bottle = new BottleActivity(profile.getRowId(), profile.getChildLocalId());
        // The bottle is now and the nap yesterday, so both lie inside the last seven days.
        bottle.startTime = bottle.endTime = System.currentTimeMillis();
        bottle.bottleType = 1;
        bottle.volume = 118.3;
        new ActionLoader(app, 0, bottle, 1, null, null, null).loadInBackground();

        TrackerActivity screen = TrackerHistoryTest.openHistory();
        ((TabLayout) screen.findViewById(R.id.tab_layout)).getTabAt(1).select();
        DiaperEntryTest.settle();
        // Show > Last 7 days: the Feeding and Sleep sections of several days (each read "Nothing tracked yet").
        find(screen.getSupportFragmentManager()).selectDateRange(7);
        DiaperEntryTest.settle();
        screen.findViewById(R.id.right_button).performClick();
        View feeding = screen.findViewById(R.id.right_container);
        // The several-days feeding card shows the bottle's 4.0 oz in solid_duration_text.
        assertEquals("4.0 oz", ((TextView) feeding.findViewById(R.id.solid_duration_text)).getText().toString());
        // left_button opens the sleep section in bottom_container.
        screen.findViewById(R.id.left_button).performClick();
        View sleep = screen.findViewById(R.id.bottom_container);
        assertEquals("1 hr 0 min", ((TextView) sleep.findViewById(R.id.endLabel)).getText().toString());
    }

    /**
     * Same depth-first search as in the daily-reads test: the first FeedingHistoryFragment among
     * the attached fragments or, failing that, among their children's. Returns null when there is
     * none.
     */
    private static FeedingHistoryFragment find(FragmentManager manager) {
        for (Fragment fragment : manager.getFragments()) {
            FeedingHistoryFragment found = fragment instanceof FeedingHistoryFragment
                    ? (FeedingHistoryFragment) fragment : find(fragment.getChildFragmentManager());
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
