/*
 * Loads the account's groups for ReportLossFragment through loader id 1 and shows a progress bar
 * while loading. loadGroups restarts the loader when the existing one belongs to a different
 * account and otherwise initializes it with the same callbacks. setLoading adds or removes the
 * progress bar in the container and then asks the host to refresh its submit state.
 */
package com.zennezo.ui.fragment;

import android.accounts.Account;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import app.adapter2.StateHolder;
import app.feed.model.Group2;
import app.consent.util.IntentActions;
import app.loaders2.UserAccountLoader;
import app.taskloader.Loader;
import loader2.LoaderManager;
import loader2.LoaderManager2;
import com.zennezo.R;

import java.util.List;

public final class GroupsLoadingController {

    public static final int LAYOUT_RES;
    public static final String KEY_GROUPS_STATE = GroupsLoadingController.class.getSimpleName() +
            ".KEY_GROUPS_STATE";
    public final ReportLossFragment host;
    public final LinearDuration refreshListener = new LinearDuration(this, 17);
    public final com.lansano.otpublishers.headless.UI.fragment.d_2 retryListener = new
            com.lansano.otpublishers.headless.UI.fragment.d_2(this, 28);
    public ViewGroup container;
    public ProgressBar progressBar;
    public List<Group2> groups;
    public StateHolder adapter;

    static {
        LAYOUT_RES = R.layout.add_group_status;
    }

    public final void loadGroups() {
        BaseFragment host = this.host;
        Account account = this.host.presenter.getAuthState().account;
        LoaderManager2 manager = LoaderManager.create(host);
        Loader l = manager.getLoader(1);
        boolean replace = false;
        if (l instanceof UserAccountLoader) {
            UserAccountLoader ulLoader = (UserAccountLoader) l;
            // Compared by reference, so an equal but distinct Account instance also triggers a
            // restart.
            if (ulLoader.account != account) {
                replace = true;
            }
            // Loading is shown only when a UserAccountLoader already exists under id 1; a first
            // load does not set it here.
            setLoading(true);
        }
        Bundle args = new Bundle();
        args.putParcelable(IntentActions.EXTRA_ACCOUNT, account);
        com.lansano.otpublishers.headless.UI.fragment.d_2 callbacks = retryListener;
        if (replace) {
            manager.restartLoader(1, args, callbacks);
        } else {
            manager.initLoader(1, args, callbacks);
        }
    }

    public final void setLoading(boolean loading) {
        View progressBar = this.progressBar;
        if (progressBar != null) {
            if (loading) {
                // The parent check avoids adding a view that already has a parent, which addView
                // rejects.
                if (progressBar.getParent() == null) {
                    this.container.addView(this.progressBar);
                }
            } else {
                this.container.removeView(progressBar);
            }
        }
        ReportLossFragment r = this.host;
        // Runs on every call, even when there is no progress bar.
        r.updateSubmitEnabled();
    }

    public GroupsLoadingController(ReportLossFragment host) {
        this.host = host;
    }
}
