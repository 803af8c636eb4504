/*
 * View action listener whose callback ignores every view, target and action it receives.
 */
package com.zennezo.ui;

import android.view.View;

import com.zennezo.utils.ViewActionListener;

public final class EmptyEventListener implements ViewActionListener {
    public EmptyEventListener() {}

    @Override
    public void onViewAction(View view, Object target, String action) {}
}
