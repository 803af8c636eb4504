package com.zennezo.ui.fragment;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.zennezo.content.model.MemoryRecord;

/**
 * Adds header animation control and in-progress signals for removal and healing-mode disabling.
 */
public interface MemoryRecordSettingsHost2 extends MemoryRecordSettingsHost, AnimatedHeaderHost {

    @Nullable
    MemoryRecord getMemoryRecord();
    void setHeaderAnimationEnabled(boolean enabled);
    /**
     * Overload that plays the animation without explicit header options.
     */
    void playHeaderAnimation(@RawRes int resId, @Nullable String tag);
    void playHeaderAnimation(@RawRes int resId, @Nullable String tag, @NonNull AnimatedHeaderHost.Options options);

    /**
     * Removing memory record in progress.
     * @param inProgress is remove in progress
     */
    void willRemoveMemoryRecord(boolean inProgress);

    /**
     * Disabling healing mode in progress.
     * @param inProgress is healing mode disabling in progress
     */
    void willDisableHealingMode(boolean inProgress);
}
