/*
 * Wraps a feed entry as a diffable row with a fixed view type, as DailyTipAdapter uses for its
 * tips.
 */
package com.zennezo.ui.adapter;

import androidx.annotation.NonNull;

import com.zennezo.content.model.PregnancyFeed;

/**
 * List block around a feed entry. equals and hashCode use the entry alone; the extra value h is
 * not kept.
 */
public class EntryBlock extends DataBlockItemComparable<PregnancyFeed.Entry> {
    public final int viewType;

    public EntryBlock(@NonNull PregnancyFeed.Entry entry, int viewType) {
        this(entry, viewType, 0);
    }

    public EntryBlock(@NonNull PregnancyFeed.Entry entry, int viewType, int h) {
        super(entry);
        this.viewType = viewType;
    }

    @Override
    public int getItemViewType() {
        return this.viewType;
    }

    @Override
    public long getId() {
        // The id is the hash of the entry's guid string, so blocks built from separate entry
        // objects with the same guid share an id.
        return getData().getGuid().hashCode();
    }

    @Override
    public boolean areItemsTheSame(DataBlock<?> oldItem) {
        if (this == oldItem) return true;
        if (oldItem == null || getClass() != oldItem.getClass()) return false;
        EntryBlock dataBlock = (EntryBlock) oldItem;
        // Identity needs the same view type as well as the same id, so an entry that switches
        // type, say from locked (1) to open (0), is diffed as a removal plus an insert rather than
        // a change.
        return this.viewType == dataBlock.viewType && getId() == dataBlock.getId();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        EntryBlock that = (EntryBlock) o;
        // Content comparison looks only at the entry, so the view type plays no part in it.
        return getData().equals(that.getData());
    }

    @Override
    public int hashCode() {
        return getData().hashCode();
    }
}
