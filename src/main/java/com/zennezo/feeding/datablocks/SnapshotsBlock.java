/*
 * Base for the snapshot blocks. It carries a snapshot type and nests final value classes holding
 * per-day totals or other-days averages for feeding, pumping, diapers and sleep. Subclasses pick
 * which nested classes they hold, and each class here defines equals and hashCode over its fields
 * so whole blocks compare by value. Floating-point fields go through Float.compare or
 * Double.compare, so NaN equals NaN while 0.0 and -0.0 differ: Double.compare(0.0, -0.0) is 1.
 */
package com.zennezo.feeding.datablocks;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Objects;

public abstract class SnapshotsBlock {

    /**
     * The allowed values for the Snapshot annotation.
     */
    public static final int SNAPSHOT_UNKNOWN = 0;
    public static final int SNAPSHOT_TODAY = 1;
    public static final int SNAPSHOT_OTHER_DAYS = 2;
    public static final int SNAPSHOT_SINGLE_DAY = 3;

    /**
     * With source retention this only lets lint flag ints outside the four constants; nothing
     * checks the value at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({SNAPSHOT_UNKNOWN, SNAPSHOT_TODAY, SNAPSHOT_OTHER_DAYS, SNAPSHOT_SINGLE_DAY})
    public @interface Snapshot {}

    public final @Snapshot int snapshotType;

    /**
     * Stores the type as given, with no range check.
     */
    public SnapshotsBlock(@Snapshot int snapshotType) {
        this.snapshotType = snapshotType;
    }

    public @Snapshot int getSnapshotType() {
        return snapshotType;
    }

    /**
     * Uses instanceof, so any two blocks with the same type are equal at this level; subclasses
     * check their own class and fields before relying on this.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SnapshotsBlock))
            return false;
        SnapshotsBlock that = (SnapshotsBlock)o;
        return snapshotType == that.snapshotType;
    }

    @Override
    public int hashCode() {
        // Hashes only the type, matching equals.
        return Objects.hash(snapshotType);
    }

    /**
     * Feeding snapshot for a single day.
     */
    public static class FeedingSnapshot {
        /**
         * The getters below only return these public final fields, so callers may read either.
         */
        public final int lastSideToday;
        public final long lastFeedingMillis;
        public final int totalFeeds;
        public final int totalBottlefeeds;
        public final int totalBreastfeeds;
        public final double totalBottleAmount;
        public final long breastfeedingTime;

        /**
         * Parameter order differs from the field order: breastfeedingTime comes fourth, before the
         * breast and bottle counts and the bottle amount, so check positions when adding or
         * reordering arguments.
         */
        public FeedingSnapshot(
                int lastSideToday,
                long lastFeedingMillis,
                int totalFeeds,
                long breastfeedingTime,
                int totalBreastfeeds,
                int totalBottlefeeds,
                double totalBottleAmount) {
            this.lastSideToday = lastSideToday;
            this.lastFeedingMillis = lastFeedingMillis;
            this.totalFeeds = totalFeeds;
            this.totalBreastfeeds = totalBreastfeeds;
            this.totalBottlefeeds = totalBottlefeeds;
            this.totalBottleAmount = totalBottleAmount;
            this.breastfeedingTime = breastfeedingTime;
        }

        public int getLastSideToday() {
            return lastSideToday;
        }

        public long getLastFeedingMillis() {
            return lastFeedingMillis;
        }

        public int getTotalFeeds() {
            return totalFeeds;
        }

        public int getTotalBottlefeeds() {
            return totalBottlefeeds;
        }

        public int getTotalBreastfeeds() {
            return totalBreastfeeds;
        }

        public double getTotalBottleAmount() {
            return totalBottleAmount;
        }

        public long getBreastfeedingTime() {
            return breastfeedingTime;
        }

        /**
         * The getClass check means a subclass instance never equals this class; totalBottleAmount
         * uses Double.compare, and all other fields are compared exactly.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if ((o == null) || (getClass() != o.getClass()))
                return false;
            FeedingSnapshot that = (FeedingSnapshot)o;
            return (lastSideToday == that.lastSideToday)
                    && (lastFeedingMillis == that.lastFeedingMillis)
                    && (totalFeeds == that.totalFeeds)
                    && (totalBreastfeeds == that.totalBreastfeeds)
                    && (totalBottlefeeds == that.totalBottlefeeds)
                    && (Double.compare(that.totalBottleAmount, totalBottleAmount) == 0)
                    && (breastfeedingTime == that.breastfeedingTime)
                    ;
        }

        /**
         * Hashes the same seven fields that equals compares.
         */
        @Override
        public int hashCode() {
            return Objects.hash(
                    lastSideToday,
                    lastFeedingMillis,
                    totalFeeds,
                    totalBreastfeeds,
                    totalBottlefeeds,
                    totalBottleAmount,
                    breastfeedingTime);
        }
    }

