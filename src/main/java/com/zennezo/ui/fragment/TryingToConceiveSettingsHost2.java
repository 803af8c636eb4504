/*
 * Adds access to the host's current record, a disable-in-progress flag and header animation
 * control to the record callbacks.
 */
package com.zennezo.ui.fragment;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.zennezo.content.model.TryingToConceive;

public interface TryingToConceiveSettingsHost2 extends TryingToConceiveSettingsHost, AnimatedHeaderHost {
    @Nullable
    TryingToConceive getRecord();
    /**
     * The edit fragment sets this to true when its disable loader starts and to false when it
     * finishes.
     */
    void willDisableTryingToConceive(boolean disabling);

    @Override
    void playHeaderAnimation(@RawRes int animationResId, @Nullable String reveal);
    @Override
    void playHeaderAnimation(@RawRes int animationResId, @Nullable String reveal, @NonNull Options options);
    void setHeaderAnimationEnabled(boolean enabled);
}
