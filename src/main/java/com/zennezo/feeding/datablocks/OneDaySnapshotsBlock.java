/*
 * Holds one day's feeding, pumping, diaper and sleep snapshots, any of which may be null, under a
 * snapshot type chosen by the caller. Fields are final and public with matching getters. Equality
 * and hashing combine the base type with all four snapshots.
 */
package com.zennezo.feeding.datablocks;

import androidx.annotation.Nullable;

import java.util.Objects;

public class OneDaySnapshotsBlock extends SnapshotsBlock {

    @Nullable
    public final FeedingSnapshot feedingSnapshot;
    @Nullable
    public final PumpingSnapshot pumpingSnapshot;
    @Nullable
    public final DiaperSnapshot diaperSnapshot;
    @Nullable
    public final SleepSnapshot sleepSnapshot;

    /**
     * Leaves the sleep snapshot null.
     */
    public OneDaySnapshotsBlock(
            @Snapshot int snapshotType,
            @Nullable FeedingSnapshot feedingSnapshot,
            @Nullable PumpingSnapshot pumpingSnapshot,
            @Nullable DiaperSnapshot diaperSnapshot) {
        this(snapshotType, feedingSnapshot, pumpingSnapshot, diaperSnapshot, null);
    }

    public OneDaySnapshotsBlock(
            @Snapshot int snapshotType,
            @Nullable FeedingSnapshot feedingSnapshot,
            @Nullable PumpingSnapshot pumpingSnapshot,
            @Nullable DiaperSnapshot diaperSnapshot,
            @Nullable SleepSnapshot sleepSnapshot) {
        super(snapshotType);
        this.feedingSnapshot = feedingSnapshot;
        this.pumpingSnapshot = pumpingSnapshot;
        this.diaperSnapshot = diaperSnapshot;
        this.sleepSnapshot = sleepSnapshot;
    }

    @Nullable
    public FeedingSnapshot getFeedingSnapshot() {
        return feedingSnapshot;
    }

    @Nullable
    public PumpingSnapshot getPumpingSnapshot() {
        return pumpingSnapshot;
    }

    @Nullable
    public DiaperSnapshot getDiaperSnapshot() {
        return diaperSnapshot;
    }

    @Nullable
    public SleepSnapshot getSleepSnapshot() {
        return sleepSnapshot;
    }

    /**
     * Uses instanceof rather than getClass, and compares the snapshot type through the superclass;
     * two null snapshots in the same slot count as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof OneDaySnapshotsBlock))
            return false;
        if (!super.equals(o))
            return false;
        OneDaySnapshotsBlock that = (OneDaySnapshotsBlock)o;
        return Objects.equals(feedingSnapshot, that.feedingSnapshot)
                && Objects.equals(pumpingSnapshot, that.pumpingSnapshot)
                && Objects.equals(diaperSnapshot, that.diaperSnapshot)
                && Objects.equals(sleepSnapshot, that.sleepSnapshot);
    }

    @Override
    public int hashCode() {
        // Hashes the base type and the same four snapshots that equals compares, so equal blocks
        // hash alike.
        return Objects.hash(super.hashCode(), feedingSnapshot, pumpingSnapshot, diaperSnapshot, sleepSnapshot);
    }
}
