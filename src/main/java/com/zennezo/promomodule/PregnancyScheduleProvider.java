package com.zennezo.promomodule;

import androidx.annotation.Nullable;

/**
 * A module that may carry a pregnancy schedule; ModuleMatcher's pregnancy matcher needs one.
 */
public interface PregnancyScheduleProvider {
    @Nullable PregnancySchedule getPregnancySchedule();
}