    /**
     * Pumping snapshot for a single day.
     */
    public static class PumpingSnapshot {
        /**
         * totalAmountPumped is stored as passed and is not derived from the right and left
         * amounts.
         */
        public final int lastSide;
        public final int totalPumps;
        public final double totalAmountPumped;
        public final double totalAmountPumpedRight;
        public final double totalAmountPumpedLeft;

        /**
         * Takes the right amount before the left; the assignments below run in a different order,
         * but each value goes to its own field.
         */
        public PumpingSnapshot(
                int lastSide,
                int totalPumps,
                double totalAmountPumped,
                double totalAmountPumpedRight,
                double totalAmountPumpedLeft) {
            this.totalAmountPumped = totalAmountPumped;
            this.totalAmountPumpedLeft = totalAmountPumpedLeft;
            this.totalAmountPumpedRight = totalAmountPumpedRight;
            this.totalPumps = totalPumps;
            this.lastSide = lastSide;
        }

        public int getLastSide() {
            return lastSide;
        }

        public int getTotalPumps() {
            return totalPumps;
        }

        public double getTotalAmountPumped() {
            return totalAmountPumped;
        }

        public double getTotalAmountPumpedRight() {
            return totalAmountPumpedRight;
        }

        public double getTotalAmountPumpedLeft() {
            return totalAmountPumpedLeft;
        }

        /**
         * getClass check, then exact ints and Double.compare for all three amounts.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if ((o == null) || (getClass() != o.getClass()))
                return false;
            PumpingSnapshot that = (PumpingSnapshot)o;
            return (lastSide == that.lastSide)
                    && (totalPumps == that.totalPumps)
                    && (Double.compare(that.totalAmountPumped, totalAmountPumped) == 0)
                    && (Double.compare(that.totalAmountPumpedRight, totalAmountPumpedRight) == 0)
                    && (Double.compare(that.totalAmountPumpedLeft, totalAmountPumpedLeft) == 0);
        }

        @Override
        public int hashCode() {
            return Objects.hash(
                    lastSide,
                    totalPumps,
                    totalAmountPumped,
                    totalAmountPumpedRight,
                    totalAmountPumpedLeft
            );
        }
    }

    /**
     * Diaper snapshot for a single day.
     */
    public static class DiaperSnapshot {
        /**
         * totalDiapers is stored as passed and is not derived from the four per-kind counts.
         */
        public final int totalDiaperMixed;
        public final int totalDiaperPee;
        public final int totalDiaperPoop;
        public final int totalDiaperDry;
        public final long avgTimeBetweenChanges;
        public final long lastDiaperChange;
        public final int totalDiapers;

        /**
         * Takes lastDiaperChange and totalDiapers first, then the per-kind counts and the average,
         * which is not the field order.
         */
        public DiaperSnapshot(
                long lastDiaperChange,
                int totalDiapers,
                int totalDiaperMixed,
                int totalDiaperPee,
                int totalDiaperPoop,
                int totalDiaperDry,
                long avgTimeBetweenChanges) {
            this.totalDiaperMixed = totalDiaperMixed;
            this.totalDiaperPee = totalDiaperPee;
            this.totalDiaperPoop = totalDiaperPoop;
            this.totalDiaperDry = totalDiaperDry;
            this.avgTimeBetweenChanges = avgTimeBetweenChanges;
            this.lastDiaperChange = lastDiaperChange;
            this.totalDiapers = totalDiapers;
        }

        public int getTotalDiaperMixed() {
            return totalDiaperMixed;
        }

        public int getTotalDiaperPee() {
            return totalDiaperPee;
        }

        public int getTotalDiaperPoop() {
            return totalDiaperPoop;
        }

        public int getTotalDiaperDry() {
            return totalDiaperDry;
        }

        public long getAvgTimeBetweenChanges() {
            return avgTimeBetweenChanges;
        }

        public long getLastDiaperChange() {
            return lastDiaperChange;
        }

        public int getTotalDiapers() {
            return totalDiapers;
        }

