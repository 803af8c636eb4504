/*
 * Callbacks a screen uses to tell its host that a trying-to-conceive record was created, disabled
 * or cannot be handled.
 */
package com.zennezo.ui.fragment;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.model.TryingToConceive;

public interface TryingToConceiveSettingsHost {
    void onTryingToConceiveCreated(@Nullable TryingToConceive record);
    void onTryingToConceiveDisabled(@NonNull TryingToConceive record);
    void onUnsupportedRecord(@Nullable TryingToConceive record);
}
