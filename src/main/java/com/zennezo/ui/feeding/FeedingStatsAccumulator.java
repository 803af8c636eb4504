/*
 * Collects feeding, pumping, diaper-side and sleep statistics from activities passed one at a time
 * to saveEntry, then turns them into per-event and per-day averages in getEntry. Entries are
 * grouped into day slots: whenever an entry's start time falls outside the current day, slotIndex
 * advances and every per-day registry gets a zero entry for the new day. Entries therefore need to
 * arrive grouped by day, because a day that is left and entered again gets a second slot.
 * Long.MIN_VALUE marks unset totals and times, and clear restores that state before a new pass.
 */
package com.zennezo.ui.feeding;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import app.activity.Activity2;
import app.activity.BottleActivity;
import app.activity.BreastEntry;
import app.activity.BreastFeedingEvent;
import app.activity.DurationActivity;
import app.activity.PumpingActivity;
import app.collections.ActivityRegistry;
import com.zennezo.feeding.datablocks.OtherDaysSnapshotsBlock;
import com.zennezo.feeding.datablocks.SnapshotsBlock;
import com.zennezo.utils.CommonUtils;

public final class FeedingStatsAccumulator implements FeedingEntryHolder {

    /**
     * Used by ActivityStatsBuilder.scaleValue to convert bottle and pumping volumes.
     */
    public final LiquidUnit settings;
    /**
     * Scratch calendar shared by toSlotTime and the same-day and time-of-day checks for sleep
     * entries; it is not thread-safe to share.
     */
    public final Calendar workCalendar;

    /**
     * Registries keyed by slotIndex hold one value per day; all of them get an entry when a day
     * opens, so their sizes equal the number of days seen.
     */
    public final ActivityRegistry feedCounts = new ActivityRegistry(null);
    /**
     * mealCount and pumpCount drive both the per-event averages and the interval average.
     */
    public int mealCount = 0;
    /**
     * Start of the previous breast or bottle entry, used to measure the gap to the next one.
     */
    public long lastEventTime = Long.MIN_VALUE;
    /**
     * Starts unset, and the first measured gap replaces the sentinel instead of adding to it.
     */
    public long totalInterval = Long.MIN_VALUE;
    public long totalAmount = Long.MIN_VALUE;
    public final ActivityRegistry slotCounts = new ActivityRegistry(null);
    public final ActivityRegistry slotDurations = new ActivityRegistry(null);
    public final ActivityRegistry slotAmounts = new ActivityRegistry(null);
    public final ActivityRegistry slotDurationCounts = new ActivityRegistry(null);
    public int pumpCount = 0;
    /**
     * Sum of scaled bottle volumes; averageAmount is recomputed from it in getEntry and is reset
     * only by clear.
     */
    public double totalVolume = 0;
    public double averageAmount;
    public final ActivityRegistry bottleCounts = new ActivityRegistry(null);
    public final ActivityRegistry bottleAmounts = new ActivityRegistry(null);
    public final ActivityRegistry bottleSecondAmounts = new ActivityRegistry(null);
    public final ActivityRegistry bottleThirdAmounts = new ActivityRegistry(null);
    /**
     * breastFeedCount, firstEventTime, the side registries, totalGap and lastTimestamp are filled
     * only by type 4 entries.
     */
    public int breastFeedCount;
    public long firstEventTime = Long.MIN_VALUE;
    public final ActivityRegistry leftSideCounts = new ActivityRegistry(null);
    public final ActivityRegistry rightSideCounts = new ActivityRegistry(null);
    public final ActivityRegistry bothSideCounts = new ActivityRegistry(null);
    public final ActivityRegistry otherSideCounts = new ActivityRegistry(null);
    public long totalGap;
    public long lastTimestamp = Long.MIN_VALUE;

