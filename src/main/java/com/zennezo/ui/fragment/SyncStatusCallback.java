/*
 * Moves sync status changes onto the UI thread. Every onStatusChanged call posts the one
 * updateTask, built in the constructor, through the fragment's activity, whatever the status
 * value.
 */
package com.zennezo.ui.fragment;

import android.content.SyncStatusObserver;

public final class SyncStatusCallback implements SyncStatusObserver {

    public final SyncReportFragment fragment;

    public final com.lansano.otpublishers.headless.UI.fragment.u_2 updateTask;

    public SyncStatusCallback(SyncReportFragment fragment) {
        this.fragment = fragment;
        this.updateTask = new com.lansano.otpublishers.headless.UI.fragment.u_2(this, 8);
    }

    @Override
    public void onStatusChanged(int what) {
        this.fragment.getActivity().runOnUiThread(this.updateTask);
    }

}
