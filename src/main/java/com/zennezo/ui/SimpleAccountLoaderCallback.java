/*
 * Account-adding loader callback tied to an activity. It runs on that activity's own LoaderManager
 * and hands any intent it receives to the activity's dispatchActivityResult under a request code
 * fixed at construction.
 */
package com.zennezo.ui;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;

public class SimpleAccountLoaderCallback extends AddAccountLoaderCallback {

    public final BaseActivity activity;
    public final int requestCode;

    public SimpleAccountLoaderCallback(@NonNull BaseActivity activity, int loaderId, int requestCode) {
        super(activity, LoaderManager.getInstance(activity), loaderId);
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public void onIntent(@NonNull Intent i) {
        // The fixed request code lets the activity tell this result apart from others.
        this.activity.dispatchActivityResult(this.requestCode, i);
    }
}
