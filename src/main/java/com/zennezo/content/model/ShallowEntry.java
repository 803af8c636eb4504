/*
 * Wraps a PregnancyFeed.Entry together with a local item id and a timestamp in final fields, and
 * gives the three values equality and hashing by value.
 */
package com.zennezo.content.model;

import androidx.annotation.NonNull;

import java.util.Objects;

public class ShallowEntry {
    public final long itemLocalId;
    public final long timestamp;
    public final PregnancyFeed.Entry wrapped;

    public ShallowEntry(long itemLocalId,
                        long timestamp,
                        @NonNull PregnancyFeed.Entry wrapped)
    {
        this.itemLocalId = itemLocalId;
        this.timestamp = timestamp;
        this.wrapped = wrapped;
    }

    public long getItemLocalId() {
        return itemLocalId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @NonNull
    public PregnancyFeed.Entry getWrapped() {
        return wrapped;
    }

    @Override
    public boolean equals(Object o) {
        // Both longs must match exactly, and the wrapped entries are compared with
        // PregnancyFeed.Entry's own equals, so the result also depends on that method.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ShallowEntry that = (ShallowEntry) o;
        return itemLocalId == that.itemLocalId &&
                timestamp == that.timestamp &&
                Objects.equals(wrapped, that.wrapped);
    }

    @Override
    public int hashCode() {
        // Objects.hash boxes the two longs and combines them with the entry's hash, which keeps it
        // consistent with equals.
        return Objects.hash(itemLocalId, timestamp, wrapped);
    }
}