    // Sessions that start and end on the same day
    public int withinDayCount;
    /**
     * Per-day count of same-day sessions, used for their per-day average.
     */
    public final ActivityRegistry sleepSlots = new ActivityRegistry(null);
    public long withinDayDuration;
    // Sessions that span more than one day
    public long outOfRangeDuration;
    /**
     * Sums of time-of-day offsets in milliseconds for sessions that cross midnight, averaged in
     * getEntry.
     */
    public long sumStartTimes = Long.MIN_VALUE;
    public long sumEndTimes = Long.MIN_VALUE;
    public int outOfRangeCount;

    /**
     * slotCalendar finds day bounds, slotIndex numbers the current day from 1, and slotStart and
     * slotEnd hold that day's bounds.
     */
    public final Calendar slotCalendar;
    public int slotIndex = 0;
    public long slotStart = Long.MIN_VALUE;
    public long slotEnd = Long.MIN_VALUE;

    public FeedingStatsAccumulator(LiquidUnit settings) {
        this.settings = settings;
        this.slotCalendar = Calendar.getInstance();
        this.workCalendar = Calendar.getInstance();
    }

    /**
     * Adds to a total unless it still holds the sentinel, in which case add becomes the first
     * value; sumIfSet(Long.MIN_VALUE, 5) gives 5 and sumIfSet(10, 5) gives 15.
     */
    public static long sumIfSet(long current, long add) {
        if (current != Long.MIN_VALUE) {
            return current + add;
        }
        return add;
    }

    /**
     * Averages over every day slot, including days whose value is null or 0; days holding 100.0,
     * 50.0 and 0.0 give 50.0.
     */
    public static double averageOfDoubles(ActivityRegistry registry) {
        double result = 0.0;
        int count = registry.size();
        if (count > 0) {
            for (int i = 0; i < registry.size(); i++) {
                Double v = (Double) registry.valueAt(i);
                if (v != null) {
                    result += v;
                }
            }
            // Dividing by count rather than by non-null values keeps empty days in the average.
            result /= count;
        }
        return result;
    }

    /**
     * Averages per-day counts over every slot; counts of 2, 3 and 0 give 5 / 3, about 1.67, and an
     * empty registry gives 0.
     */
    public static float averageOfInts(ActivityRegistry registry) {
        if (registry.isEmpty()) {
            return 0.0f;
        }
        int count = 0;
        for (int i = 0; i < registry.size(); i++) {
            Integer v = (Integer) registry.valueAt(i);
            if (v != null) {
                count += v;
            }
        }
        return (float) count / registry.size();
    }

    /**
     * Returns hours and minutes since midnight in milliseconds, ignoring seconds, using work as
     * scratch; 22:30 gives 22 * 3,600,000 + 30 * 60,000 = 81,000,000.
     */
    public static long timeOfDayMillis(Calendar work, long ts) {
        work.setTimeInMillis(ts);
        long result = TimeUnit.MILLISECONDS.convert(work.get(Calendar.HOUR_OF_DAY),
                TimeUnit.HOURS);
        result += TimeUnit.MILLISECONDS.convert(work.get(Calendar.MINUTE), TimeUnit.MINUTES);
        return result;
    }

    /**
     * Applies the hours and minutes of the given time of day to the given day.
     */
    public final long toSlotTime(long day, long time) {
        // 81,000,000 ms is 1350 minutes, which gives hour 22 and minute 30; seconds and
        // milliseconds are kept from day.
        long minutes = time / 60000L;
        long h = minutes / 60L;
        long m = minutes % 60L;
        Calendar work = workCalendar;
        work.setTimeInMillis(day);
        work.set(Calendar.HOUR_OF_DAY, (int) h);
        work.set(Calendar.MINUTE, (int) m);
        return work.getTimeInMillis();
    }

