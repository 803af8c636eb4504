/*
 * Signs in a child of about four months on a fresh backend, opens the tracker history's summary
 * tab, then finds the history fragment's adapter and the RecyclerView that shows it by searching
 * the fragment and view trees. Scrolling that list to its last row lets the nested reads list be
 * checked.
 */
package com.zennezo.ui.feeding;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.qualalia.view.R;

import backend.BackendServer;

import java.time.Duration;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The tracker history's summary for a baby of four months: the daily reads that the server gives for
 * the child (loader 7) show in the reading row under the summary card.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryDailyReadsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void stopBackend() {
        BackendServer.stopRunning();
    }

    @Test
    public void summaryShowsTheChildsDailyReads() throws Exception {
        BackendServer.start(tmp.getRoot());
        // Sets the framework's clock to the JVM's time, so both clocks agree on today.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        Application app = RuntimeEnvironment.getApplication();
        // 125 days before now, about four months.
        BreastfeedingTimerTest.signIn(app, System.currentTimeMillis() - Duration.ofDays(125).toMillis());

        TrackerActivity screen = TrackerHistoryTest.openHistory();
        ((TabLayout) screen.findViewById(R.id.tab_layout)).getTabAt(1).select();
        DiaperEntryTest.settle();
        // find returns null when no FeedingHistoryFragment is attached, which would end the test
        // here with a NullPointerException.
        FeedingAdapter2 summary = find(screen.getSupportFragmentManager()).adapter;
        RecyclerView list = list(screen.getWindow().getDecorView(), summary);
        list.scrollToPosition(summary.getItemCount() - 1); // the reading row comes after the card
        DiaperEntryTest.settle();
        // This is the first view with this id under the summary list, found depth-first: the
        // reading row's own list of reads.
        RecyclerView reads = list.findViewById(R.id.list);
        assertEquals(1, reads.getAdapter().getItemCount());
        assertEquals("Helping your baby sleep",
                ((TextView) reads.getChildAt(0).findViewById(android.R.id.title)).getText().toString());
    }

    /**
     * Searches depth-first over the attached fragments: a match returns at once, and any other
     * fragment has its child fragments searched before the next sibling. Returns null when none
     * match.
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

    /** The list that shows this adapter. */
    private static RecyclerView list(View view, Object adapter) {
        // Matches by identity of the adapter, so a list showing another adapter is passed over.
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() == adapter) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = list(((ViewGroup) view).getChildAt(i), adapter);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
