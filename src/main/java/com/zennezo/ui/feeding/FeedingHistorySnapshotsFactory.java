package com.zennezo.ui.feeding;

import androidx.annotation.NonNull;

public final class FeedingHistorySnapshotsFactory {
    @NonNull
    public static SnapshotsFactory getInstance(int intervalType, LiquidUnit unit) {
        // Interval type 2 uses per-unit snapshots and 3 uses interval 3. Any other value falls
        // back to interval 1.
        switch (intervalType) {
            case 2: {
                return new UnitSnapshotsFactory(unit);
            }
            case 3: {
                return new IntervalSnapshotsFactory(unit, 3);
            }
        }
        return new IntervalSnapshotsFactory(unit, 1);
    }
}