    /**
     * Adds one activity to the totals of its type and to the counters of the day slot its start
     * time falls in.
     */
    @Override
    public final void saveEntry(Activity2 activity2) {
        final long ts = activity2.startTime;

        final ActivityRegistry feedCounts = this.feedCounts;
        final ActivityRegistry slotCounts = this.slotCounts;
        final ActivityRegistry slotAmounts = this.slotAmounts;
        final ActivityRegistry slotDurationCounts = this.slotDurationCounts;

        final ActivityRegistry leftSideCounts = this.leftSideCounts;
        final ActivityRegistry rightSideCounts = this.rightSideCounts;
        final ActivityRegistry bothSideCounts = this.bothSideCounts;
        final ActivityRegistry otherSideCounts = this.otherSideCounts;

        final ActivityRegistry bottleCounts = this.bottleCounts;
        final ActivityRegistry bottleAmounts = this.bottleAmounts;
        final ActivityRegistry bottleSecondAmounts = this.bottleSecondAmounts;
        final ActivityRegistry bottleThirdAmounts = this.bottleThirdAmounts;

        final ActivityRegistry sleepSlots = this.sleepSlots;

        // A new slot opens for the first entry after construction or clear, and for any entry
        // outside the current day's bounds.
        if (slotStart == Long.MIN_VALUE && slotEnd == Long.MIN_VALUE ||
                ts < slotStart || ts >= slotEnd) {
            // slotIndex is bumped before use, so the first day is slot 1.
            final int slotIndex = ++this.slotIndex;
            final Calendar work = this.slotCalendar;
            // Start of period
            work.setTimeInMillis(ts);
            CommonUtils.setToStartOfDay(work);
            this.slotStart = work.getTimeInMillis();
            // End of period
            CommonUtils.setToEndOfDay(work);
            this.slotEnd = work.getTimeInMillis();

            // Every per-day registry gets a zero for the new day, so days without a given type
            // still count in the per-day averages.
            slotCounts.put(slotIndex, 0);
            slotAmounts.put(slotIndex, 0.0);
            slotDurationCounts.put(slotIndex, 0);

            leftSideCounts.put(slotIndex, 0);
            rightSideCounts.put(slotIndex, 0);
            bothSideCounts.put(slotIndex, 0);
            otherSideCounts.put(slotIndex, 0);
            feedCounts.put(slotIndex, 0);

            bottleCounts.put(slotIndex, 0);
            bottleAmounts.put(slotIndex, 0.0);
            bottleSecondAmounts.put(slotIndex, 0.0);
            bottleThirdAmounts.put(slotIndex, 0.0);

            sleepSlots.put(slotIndex, 0);
        }

        final Calendar work;

        // Types 1 to 5 feed separate statistics; other types only open a day slot.
        switch (activity2.getType()) {
            // Breast Entry
            case 1: {
                ++mealCount;
                incrementCount(feedCounts);
                BreastEntry breastEntry = (BreastEntry) activity2;
                // totalAmount sums the left and right durations of each breast entry, and getEntry
                // divides it by mealCount.
                totalAmount = sumIfSet(totalAmount, (breastEntry.leftDuration + breastEntry.rightDuration));
                // The gap is taken as an absolute value, so entries may come in ascending or
                // descending time order; breast and bottle entries share one chain of gaps.
                if (lastEventTime != Long.MIN_VALUE) {
                    totalInterval = sumIfSet(totalInterval, Math.abs(lastEventTime - activity2.startTime));
                }
                lastEventTime = activity2.startTime;
                incrementCount(slotCounts);
                final long value = breastEntry.leftDuration + breastEntry.rightDuration;
                final int slotIndex = this.slotIndex;
                // Per-day breast duration; a missing or sentinel value starts from this entry's
                // duration.
                Long currValue = (Long) slotDurations.get(slotIndex);
                if (currValue != null && currValue != Long.MIN_VALUE) {
                    currValue += value;
                } else {
                    currValue = value;
                }
                slotDurations.put(slotIndex, currValue);
                break;
            }
            // Bottle
            case 2: {
                ++pumpCount;
                incrementCount(feedCounts);
                BottleActivity bottleActivity = (BottleActivity) activity2;

                if (lastEventTime != Long.MIN_VALUE) {
                    totalInterval = sumIfSet(totalInterval, Math.abs(lastEventTime - activity2.startTime));
                }
                lastEventTime = activity2.startTime;

                // Volume is scaled once into the running total and again into the day's slot
                // amount.
                totalVolume = ActivityStatsBuilder.scaleValue(settings, bottleActivity.volume) + totalVolume;
                addDouble(slotAmounts, ActivityStatsBuilder.scaleValue(settings, bottleActivity.volume));
                incrementCount(slotDurationCounts);
                break;
            }
            // Pumping
            case 3: {
                // Pumping keeps per-day counts and per-day volumes for both sides together and for
                // each side apart.
                incrementCount(bottleCounts);
                PumpingActivity entry = (PumpingActivity) activity2;
                double left = ActivityStatsBuilder.scaleValue(settings, entry.leftVolume);
                double right = ActivityStatsBuilder.scaleValue(settings, entry.rightVolume);
                addDouble(bottleAmounts, right + left);
                addDouble(bottleSecondAmounts, left);
                addDouble(bottleThirdAmounts, right);
                break;
            }
            // Breastfeeding details
            case 4: {
                ++breastFeedCount;
                BreastFeedingEvent bfEvent = (BreastFeedingEvent) activity2;
                // diaperType values 1 to 4 pick a side counter; any other value counts only toward
                // breastFeedCount and the gaps.
                switch (bfEvent.diaperType) {
                    case 1: {
                        incrementCount(leftSideCounts);
                        break;
                    }
                    case 2: {
                        incrementCount(rightSideCounts);
                        break;
                    }
                    case 3: {
                        incrementCount(bothSideCounts);
                        break;
                    }
                    case 4: {
                        incrementCount(otherSideCounts);
                        break;
                    }
                }
                // firstEventTime keeps the start of the first type 4 entry seen.
                if (firstEventTime == Long.MIN_VALUE) {
                    firstEventTime = bfEvent.startTime;
                }
                // totalGap adds previous minus current start time, so it grows when these entries
                // arrive newest first.
                if (lastTimestamp != Long.MIN_VALUE) {
                    totalGap += lastTimestamp - bfEvent.startTime;
                }
                lastTimestamp = bfEvent.startTime;
                break;
            }
            // Duration entries are split by whether start and end fall on the same calendar day.
            case 5: {
                DurationActivity durationActivity = (DurationActivity) activity2;
                long endTime = durationActivity.duration + durationActivity.startTime;
                work = workCalendar;
                // A session from 23:00 to 01:00 the next day is not the same day, so it adds its
                // clock times to the cross-day sums instead of the per-day count.
                if (CommonUtils.isSameDay(work, durationActivity.startTime, endTime)) {
                    ++withinDayCount;

                    incrementCount(sleepSlots);
                    withinDayDuration = sumIfSet(withinDayDuration, durationActivity.duration);
                } else {
                    ++outOfRangeCount;

                    outOfRangeDuration = sumIfSet(outOfRangeDuration, durationActivity.duration);
                    sumStartTimes = sumIfSet(sumStartTimes,
                            timeOfDayMillis(work, durationActivity.startTime));
                    sumEndTimes = sumIfSet(sumEndTimes,
                            timeOfDayMillis(work, durationActivity.startTime + durationActivity.duration));
                }
            }
        }
    }

