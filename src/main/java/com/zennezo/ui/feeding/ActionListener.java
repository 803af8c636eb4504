package com.zennezo.ui.feeding;

import androidx.annotation.Nullable;

/**
 * Selection outcomes; only the message passed to onError may be null.
 */
public interface ActionListener {
    void onSelected(String id, String categoryId);
    void onCancel();
    void onRetry();
    void onError(@Nullable String message);
}
