package com.zennezo.ui.feeding;

import androidx.annotation.Nullable;

/**
 * An ad slot's controller: the tracking ids of the screen it shows on (onSelected), the ad unit to
 * load (setUnitId, may be null until set), a reset of its enabled state (onCancel) and a load (onRetry).
 */
public interface ActionListener {
    void onSelected(String id, String categoryId);
    void onCancel();
    void onRetry();
    void setUnitId(@Nullable String unitId);
}