    /**
     * Restores every total and registry to its starting state so the accumulator can be reused for
     * another pass.
     */
    @Override
    public final void clear() {
        mealCount = 0;
        lastEventTime = Long.MIN_VALUE;
        totalInterval = Long.MIN_VALUE;
        totalAmount = Long.MIN_VALUE;
        slotCounts.clear();
        slotDurations.clear();
        slotAmounts.clear();
        slotDurationCounts.clear();
        pumpCount = 0;
        firstEventTime = Long.MIN_VALUE;
        breastFeedCount = 0;
        leftSideCounts.clear();
        rightSideCounts.clear();
        bothSideCounts.clear();
        otherSideCounts.clear();
        totalGap = 0L;
        lastTimestamp = Long.MIN_VALUE;
        averageAmount = 0.0;
        totalVolume = 0.0;
        bottleCounts.clear();
        bottleAmounts.clear();
        bottleSecondAmounts.clear();
        bottleThirdAmounts.clear();
        // Sessions that start and end on the same day
        withinDayCount = 0;
        sleepSlots.clear();
        withinDayDuration = 0L;
        // Sessions that span more than one day
        outOfRangeDuration = 0L;
        sumStartTimes = Long.MIN_VALUE;
        sumEndTimes = Long.MIN_VALUE;
        outOfRangeCount = 0;
        // slotIndex and the slot bounds are reset, so the next saveEntry opens slot 1 again.
        slotCalendar.setTimeInMillis(System.currentTimeMillis());
        slotIndex = 0;
        slotStart = Long.MIN_VALUE;
        slotEnd = Long.MIN_VALUE;
    }

