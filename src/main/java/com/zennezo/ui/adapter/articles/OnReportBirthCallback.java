package com.zennezo.ui.adapter.articles;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * Callback used to notify when a user asks to report a birth.
 */
public interface OnReportBirthCallback {
    /**
     * url has no nullness annotation, unlike view.
     */
    void onReportBirth(@NonNull View view, String url);
}
