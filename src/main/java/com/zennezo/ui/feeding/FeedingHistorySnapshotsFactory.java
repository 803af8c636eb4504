package com.zennezo.ui.feeding;

import androidx.annotation.NonNull;

public final class FeedingHistorySnapshotsFactory {
    @NonNull
    public static FeedingEntryHolder getInstance(int intervalType, LiquidUnit unit) {
        // Type 2 (SNAPSHOT_OTHER_DAYS) averages per day; 3 (SNAPSHOT_SINGLE_DAY) and any other
        // value (SNAPSHOT_TODAY) total one day, tagged with that type.
        switch (intervalType) {
            case 2: {
                return new FeedingStatsAccumulator(unit);
            }
            case 3: {
                return new ActivityStatsBuilder(unit, 3);
            }
        }
        return new ActivityStatsBuilder(unit, 1);
    }
}
