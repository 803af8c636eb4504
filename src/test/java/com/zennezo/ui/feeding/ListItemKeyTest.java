package com.zennezo.ui.feeding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The timelines' date rows: the list diff keeps a day's row across page reloads (same id) and
 * rebinds it only when its flags or, for the journal's week rows, its week indices change.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ListItemKeyTest {

    @Test
    public void aDayRowKeepsItsIdAndRebindsWhenTodayChanges() {
        long day = 1_700_000_000_000L;
        ListItemKey today = new ListItemKey(day, true, 0);
        ListItemKey sameDay = new ListItemKey(day, true, 0);
        ListItemKey yesterdayNow = new ListItemKey(day, false, 0);

        assertEquals(15, today.getViewType());
        assertEquals(new Pair<>(day, day), today.dates);
        assertTrue(today.hasSameContent(sameDay));
        // The same day is the same row; that it stopped being today changes its content.
        assertEquals(today.getId2(), yesterdayNow.getId2());
        assertFalse(today.hasSameContent(yesterdayNow));
    }

    @Test
    public void aJournalWeekRowComparesItsWeekIndices() {
        long start = 1_700_000_000_000L;
        long end = start + 6 * 86_400_000L;
        DateFilterKey week3 = new DateFilterKey(new Pair<>(start, end), new Pair<>(false, false), 1,
                new Pair<>(3, 3));
        DateFilterKey week4 = new DateFilterKey(new Pair<>(start, end), new Pair<>(false, false), 1,
                new Pair<>(4, 4));

        assertEquals(8, week3.getViewType());
        assertEquals(week3.getId2(), week4.getId2());
        assertFalse(week3.equals(week4));
        assertFalse(week3.hasSameContent(week4));
    }
}
