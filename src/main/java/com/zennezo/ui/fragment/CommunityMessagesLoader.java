/*
 * Drives one loader for a community messages screen. Each of the three fragment-specific
 * constructors fixes the loader id and a mode number and keeps the fragment, after delegating to
 * the shared constructor. That constructor builds the ArgsBuilder that is returned as the loader
 * callbacks. loadWithAccount packs the account, auth token and an enabled flag into a Bundle and
 * hands it to the inherited load.
 */
package com.zennezo.ui.fragment;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;

import app.consent2.ArgsBuilder;
import com.zennezo.ui.fragment.discussion.CommunityMessagesLinearFragment;
import com.zennezo.ui.fragment.discussion.CommunityMessagesTreeFragment;
import com.zennezo.utils.BaseLoaderHelper;
import app.consent.util.IntentActions;

public final class CommunityMessagesLoader extends BaseLoaderHelper {

    public final ArgsBuilder loaderCallbacks;
    public SnackbarListFragment mFragment;
    public int mode;

    public CommunityMessagesLoader(CommunityMessagesLinearFragment fragment,
            Context context, LoaderManager loaderManager) {
        // The delegating call must come first, so loaderCallbacks exists before mode and mFragment
        // are set.
        this(context, loaderManager, 171);
        mode = 1;
        mFragment = fragment;
    }

    public CommunityMessagesLoader(CommunityGroupDetailFragment fragment,
            Context context, LoaderManager loaderManager) {
        this(context, loaderManager, 162);
        mode = 0;
        mFragment = fragment;
    }

    public CommunityMessagesLoader(CommunityMessagesTreeFragment fragment,
            Context context, LoaderManager loaderManager) {
        this(context, loaderManager, 170);
        mode = 2;
        mFragment = fragment;
    }

    public CommunityMessagesLoader(Context context,
            LoaderManager loaderManager, int loaderId) {
        super(context, loaderManager, loaderId);
        loaderCallbacks = new ArgsBuilder(this, 18);
    }

    public final void loadWithAccount(Account account, String authToken, boolean reset) {
        Bundle args = new Bundle(3);
        args.putParcelable(IntentActions.EXTRA_ACCOUNT, account);
        args.putString(IntentActions.EXTRA_TEXT, authToken);
        args.putBoolean(IntentActions.EXTRA_ENABLED, true);
        // reset is passed straight through to the inherited load.
        load(args, reset);
    }

    @Override
    public final LoaderManager.LoaderCallbacks onCreateLoaderCallback() {
        // Returns the same callbacks instance every time, built once in the constructor.
        return loaderCallbacks;
    }

}
