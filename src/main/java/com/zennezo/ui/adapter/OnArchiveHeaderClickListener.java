/*
 * Listener for two clicks on an archive header, each given the clicked view.
 */
package com.zennezo.ui.adapter;

import android.view.View;

import androidx.annotation.NonNull;

public interface OnArchiveHeaderClickListener {
    void onGeneralPregnancyClick(@NonNull
                                 View v);

    void onInfoClick(@NonNull
                     View v);
}