        /**
         * getClass check over all seven fields, each compared exactly since none is floating
         * point.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if ((o == null) || (getClass() != o.getClass()))
                return false;
            DiaperSnapshot that = (DiaperSnapshot)o;
            return (lastDiaperChange == that.lastDiaperChange)
                    && (totalDiapers == that.totalDiapers)
                    && (totalDiaperMixed == that.totalDiaperMixed)
                    && (totalDiaperPee == that.totalDiaperPee)
                    && (totalDiaperPoop == that.totalDiaperPoop)
                    && (totalDiaperDry == that.totalDiaperDry)
                    && (avgTimeBetweenChanges == that.avgTimeBetweenChanges);
        }

        @Override
        public int hashCode() {
            return Objects.hash(
                    lastDiaperChange,
                    totalDiapers,
                    totalDiaperMixed,
                    totalDiaperPee,
                    totalDiaperPoop,
                    totalDiaperDry,
                    avgTimeBetweenChanges);
        }
    }

    /**
     * Breast feeding snapshot for {@code Other days}.
     */
    public static class BreastFeedingSnapshot {
        public final long avgTimeBreastfeeding;
        public final long avgTotalTimeBreastfeedingPerDay;
        public final float avgBreastfeedsPerDay;

        /**
         * The float per-day count comes between the two long durations here, not last as among the
         * fields.
         */
        public BreastFeedingSnapshot(
                long avgTimeBreastfeeding,
                float avgBreastfeedsPerDay,
                long avgTotalTimeBreastfeedingPerDay) {
            this.avgTimeBreastfeeding = avgTimeBreastfeeding;
            this.avgBreastfeedsPerDay = avgBreastfeedsPerDay;
            this.avgTotalTimeBreastfeedingPerDay = avgTotalTimeBreastfeedingPerDay;
        }

        public long getAvgTimeBreastfeeding() {
            return avgTimeBreastfeeding;
        }

        public float getAvgBreastfeedsPerDay() {
            return avgBreastfeedsPerDay;
        }

        public long getAvgTotalTimeBreastfeedingPerDay() {
            return avgTotalTimeBreastfeedingPerDay;
        }

        /**
         * Uses instanceof, unlike the single-day classes, so a subclass instance with the same
         * values compares equal from this side.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof BreastFeedingSnapshot))
                return false;
            BreastFeedingSnapshot that = (BreastFeedingSnapshot)o;
            return (avgTimeBreastfeeding == that.avgTimeBreastfeeding)
                    && (avgTotalTimeBreastfeedingPerDay == that.avgTotalTimeBreastfeedingPerDay)
                    && (Float.compare(that.avgBreastfeedsPerDay, avgBreastfeedsPerDay) == 0);
        }

        @Override
        public int hashCode() {
            return Objects.hash(
                    avgTimeBreastfeeding,
                    avgTotalTimeBreastfeedingPerDay,
                    avgBreastfeedsPerDay);
        }
    }

    /**
     * Bottle feeding snapshot for {@code Other days}.
     */
    public static class BottleFeedingSnapshot {
        public final float avgBottlefeedsPerDay;
        public final double avgBottleAmount;
        public final double avgTotalBottleAmountPerDay;

        /**
         * The first parameter, named bottleFeeds, is stored as avgBottlefeedsPerDay.
         */
        public BottleFeedingSnapshot(
                float bottleFeeds,
                double avgBottleAmount,
                double avgTotalBottleAmountPerDay) {
            this.avgBottlefeedsPerDay = bottleFeeds;
            this.avgBottleAmount = avgBottleAmount;
            this.avgTotalBottleAmountPerDay = avgTotalBottleAmountPerDay;
        }

        public float getAvgBottlefeedsPerDay() {
            return avgBottlefeedsPerDay;
        }

        public double getAvgBottleAmount() {
            return avgBottleAmount;
        }

        public double getAvgTotalBottleAmountPerDay() {
            return avgTotalBottleAmountPerDay;
        }

        /**
         * instanceof check; the float goes through Float.compare and the two doubles through
         * Double.compare.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof BottleFeedingSnapshot))
                return false;
            BottleFeedingSnapshot that = (BottleFeedingSnapshot)o;
            return (Float.compare(that.avgBottlefeedsPerDay, avgBottlefeedsPerDay) == 0)
                    && (Double.compare(that.avgBottleAmount, avgBottleAmount) == 0)
                    && (Double.compare(that.avgTotalBottleAmountPerDay, avgTotalBottleAmountPerDay) == 0);
        }

        @Override
        public int hashCode() {
            return Objects.hash(
                    avgBottlefeedsPerDay,
                    avgBottleAmount,
                    avgTotalBottleAmountPerDay);
        }
    }

    /**
     * Pumping snapshot for {@code Other days}.
     */
    public static class PumpingOtherDaysSnapshot {
        /**
         * Averages only; unlike the single-day pumping snapshot it has no count of pumps and no
         * last side.
         */
        public final float avgPumps;
        public final double avgAmountPumped;
        public final double avgAmountPumpedRight;
        public final double avgAmountPumpedLeft;

