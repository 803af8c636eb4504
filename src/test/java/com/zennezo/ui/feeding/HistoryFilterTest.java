package com.zennezo.ui.feeding;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.Dialog;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qualalia.view.R;

import app.account.AccountProfile;
import app.account.AccountUtil;
import app.activity.BottleActivity;
import app.activity.BreastFeedingEvent;
import app.breastfeeding.ActionLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The history timeline's filter: the calendar row's filter icon opens the entry types, and with
 * feedings switched off, Apply leaves only the diaper in the timeline.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryFilterTest {

    @Test
    public void feedingsSwitchedOffLeaveTheDiaper() {
        Application app = RuntimeEnvironment.getApplication();
        BreastfeedingTimerTest.signIn(app);
        AccountProfile profile = AccountUtil.getProfile(app);
        BottleActivity bottle = new BottleActivity(profile.getRowId(), profile.getChildLocalId());
        bottle.startTime = bottle.endTime = System.currentTimeMillis() - 60_000L;
        bottle.bottleType = 1;
        bottle.volume = 118.3;
        new ActionLoader(app, 0, bottle, 1, null, null, null).loadInBackground();
        BreastFeedingEvent diaper = new BreastFeedingEvent(profile.getRowId(), profile.getChildLocalId());
        diaper.startTime = diaper.endTime = System.currentTimeMillis();
        diaper.diaperType = 1;
        new ActionLoader(app, 0, diaper, 1, null, null, null).loadInBackground();

        TrackerActivity screen = TrackerHistoryTest.openHistory();
        RecyclerView list = screen.findViewById(android.R.id.list);
        // The calendar row, today's header, the diaper, the bottle, the list's end.
        assertEquals(Arrays.asList(13, 15, 5, 7, 1), rows(list));
        list.getChildAt(0).findViewById(R.id.date_image).performClick();
        DiaperEntryTest.settle();
        Dialog filter = ShadowDialog.getLatestDialog();
        RecyclerView types = filter.findViewById(android.R.id.list);
        assertEquals("Feeding", ((TextView) types.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
        types.getChildAt(0).findViewById(android.R.id.button1).performClick();
        // The button that applies the filter says so (it read the in-app message's "%1$s").
        assertEquals("Apply", ((TextView) filter.findViewById(R.id.btn_negative)).getText().toString());
        filter.findViewById(R.id.btn_negative).performClick();
        DiaperEntryTest.settle();
        assertEquals(Arrays.asList(13, 15, 5, 1), rows(list));
    }

    /**
     * The view types of the timeline's rows (FeedingAdapter2: 5 diaper, 7 bottle), less the reading and
     * other topics rows (10, 11), which come with their own loaders whenever these answer.
     */
    private static List<Integer> rows(RecyclerView list) {
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            int type = list.getAdapter().getItemViewType(i);
            if (type != 10 && type != 11) {
                types.add(type);
            }
        }
        return types;
    }
}
