package com.zennezo.promomodule;

import androidx.annotation.Nullable;

/**
 * A module that may carry a TTC schedule; ModuleMatcher's TTC matcher needs one.
 */
public interface TtcScheduleProvider {
    @Nullable TtcSchedule getTtcSchedule();
}