        public PumpingOtherDaysSnapshot(
                float avgPumps,
                double avgAmountPumped,
                double avgAmountPumpedRight,
                double avgAmountPumpedLeft) {
            this.avgPumps = avgPumps;
            this.avgAmountPumped = avgAmountPumped;
            this.avgAmountPumpedRight = avgAmountPumpedRight;
            this.avgAmountPumpedLeft = avgAmountPumpedLeft;
        }

        public float getAvgPumps() {
            return avgPumps;
        }

        public double getAvgAmountPumped() {
            return avgAmountPumped;
        }

        public double getAvgAmountPumpedRight() {
            return avgAmountPumpedRight;
        }

        public double getAvgAmountPumpedLeft() {
            return avgAmountPumpedLeft;
        }

        /**
         * Uses a getClass check, while the other other-days classes here use instanceof.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if ((o == null) || (getClass() != o.getClass()))
                return false;
            PumpingOtherDaysSnapshot that = (PumpingOtherDaysSnapshot)o;
            return (Float.compare(that.avgPumps, avgPumps) == 0)
                    && (Double.compare(that.avgAmountPumped, avgAmountPumped) == 0)
                    && (Double.compare(that.avgAmountPumpedRight, avgAmountPumpedRight) == 0)
                    && (Double.compare(that.avgAmountPumpedLeft, avgAmountPumpedLeft) == 0);
        }

        @Override
        public int hashCode() {
            return Objects.hash(
                    avgPumps,
                    avgAmountPumped,
                    avgAmountPumpedRight,
                    avgAmountPumpedLeft);
        }
    }

    /**
     * Diaper snapshot for {@code Other days}.
     */
    public static class DiaperOtherDaysSnapshot {
        /**
         * Float per-day averages sit beside a last change time and a whole-number total; the
         * constructor takes them in declaration order.
         */
        public final float avgDiaperMixedPerDay;
        public final float avgDiaperPeePerDay;
        public final float avgDiaperPoopPerDay;
        public final float avgDiaperDryPerDay;
        public final long avgTimeBetweenChanges;
        public final long lastDiaperChange;
        public final int totalDiapers;

        public DiaperOtherDaysSnapshot(
                float avgDiaperMixedPerDay,
                float avgDiaperPeePerDay,
                float avgDiaperPoopPerDay,
                float avgDiaperDryPerDay,
                long avgTimeBetweenChanges,
                long lastDiaperChange,
                int totalDiapers) {
            this.avgDiaperMixedPerDay = avgDiaperMixedPerDay;
            this.avgDiaperPeePerDay = avgDiaperPeePerDay;
            this.avgDiaperPoopPerDay = avgDiaperPoopPerDay;
            this.avgDiaperDryPerDay = avgDiaperDryPerDay;
            this.avgTimeBetweenChanges = avgTimeBetweenChanges;
            this.lastDiaperChange = lastDiaperChange;
            this.totalDiapers = totalDiapers;
        }

        public float getAvgDiaperMixedPerDay() {
            return avgDiaperMixedPerDay;
        }

        public float getAvgDiaperPeePerDay() {
            return avgDiaperPeePerDay;
        }

        public float getAvgDiaperPoopPerDay() {
            return avgDiaperPoopPerDay;
        }

        public float getAvgDiaperDryPerDay() {
            return avgDiaperDryPerDay;
        }

        public long getAvgTimeBetweenChanges() {
            return avgTimeBetweenChanges;
        }

        public long getLastDiaperChange() {
            return lastDiaperChange;
        }

        public int getTotalDiapers() {
            return totalDiapers;
        }

        /**
         * instanceof check; the float averages go through Float.compare, and the two longs and the
         * int are compared exactly.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof DiaperOtherDaysSnapshot))
                return false;
            DiaperOtherDaysSnapshot that = (DiaperOtherDaysSnapshot)o;
            return (Float.compare(that.avgDiaperMixedPerDay, avgDiaperMixedPerDay) == 0)
                    && (Float.compare(that.avgDiaperPeePerDay, avgDiaperPeePerDay) == 0)
                    && (Float.compare(that.avgDiaperPoopPerDay, avgDiaperPoopPerDay) == 0)
                    && (Float.compare(that.avgDiaperDryPerDay, avgDiaperDryPerDay) == 0)
                    && (avgTimeBetweenChanges == that.avgTimeBetweenChanges)
                    && (lastDiaperChange == that.lastDiaperChange)
                    && (totalDiapers == that.totalDiapers);
        }

        @Override
        public int hashCode() {
            return Objects.hash(
                    avgDiaperMixedPerDay,
                    avgDiaperPeePerDay,
                    avgDiaperPoopPerDay,
                    avgDiaperDryPerDay,
                    avgTimeBetweenChanges,
                    lastDiaperChange,
                    totalDiapers);
        }
    }

    /**
     * Sleep snapshot for a single day. Entries arrive newest first, so "last" is the first one
     * seen. Sleeps that end on the day they start are counted and averaged; of those that cross
     * midnight only the newest is kept. Long.MIN_VALUE marks a time that was never set.
     */
    public static class SleepSnapshot {
        /**
         * Public final fields without getters; callers read them directly.
         */
        public final long lastSleepStart;
        public final long lastSleepDuration;
        public final int totalSleeps;
        public final long avgSleepDuration;
        public final long lastOvernightStart;
        public final long lastOvernightDuration;

