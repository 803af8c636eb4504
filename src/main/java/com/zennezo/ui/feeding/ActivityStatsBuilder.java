/*
 * Accumulates one day's activities into per-kind totals and turns them into a
 * OneDaySnapshotsBlock. saveEntry is called once per activity: it dispatches on the activity type,
 * casts the entry to its class and updates only that kind's counters. getEntry then builds a
 * feeding, pumping, diaper or sleep snapshot for each kind that received entries. clear resets the
 * counters so the same builder can collect another day. Long.MIN_VALUE marks times that have not
 * been set yet.
 */
package com.zennezo.ui.feeding;

import java.util.Calendar;

import ads2.TextFormatter;
import app.activity.Activity2;
import app.activity.BottleActivity;
import app.activity.BreastEntry;
import app.activity.BreastFeedingEvent;
import app.activity.DurationActivity;
import app.activity.PumpingActivity;
import com.zennezo.feeding.datablocks.OneDaySnapshotsBlock;
import com.zennezo.feeding.datablocks.SnapshotsBlock;
import com.zennezo.utils.CommonUtils;

public final class ActivityStatsBuilder implements FeedingEntryHolder {

    /**
     * Unit that bottle and pumping volumes are converted and rounded to before they are summed.
     */
    public final LiquidUnit type;
    public final Calendar calendar;
    public final int sessionId;

    /**
     * End side of the most recent nursing entry; bottle entries move latestTime but leave this
     * value as it was.
     */
    public int latestValue = 0;
    public long latestTime = Long.MIN_VALUE;
    public int activityCount;
    public int feedCount;
    public long totalDuration;
    public double totalAmount;

    // breastfeeding events stats
    public long firstEventTime = Long.MIN_VALUE;
    public int eventCount;
    public int leftCount;
    public int rightCount;
    public int bottleCount;
    public int otherCount;
    public long totalGap;
    public long lastTime = Long.MIN_VALUE;

    // pump stats
    public int firstAmount = 0;
    public int rangeCount;
    public double sumLeft;
    public double sumRight;
    public boolean hasFirst;

    // sleep stats
    public long firstTime = Long.MIN_VALUE;
    public long sleepStart;
    public int sleepCount;
    public long totalSleep;
    public long sleepEnd = Long.MIN_VALUE;
    public long lastSleepEnd;

    public ActivityStatsBuilder(LiquidUnit type, int sessionId) {
        this.type = type;
        this.sessionId = sessionId;
        // Reused for every same-day check in saveEntry, in the default time zone.
        this.calendar = Calendar.getInstance();
    }

    @Override
    public final void saveEntry(Activity2 entry) {
        final double amount;
        final int type = entry.getActivityType();
        switch (type) {
            case 1: {
                ++this.activityCount;
                BreastEntry nursingEntry = (BreastEntry) entry;
                // Each side is cut to whole seconds before adding, so 61500 ms on the left and
                // 2999 ms on the right add 61000 + 2000 = 63000 ms.
                this.totalDuration += 1000 * (nursingEntry.leftDuration / 1000) + 1000 * (nursingEntry.rightDuration / 1000);
                // Strictly greater, so of two entries with the same start, the one saved first
                // keeps its end side.
                if (entry.startTime > this.latestTime) {
                    this.latestTime = entry.startTime;
                    this.latestValue = nursingEntry.endSide;
                }
                break;
            }
            case 2: {
                ++this.feedCount;
                amount = ((BottleActivity) entry).volume;
                this.totalAmount += scaleValue(this.type, amount);
                if (entry.startTime > this.latestTime) {
                    this.latestTime = entry.startTime;
                }
                break;
            }
            case 3: {
                PumpingActivity entury = (PumpingActivity) entry;
                // Only the first pumping entry saved sets firstAmount, from its lastSide.
                if (!hasFirst) {
                    hasFirst = true;
                    firstAmount = entury.lastSide;
                }
                ++this.rangeCount;
                // Each volume is converted and rounded on its own, so the sums are sums of rounded
                // values.
                this.sumRight += scaleValue(this.type, entury.leftVolume);
                this.sumLeft += scaleValue(this.type, entury.rightVolume);
                break;
            }
            case 5: {
                DurationActivity durEntry = (DurationActivity) entry;
                // The first duration entry saved fills firstTime and sleepStart with its start and
                // its duration.
                if (this.firstTime == Long.MIN_VALUE) {
                    firstTime = durEntry.startTime;
                    sleepStart = durEntry.duration;
                }
                long endTime = durEntry.startTime + durEntry.duration;
                // Entries that end on the day they start add to sleepCount and totalSleep; of the
                // entries that cross into another day, only the first one saved fills sleepEnd and
                // lastSleepEnd.
                if (CommonUtils.isSameDay(calendar, durEntry.startTime, endTime)) {
                    ++sleepCount;
                    totalSleep = FeedingStatsAccumulator.sumIfSet(totalSleep, durEntry.duration);
                } else {
                    if (sleepEnd == Long.MIN_VALUE) {
                        sleepEnd = durEntry.startTime;
                        lastSleepEnd = durEntry.duration;
                    }
                }
                break;
            }
            case 4: {
                ++this.eventCount;
                BreastFeedingEvent entry2 = (BreastFeedingEvent) entry;
                // Types 1 to 4 each raise one tally; any other value counts only toward
                // eventCount.
                switch (entry2.diaperType) {
                    case 1:
                        ++this.leftCount;
                        break;
                    case 2:
                        ++this.rightCount;
                        break;
                    case 3:
                        ++this.bottleCount;
                        break;
                    case 4:
                        ++this.otherCount;
                        break;
                    default:
                        break;
                }
                if (this.firstEventTime == Long.MIN_VALUE) {
                    this.firstEventTime = entry2.startTime;
                }
                // Adds the gap from the previous entry's start back to this one, which is positive
                // when entries are saved newest first. For example, starts at 10:00, 8:00 and 7:00
                // give 2 h + 1 h = 3 h, and getEntry reports 3 h / 2 = 1.5 h.
                if (this.lastTime != Long.MIN_VALUE) {
                    this.totalGap += (this.lastTime - entry2.startTime);
                }
                this.lastTime = entry2.startTime;
                break;
            }
        }
    }

