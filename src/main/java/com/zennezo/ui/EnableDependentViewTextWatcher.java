/*
 * Enables a dependent view only while the edited text is non-empty and, when a progress callback
 * is given, no operation is in progress. Only afterTextChanged acts; the other two callbacks do
 * nothing.
 */
package com.zennezo.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.ui.fragment.ProgressProvider;

public class EnableDependentViewTextWatcher implements TextWatcher {

    public final View dependentView;
    public final ProgressProvider.ProgressCallback progressCallback;

    public EnableDependentViewTextWatcher(@NonNull View dependentView, @Nullable ProgressProvider.ProgressCallback progressCallback) {
        this.dependentView = dependentView;
        this.progressCallback = progressCallback;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        boolean enabled = !TextUtils.isEmpty(s);
        final ProgressProvider.ProgressCallback progressCallback = this.progressCallback;
        if (progressCallback != null) {
            // Progress can only switch the view off; it never enables it when the text is empty.
            enabled &= !progressCallback.inProgress();
        }
        dependentView.setEnabled(enabled);
    }
}
