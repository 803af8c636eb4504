package com.zennezo.ui.feeding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qualalia.view.R;

import app.account.AccountProfile;
import app.account.AccountUtil;
import app.activity.BottleActivity;
import app.breastfeeding.ActionLoader;
import app.consent.util.IntentActions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The tracker's history from its app link, for a signed-in parent of a born baby: the timeline
 * lists a stored bottle under today's date, with what the bottle held and its amount.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackerHistoryTest {

    @Test
    public void historyLinkListsTodaysBottle() {
        Application app = RuntimeEnvironment.getApplication();
        BreastfeedingTimerTest.signIn(app);
        AccountProfile profile = AccountUtil.getProfile(app);
        BottleActivity bottle = new BottleActivity(profile.getRowId(), profile.getChildLocalId());
        bottle.startTime = bottle.endTime = System.currentTimeMillis();
        bottle.bottleType = 1;
        bottle.volume = 118.3;
        // Stored as the bottle screen's save stores a new entry.
        assertNull(new ActionLoader(app, 0, bottle, 1, null, null, null).loadInBackground().getException());

        RecyclerView list = openHistory().findViewById(android.R.id.list);
        TextView day = list.getChildAt(1).findViewById(android.R.id.text1);
        assertTrue(day.getText().toString(), day.getText().toString().startsWith("Today, "));
        assertEquals("Breast milk", ((TextView) list.getChildAt(2).findViewById(R.id.side)).getText().toString());
        assertEquals("4.0 oz", ((TextView) list.getChildAt(2).findViewById(R.id.center)).getText().toString());
    }

    @Test
    public void daysWithoutEntriesSayNothingIsLogged() {
        Application app = RuntimeEnvironment.getApplication();
        BreastfeedingTimerTest.signIn(app);

        AccountProfile profile = AccountUtil.getProfile(app);
        BottleActivity bottle = new BottleActivity(profile.getRowId(), profile.getChildLocalId());
        bottle.startTime = bottle.endTime = System.currentTimeMillis() - 3 * 24 * 3600_000L;
        bottle.bottleType = 1;
        bottle.volume = 118.3;
        new ActionLoader(app, 0, bottle, 1, null, null, null).loadInBackground();
        // Today and the two days before it have no entry: one range row for them, then the bottle's day.
        RecyclerView list = openHistory().findViewById(android.R.id.list);
        String range = ((TextView) list.getChildAt(1).findViewById(android.R.id.text1)).getText().toString();
        assertTrue(range, range.contains(" – "));
        assertEquals("Nothing logged", ((TextView) list.getChildAt(2).findViewById(android.R.id.text1)).getText().toString());
    }

    /** Back on the tracker closes it: the history screens take no part in the editors' unsaved-changes warnings. */
    @Test
    public void backClosesTheTracker() {
        BreastfeedingTimerTest.signIn(RuntimeEnvironment.getApplication());
        TrackerActivity screen = openHistory();
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    static TrackerActivity openHistory() {
        Intent link = new Intent(IntentActions.ACTION_OPEN_TRACKER, Uri.parse("wte-app://app/feeding/history"));
        DeepTrackerActivity deep = Robolectric.buildActivity(DeepTrackerActivity.class, link).setup().get();
        TrackerActivity screen = Robolectric.buildActivity(TrackerActivity.class, shadowOf(deep).getNextStartedActivity()).setup().get();
        DiaperEntryTest.settle(); // the history loads on the app's own threads
        return screen;
    }
}
