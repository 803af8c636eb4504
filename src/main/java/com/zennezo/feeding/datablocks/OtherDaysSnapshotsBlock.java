/*
 * Holds averages over other days: feedings per day plus breast, bottle, pumping, diaper and sleep
 * snapshots, any of which may be null. The snapshot type is always SNAPSHOT_OTHER_DAYS, so, unlike
 * the one-day block, the caller cannot pick it. All fields are final, so each instance is a fixed
 * value compared field by field.
 */
package com.zennezo.feeding.datablocks;

import androidx.annotation.Nullable;

import java.util.Objects;

public class OtherDaysSnapshotsBlock extends SnapshotsBlock {

    /**
     * A whole number, unlike the float per-day averages in the nested snapshots.
     */
    public final long avgFeedingsPerDay;
    @Nullable
    public final BreastFeedingSnapshot breastFeedingSnapshot;
    @Nullable
    public final BottleFeedingSnapshot bottleFeedingSnapshot;
    @Nullable
    public final PumpingOtherDaysSnapshot pumpingSnapshot;
    @Nullable
    public final DiaperOtherDaysSnapshot diaperSnapshot;
    @Nullable
    public final SleepOtherDaysSnapshot sleepSnapshot;

    /**
     * Leaves the sleep snapshot null.
     */
    public OtherDaysSnapshotsBlock(
            long avgFeedingsPerDay,
            @Nullable BreastFeedingSnapshot breastFeedingSnapshot,
            @Nullable BottleFeedingSnapshot bottleFeedingSnapshot,
            @Nullable PumpingOtherDaysSnapshot pumpingSnapshot,
            @Nullable DiaperOtherDaysSnapshot diaperSnapshot) {
        this(avgFeedingsPerDay, breastFeedingSnapshot, bottleFeedingSnapshot, pumpingSnapshot,
                diaperSnapshot, null);
    }

    public OtherDaysSnapshotsBlock(
            long avgFeedingsPerDay,
            @Nullable BreastFeedingSnapshot breastFeedingSnapshot,
            @Nullable BottleFeedingSnapshot bottleFeedingSnapshot,
            @Nullable PumpingOtherDaysSnapshot pumpingSnapshot,
            @Nullable DiaperOtherDaysSnapshot diaperSnapshot,
            @Nullable SleepOtherDaysSnapshot sleepSnapshot) {
        super(SnapshotsBlock.SNAPSHOT_OTHER_DAYS);
        this.avgFeedingsPerDay = avgFeedingsPerDay;
        this.breastFeedingSnapshot = breastFeedingSnapshot;
        this.bottleFeedingSnapshot = bottleFeedingSnapshot;
        this.pumpingSnapshot = pumpingSnapshot;
        this.diaperSnapshot = diaperSnapshot;
        this.sleepSnapshot = sleepSnapshot;
    }

    public long getAvgFeedingsPerDay() {
        return avgFeedingsPerDay;
    }

    @Nullable
    public BreastFeedingSnapshot getBreastFeedingSnapshot() {
        return breastFeedingSnapshot;
    }

    @Nullable
    public BottleFeedingSnapshot getBottleFeedingSnapshot() {
        return bottleFeedingSnapshot;
    }

    @Nullable
    public PumpingOtherDaysSnapshot getPumpingSnapshot() {
        return pumpingSnapshot;
    }

    @Nullable
    public DiaperOtherDaysSnapshot getDiaperSnapshot() {
        return diaperSnapshot;
    }

    @Nullable
    public SleepOtherDaysSnapshot getSleepSnapshot() {
        return sleepSnapshot;
    }

    /**
     * The superclass check always passes for two blocks of this class, since both carry the fixed
     * type; the rest compares every field, avgFeedingsPerDay included.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof OtherDaysSnapshotsBlock))
            return false;
        if (!super.equals(o))
            return false;
        OtherDaysSnapshotsBlock that = (OtherDaysSnapshotsBlock)o;
        return avgFeedingsPerDay == that.avgFeedingsPerDay
                && Objects.equals(breastFeedingSnapshot, that.breastFeedingSnapshot)
                && Objects.equals(bottleFeedingSnapshot, that.bottleFeedingSnapshot)
                && Objects.equals(pumpingSnapshot, that.pumpingSnapshot)
                && Objects.equals(diaperSnapshot, that.diaperSnapshot)
                && Objects.equals(sleepSnapshot, that.sleepSnapshot);
    }

    /**
     * avgFeedingsPerDay is not hashed. Equal blocks still hash alike, but blocks that differ only
     * in that value get the same hash.
     */
    @Override
    public int hashCode() {
        return Objects.hash(
                super.hashCode(),
                breastFeedingSnapshot,
                bottleFeedingSnapshot,
                pumpingSnapshot,
                diaperSnapshot,
                sleepSnapshot);
    }
}