    /**
     * Builds one snapshot block from the collected data, or returns null when no section has data.
     */
    @Override
    public final SnapshotsBlock getEntry() {
        long averageInterval = Long.MIN_VALUE;
        if (totalInterval != Long.MIN_VALUE) {
            // With n breast and bottle entries there are n - 1 gaps; three entries at 08:00, 11:00
            // and 13:00 give (3 h + 2 h) / 2 = 2.5 h, and a single entry leaves the sentinel.
            final int count = mealCount + pumpCount - 1;
            if (count > 0) {
                averageInterval = totalInterval / count;
            }
        }

        SnapshotsBlock.BreastFeedingSnapshot breastFeedingSummary = null;
        if (mealCount != 0) {
            // Average per breast entry of the summed left and right durations.
            long averageAmount = totalAmount / mealCount;
            float averageOfMeals = averageOfInts(slotCounts);
            long averageFeedDuration = 0L;
            if (!slotDurations.isEmpty() && mealCount != 0) {
                long totalDuration = 0L;
                for (int i = 0; i < slotDurations.size(); i++) {
                    Long val = (Long) slotDurations.valueAt(i);
                    if (val != null) {
                        totalDuration += val;
                    }
                }
                // Total breast duration is divided by the number of day slots, not by mealCount,
                // which gives a per-day duration.
                averageFeedDuration = totalDuration / slotCounts.size();
            }
            breastFeedingSummary = new SnapshotsBlock.BreastFeedingSnapshot(
                    averageAmount,
                    averageOfMeals,
                    averageFeedDuration
            );
        }

        SnapshotsBlock.BottleFeedingSnapshot solidFeedingSummary = null;
        // The bottle section exists only if at least one day had a bottle entry.
        for (int i = 0; i < slotDurationCounts.size(); i++) {
            if ((Integer) slotDurationCounts.valueAt(i) > 0) {
                float averageOfEvents = averageOfInts(slotDurationCounts);
                double averageVolume = pumpCount == 0 || totalVolume == 0.0 ?
                    0.0 : totalVolume / pumpCount;
                if (!slotAmounts.isEmpty() && pumpCount != 0) {
                    // Writes the averageAmount field as bottle volume per day slot, while
                    // averageVolume is volume per bottle.
                    averageAmount = totalVolume / slotAmounts.size();
                }
                solidFeedingSummary = new SnapshotsBlock.BottleFeedingSnapshot(averageOfEvents,
                        averageVolume, averageAmount);
                break;
            }
        }

        // The pumping section exists only if some day had a pumping entry; all its values are
        // per-day averages.
        SnapshotsBlock.PumpingOtherDaysSnapshot bottleFeedingSummary = null;
        for (int i = 0; i < bottleCounts.size(); i++) {
            if ((Integer) bottleCounts.valueAt(i) > 0) {
                float averageOfExpressions = averageOfInts(bottleCounts);
                double averageVolume = averageOfDoubles(bottleAmounts);
                double leftVolume = averageOfDoubles(bottleSecondAmounts);
                double rightVolume = averageOfDoubles(bottleThirdAmounts);
                bottleFeedingSummary = new SnapshotsBlock.PumpingOtherDaysSnapshot(averageOfExpressions,
                        averageVolume, rightVolume, leftVolume);
                break;
            }
        }

        SnapshotsBlock.DiaperOtherDaysSnapshot feedDetails = null;
        if (breastFeedCount != 0) {
            long breastIntervalAverage = Long.MIN_VALUE;
            if (breastFeedCount > 1) {
                // n entries have n - 1 gaps; with one entry the average stays at the sentinel.
                breastIntervalAverage = totalGap / (breastFeedCount - 1);
            }
            feedDetails = new SnapshotsBlock.DiaperOtherDaysSnapshot(
                averageOfInts(bothSideCounts),
                averageOfInts(leftSideCounts),
                averageOfInts(rightSideCounts),
                averageOfInts(otherSideCounts),
                breastIntervalAverage,
                firstEventTime,
                breastFeedCount
            );
        }

        SnapshotsBlock.SleepOtherDaysSnapshot feedingSessionStats = null;
        // The sleep section appears if there is at least one same-day or cross-day session.
        if (withinDayCount != 0 || outOfRangeCount != 0) {
            float withinDayCountAverage = 0.0f;
            long withinDayDurationAverage = 0L;
            if (withinDayCount != 0) {
                withinDayCountAverage = averageOfInts(sleepSlots);
                withinDayDurationAverage = withinDayDuration / withinDayCount;
            }

            long averageStartTime = Long.MIN_VALUE;
            long averageEndTime = Long.MIN_VALUE;
            long averageDuration = 0L;
            if (outOfRangeCount != 0) {
                // Averaging times of day works on milliseconds since midnight; starts at 22:00 and
                // 23:00 average to 22:30.
                final long avgStart = sumStartTimes / outOfRangeCount;
                final long avgEnd = sumEndTimes / outOfRangeCount;
                averageDuration = outOfRangeDuration / outOfRangeCount;
                final long currTime = System.currentTimeMillis();
                // The averaged clock times are placed on today's date so they can be shown as
                // times.
                averageStartTime = toSlotTime(currTime, avgStart);
                averageEndTime = toSlotTime(currTime, avgEnd);
            }
            feedingSessionStats = new SnapshotsBlock.SleepOtherDaysSnapshot(
                    withinDayCount,
                    withinDayCountAverage,
                    withinDayDurationAverage,
                    outOfRangeCount,
                    averageStartTime,
                    averageEndTime,
                    averageDuration
            );
        }

        // Null is returned only when all five sections are null; averageInterval alone does not
        // produce a block.
        return breastFeedingSummary == null && solidFeedingSummary == null && bottleFeedingSummary == null
                && feedDetails == null && feedingSessionStats == null ? null :
                new OtherDaysSnapshotsBlock(averageInterval,
                        breastFeedingSummary, solidFeedingSummary,
                        bottleFeedingSummary, feedDetails, feedingSessionStats);
    }

    /**
     * Adds one to the current day's count, starting at 1 if the day has no value.
     */
    public final void incrementCount(ActivityRegistry registry) {
        final int index = slotIndex;
        Integer value = (Integer) registry.get(index);
        if (value != null) {
            ++value;
        } else {
            value = 1;
        }
        registry.put(slotIndex, value);
    }

    /**
     * Adds val to the current day's total, starting from val if the day has no value.
     */
    public final void addDouble(ActivityRegistry registry, double val) {
        int index = slotIndex;
        Double currValue = (Double) registry.get(index);
        if (currValue != null) {
            currValue += val;
        } else {
            currValue = val;
        }
        registry.put(slotIndex, currValue);
    }
}
