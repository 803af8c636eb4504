/*
 * Loader callbacks that deliver a result Intent to either an activity or a fragment; the
 * constructor chooses the mode and the target. Mode 0 forwards to the activity's
 * dispatchActivityResult. Mode 1 forwards to the fragment's handleActivityResult and, as in
 * notifyResult, does so only while the fragment has a host. The stored requestCode is passed along
 * unchanged.
 */
package com.zennezo.ui;

import android.content.Intent;

import androidx.annotation.NonNull;

import app.background.AuthLoaderCallbacks;
import loader2.LoaderManager;
import com.zennezo.ui.fragment.BaseFragment;

public final class ResultIntentCallback extends AuthLoaderCallbacks {
    public final Object target;
    public final int mode;
    public final int requestCode;

    public ResultIntentCallback(@NonNull TrackingBaseActivity activity, int id, int requestCode) {
        super(activity, LoaderManager.getInstance(activity), id);
        this.mode = 0;
        this.target = activity;
        this.requestCode = requestCode;
    }

    public ResultIntentCallback(@NonNull BaseFragment fragment, int id, int requestCode) {
        // The fragment's context and loader manager are read here, so the fragment must be
        // attached when this is built, or requireContext throws.
        super(fragment.requireContext(), LoaderManager.getInstance(fragment), id);
        this.mode = 1;
        this.target = fragment;
        this.requestCode = requestCode;
    }

    @Override
    public void notifyResult() {
        switch (mode) {
            case 1: {
                BaseFragment f = (BaseFragment) target;
                // A null host means the fragment is detached, and the notification is dropped.
                if (f.getHost() != null) {
                    super.notifyResult();
                }
                break;
            }
            default:
                super.notifyResult();
                break;
        }
    }

    @Override
    public final void handleIntent(final Intent intent) {
        switch (mode) {
            case 0: {
                ((TrackingBaseActivity) target).dispatchActivityResult(requestCode, intent);
                break;
            }
            default: {
                BaseFragment f = (BaseFragment) target;
                // A detached fragment never receives the result.
                if (f.getHost() != null) {
                    f.handleActivityResult(requestCode, intent);
                }
                break;
            }
        }
    }
}
