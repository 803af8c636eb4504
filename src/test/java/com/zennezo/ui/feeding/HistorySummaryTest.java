package com.zennezo.ui.feeding;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.qualalia.view.R;

import app.account.AccountProfile;
import app.account.AccountUtil;
import app.activity.BottleActivity;
import app.breastfeeding.ActionLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The tracker history's summary tab: today's card opens its feeding section on a tap and shows the
 * day's feeds with a stored bottle's count and amount.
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
        BottleActivity bottle = new BottleActivity(profile.getRowId(), profile.getChildLocalId());
        bottle.startTime = bottle.endTime = System.currentTimeMillis();
        bottle.bottleType = 1;
        bottle.volume = 118.3;
        new ActionLoader(app, 0, bottle, 1, null, null, null).loadInBackground();

        TrackerActivity screen = TrackerHistoryTest.openHistory();
        ((TabLayout) screen.findViewById(R.id.tab_layout)).getTabAt(1).select();
        DiaperEntryTest.settle();
        assertEquals(View.GONE, screen.findViewById(R.id.right_container).getVisibility());
        screen.findViewById(R.id.right_button).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.right_container).getVisibility());
        assertEquals("1", ((TextView) screen.findViewById(R.id.feeding_summary_bottle_count)).getText().toString());
        assertEquals("4.0 oz", ((TextView) screen.findViewById(R.id.feeding_summary_bottle_amount)).getText().toString());
    }
}