        /**
         * Parameters map one to one onto the fields in declaration order, stored unchecked.
         */
        public SleepSnapshot(
                long lastSleepStart,
                long lastSleepDuration,
                int totalSleeps,
                long avgSleepDuration,
                long lastOvernightStart,
                long lastOvernightDuration) {
            this.lastSleepStart = lastSleepStart;
            this.lastSleepDuration = lastSleepDuration;
            this.totalSleeps = totalSleeps;
            this.avgSleepDuration = avgSleepDuration;
            this.lastOvernightStart = lastOvernightStart;
            this.lastOvernightDuration = lastOvernightDuration;
        }

        /**
         * getClass check over all six fields compared exactly, so two snapshots with unset times
         * are equal only when the same times are unset.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if ((o == null) || (getClass() != o.getClass()))
                return false;
            SleepSnapshot that = (SleepSnapshot)o;
            return (lastSleepStart == that.lastSleepStart)
                    && (lastSleepDuration == that.lastSleepDuration)
                    && (totalSleeps == that.totalSleeps)
                    && (avgSleepDuration == that.avgSleepDuration)
                    && (lastOvernightStart == that.lastOvernightStart)
                    && (lastOvernightDuration == that.lastOvernightDuration);
        }

        /**
         * Hashes the same six fields that equals compares.
         */
        @Override
        public int hashCode() {
            return Objects.hash(
                    lastSleepStart,
                    lastSleepDuration,
                    totalSleeps,
                    avgSleepDuration,
                    lastOvernightStart,
                    lastOvernightDuration);
        }
    }

    /**
     * Sleep snapshot for {@code Other days}: naps (sleeps within one day) per day and their average
     * length, and for overnight sleeps the average start and end time of day placed on today's
     * date (Long.MIN_VALUE when there was none) and their average length.
     */
    public static class SleepOtherDaysSnapshot {
        /**
         * Public final fields without getters; totalNaps and totalNights are counts held beside
         * the averages.
         */
        public final int totalNaps;
        public final float avgNapsPerDay;
        public final long avgNapDuration;
        public final int totalNights;
        public final long avgNightStart;
        public final long avgNightEnd;
        public final long avgNightDuration;

        public SleepOtherDaysSnapshot(
                int totalNaps,
                float avgNapsPerDay,
                long avgNapDuration,
                int totalNights,
                long avgNightStart,
                long avgNightEnd,
                long avgNightDuration) {
            this.totalNaps = totalNaps;
            this.avgNapsPerDay = avgNapsPerDay;
            this.avgNapDuration = avgNapDuration;
            this.totalNights = totalNights;
            this.avgNightStart = avgNightStart;
            this.avgNightEnd = avgNightEnd;
            this.avgNightDuration = avgNightDuration;
        }

        /**
         * instanceof check; only avgNapsPerDay is a float and goes through Float.compare, and the
         * rest are compared exactly.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof SleepOtherDaysSnapshot))
                return false;
            SleepOtherDaysSnapshot that = (SleepOtherDaysSnapshot)o;
            return (totalNaps == that.totalNaps)
                    && (Float.compare(that.avgNapsPerDay, avgNapsPerDay) == 0)
                    && (avgNapDuration == that.avgNapDuration)
                    && (totalNights == that.totalNights)
                    && (avgNightStart == that.avgNightStart)
                    && (avgNightEnd == that.avgNightEnd)
                    && (avgNightDuration == that.avgNightDuration);
        }

        /**
         * Hashes the same seven fields that equals compares.
         */
        @Override
        public int hashCode() {
            return Objects.hash(
                    totalNaps,
                    avgNapsPerDay,
                    avgNapDuration,
                    totalNights,
                    avgNightStart,
                    avgNightEnd,
                    avgNightDuration);
        }
    }
}
