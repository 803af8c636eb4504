/*
 * Binds a CommunityGroupDetailFragment to a loader helper registered under loader id 164. The
 * constructor builds one MultiCallbacks instance, and onCreateLoaderCallback returns that same
 * instance on every call, so each load this helper starts reports to it.
 */
package com.zennezo.ui.fragment;

import android.accounts.Account;
import android.content.Context;

import androidx.loader.app.LoaderManager;

import com.zennezo.utils.BaseLoaderHelper;

public final class AccountLoaderTask extends BaseLoaderHelper {

    public final MultiCallbacks loaderCallbacks;
    public final int loaderId3;
    public final CommunityGroupDetailFragment fragment;
    public Account account;
    public boolean isSyncing;

    public AccountLoaderTask(CommunityGroupDetailFragment fragment, Context context, LoaderManager loaderManager) {
        super(context, loaderManager, 164);
        this.loaderCallbacks = new MultiCallbacks(this, 19);
        this.fragment = fragment;
        this.loaderId3 = 165;
    }

    @Override
    public final LoaderManager.LoaderCallbacks<?> onCreateLoaderCallback() {
        return loaderCallbacks;
    }
}
