package com.zennezo.ui;

import androidx.annotation.NonNull;

import com.google.android.material.appbar.AppBarLayout;

/**
 * Implemented by hosts that expose their app bar. getAppBarLayout never returns null.
 */
public interface AppBarProvider {
    @NonNull
    AppBarLayout getAppBarLayout();
}
