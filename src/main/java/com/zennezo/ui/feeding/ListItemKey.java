package com.zennezo.ui.feeding;

import android.util.Pair;

import java.util.Objects;

import app.adapter2.ComparableItem;

/**
 * A date row of the feeding and journal timelines: one day or a range of days. dates holds the
 * start and end millis (equal for one day), key holds two Boolean flags that DateRangeViewHolder
 * reads (first: the single date is today), and position is the row's place among the dated rows.
 */
public class ListItemKey extends ComparableItem {
    public final int viewType;
    public final Pair dates;
    public final Pair key;
    public final int position;

    public ListItemKey(int viewType, Pair dates, Pair key, int position) {
        super(dates);
        this.viewType = viewType;
        this.dates = dates;
        this.key = key;
        this.position = position;
    }

    /**
     * A single day header (view type 15): the date is both ends of the range and the today flag
     * both flags, as DateFilterKey's single-date form does.
     */
    public ListItemKey(long date, boolean today, int position) {
        this(15, new Pair(date, date), new Pair(today, today), position);
    }

    @Override
    public long getId2() {
        // The same day or range keeps its id, so the row is matched across page reloads.
        return Objects.hash(viewType, dates);
    }

    @Override
    public int getViewType() {
        return viewType;
    }

    @Override
    public boolean hasSameContent(ComparableItem another) {
        return equals(another);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ListItemKey that = (ListItemKey) o;
        return viewType == that.viewType && position == that.position
                && Objects.equals(dates, that.dates) && Objects.equals(key, that.key);
    }

    @Override
    public int hashCode() {
        return Objects.hash(viewType, dates, key, position);
    }
}
