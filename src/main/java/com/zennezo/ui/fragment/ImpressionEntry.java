package com.zennezo.ui.fragment;

import androidx.annotation.NonNull;

import com.google.android.material.snackbar.BaseTransientBottomBar;

/**
 * The error snackbar a list screen keeps for one page (SnackbarListFragment): the bar, the page it
 * reports on and the failed result's status code (1 when the result carried none).
 */
public final class ImpressionEntry {

    public final BaseTransientBottomBar<?> bar;
    public final int pageNumber;
    public final int statusCode;

    public ImpressionEntry(@NonNull BaseTransientBottomBar<?> bar, int pageNumber, int statusCode) {
        this.bar = bar;
        this.pageNumber = pageNumber;
        this.statusCode = statusCode;
    }
}