    /**
     * Converts with the unit, then rounds to a whole number for ML and uses
     * TextFormatter.roundAmount otherwise, so a converted 120.6 becomes 121 in ML.
     */
    public static double scaleValue(LiquidUnit unit, double v1) {
        double v2 = unit.convert(v1);
        return (unit == LiquidUnit.ML)
                ? (double) Math.round(v2)
                : TextFormatter.roundAmount(v2);
    }

    @Override
    public final SnapshotsBlock getEntry() {
        // Each snapshot exists only when its kind received entries. The feeding snapshot merges
        // nursing and bottle counts, so 3 nursing and 2 bottle entries report a total of 5.
        SnapshotsBlock.FeedingSnapshot summary = (this.activityCount != 0 || this.feedCount != 0)
                ? new SnapshotsBlock.FeedingSnapshot(
                        this.latestValue,
                        this.latestTime,
                        this.activityCount + this.feedCount,
                        this.totalDuration,
                        this.activityCount,
                        this.feedCount,
                        this.totalAmount)
                : null;
        // sumLeft holds the right-side volumes and sumRight the left ones (see saveEntry).
        SnapshotsBlock.PumpingSnapshot pumpData = (this.rangeCount != 0)
                ? new SnapshotsBlock.PumpingSnapshot(
                        this.firstAmount,
                        this.rangeCount,
                        this.sumLeft + this.sumRight,
                        this.sumLeft,
                        this.sumRight)
                : null;
        // The average gap needs at least two events; with only one it is Long.MIN_VALUE.
        SnapshotsBlock.DiaperSnapshot dates = (this.eventCount != 0)
                ? new SnapshotsBlock.DiaperSnapshot(
                        this.firstEventTime,
                        this.eventCount,
                        this.bottleCount,
                        this.leftCount,
                        this.rightCount,
                        this.otherCount,
                        (this.eventCount > 1)
                                ? (this.totalGap / (this.eventCount - 1))
                                : Long.MIN_VALUE)
                : null;
        // Built even when only cross-day entries exist, and in that case the average is 0 instead
        // of a division by zero.
        SnapshotsBlock.SleepSnapshot sleepData = (this.sleepCount != 0 || this.sleepEnd != Long.MIN_VALUE)
                ? new SnapshotsBlock.SleepSnapshot(
                        this.firstTime,
                        this.sleepStart,
                        this.sleepCount,
                        (this.sleepCount != 0) ? (this.totalSleep / this.sleepCount) : 0,
                        this.sleepEnd,
                        this.lastSleepEnd)
                : null;
        // Returns null when no kind received any entry.
        SnapshotsBlock snapshot = (summary != null || pumpData != null || dates != null || sleepData != null)
                ? new OneDaySnapshotsBlock(
                        this.sessionId,
                        summary,
                        pumpData,
                        dates, sleepData)
                : null;
        return snapshot;
    }

    @Override
    public final void clear() {
        // Restores each accumulator to its declared starting value; type, calendar and sessionId
        // are kept.
        this.latestValue = 0;
        this.latestTime = Long.MIN_VALUE;
        this.activityCount = 0;
        this.feedCount = 0;
        this.totalDuration = 0;
        this.totalAmount = 0;
        this.firstEventTime = Long.MIN_VALUE;
        this.eventCount = 0;
        this.leftCount = 0;
        this.rightCount = 0;
        this.bottleCount = 0;
        this.otherCount = 0;
        this.totalGap = 0;
        this.lastTime = Long.MIN_VALUE;
        this.firstAmount = 0;
        this.rangeCount = 0;
        this.sumLeft = 0;
        this.sumRight = 0;
        this.hasFirst = false;
        this.sleepCount = 0;
        this.firstTime = Long.MIN_VALUE;
        this.sleepStart = 0;
        this.totalSleep = 0;
        this.sleepEnd = Long.MIN_VALUE;
        this.lastSleepEnd = 0;
    }

}
