/*
 * Connects a LoaderManager loader that yields an Account to subclass hooks. onCreateLoader shows
 * progress and hands creation to instantiateLoader. onLoadFinished hides progress and sends the
 * response to onSignedIn or onSignInFail. Progress is toggled only if a provider was set
 * beforehand; while it is null, both steps skip the indicator.
 */
package com.zennezo.ui.fragment;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.zennezo.utils.LoaderResponse;
import com.zennezo.utils.UIUtils;

public abstract class GenericAuthLoaderCallback
        implements LoaderManager.LoaderCallbacks<LoaderResponse<Account>> {
    public final Context context;
    public ProgressProvider progressProvider;

    public GenericAuthLoaderCallback(@NonNull Context context) {
        this.context = context;
    }

    @Override
    public Loader<LoaderResponse<Account>> onCreateLoader(int id, Bundle args) {
        if (progressProvider != null) {
            progressProvider.getProgressCallback().showProgress(true);
        }
        return instantiateLoader(id, args);
    }

    public abstract Loader<LoaderResponse<Account>> instantiateLoader(int id, Bundle args);

    /**
     * By default, failure shows the response message as a long toast. The account may be null
     * here.
     */
    public void onSignInFail(@Nullable Account account,
                                @NonNull Loader<LoaderResponse<Account>> loader,
                                @NonNull LoaderResponse<Account> response) {
        UIUtils.longToast(context, response.getMessage());
    }

    public abstract void onSignedIn(@NonNull Account account,
                                       @NonNull Loader<LoaderResponse<Account>> loader,
                                       @NonNull LoaderResponse<Account> response);

    @Override
    public void onLoadFinished(Loader<LoaderResponse<Account>> loader, LoaderResponse<Account> response) {
        if (progressProvider != null) {
            progressProvider.getProgressCallback().showProgress(false);
        }

        Account account = response.getData();
        // Success needs both no exception and a non-null account. For example, a response that
        // carries an account but also an exception goes to onSignInFail, which still receives that
        // account.
        if (response.getException() == null && account != null) {
            onSignedIn(account, loader, response);
        } else {
            onSignInFail(account, loader, response);
        }
    }

    @Override
    public void onLoaderReset(Loader<LoaderResponse<Account>> loader) {
    }

    public void setProgressProvider(@Nullable ProgressProvider progressProvider) {
        this.progressProvider = progressProvider;
    }
}
