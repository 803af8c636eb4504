/*
 * Click handler whose constructor picks one of two targets. Mode 0 drops the error snackbar of
 * DeepDailyTipsActivity and retries loading a tip. Mode 1 reloads account data or the feed on a
 * RegistryFeedFragment.
 */
package com.zennezo.ui;

import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.material.snackbar.BaseTransientBottomBar;

import app.registry.RegistryFeedFragment;

public final class DeepDailyTipsAction extends WeakClickListener {
    public final int mode;
    public final int option;

    public DeepDailyTipsAction(DeepDailyTipsActivity activity, int option) {
        super(activity);
        mode = 0;
        this.option = option;
    }

    public DeepDailyTipsAction(int option, RegistryFeedFragment target) {
        super(target);
        mode = 1;
        this.option = option;
    }

    @Override
    public final void onViewClicked(final View v, @NonNull Object target) {
        int option = this.option;
        switch (mode) {
            case 0: {
                DeepDailyTipsActivity activity = (DeepDailyTipsActivity) target;
                // An existing snackbar is dismissed only if it is shown or queued, but the field
                // is cleared either way so the retry starts without it.
                BaseTransientBottomBar errorSnackbar = activity.errorSnackbar;
                if (errorSnackbar != null) {
                    if (errorSnackbar.isShownOrQueued()) {
                        activity.errorSnackbar.dismiss();
                    }
                    activity.errorSnackbar = null;
                }
                // The stored option is passed through to loadTip, along with a null first argument
                // and true.
                activity.loadTip(null, true, option);
                break;
            }
            default: {
                RegistryFeedFragment f = (RegistryFeedFragment) target;
                // Only a resumed fragment reloads. Option 0 reloads account data for the
                // presenter's current account, option 1 reloads the feed from the last article
                // URL, and any other option does nothing.
                if (f.isResumed()) {
                    if (option == 0) {
                        f.loadAccountData(f.presenter.getAuthState().account);
                    } else if (option == 1) {
                        f.loadFeed(f.getLastFeedArticleUrl());
                    }
                }
                break;
            }
        }
    }
}
