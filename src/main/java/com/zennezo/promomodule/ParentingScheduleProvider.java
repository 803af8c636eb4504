package com.zennezo.promomodule;

import androidx.annotation.Nullable;

/**
 * A module that may carry a parenting schedule; ModuleMatcher's parenting matcher needs one.
 */
public interface ParentingScheduleProvider {
    @Nullable ParentingSchedule getParentingSchedule();
}
