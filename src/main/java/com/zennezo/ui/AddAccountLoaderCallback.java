/*
 * Runs an AddAccountLoader under one loader id and turns its result Bundle into callbacks. An
 * Intent under KEY_INTENT goes to onIntent; otherwise a non-empty account name and type become an
 * Account for onAccount. After any finished load with that id the loader is destroyed, whether or
 * not it failed. prepareArgs builds the arguments, with the auth activity override type defaulting
 * to -1.
 */
package com.zennezo.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.zennezo.auth.AddAccountLoader;

public abstract class AddAccountLoaderCallback implements LoaderManager.LoaderCallbacks<Bundle> {
    public final LoaderManager loaderManager;
    public final Context appContext;
    public final int loaderId;

    public AddAccountLoaderCallback(@NonNull Context context,
                                    @NonNull LoaderManager loaderManager,
                                    int loaderId) {
        // The loader is built with the application context rather than the context passed in.
        this.appContext = context.getApplicationContext();
        this.loaderManager = loaderManager;
        this.loaderId = loaderId;
    }

    @Override
    public final Loader<Bundle> onCreateLoader(int id, @Nullable Bundle args) {
        // Ids other than loaderId get no loader.
        if (id == loaderId) {
            AddAccountLoader loader = new AddAccountLoader(appContext, args);
            return loader;
        }
        return null;
    }

    @Override
    public final void onLoadFinished(@NonNull Loader<Bundle> loader, Bundle data) {
        if (loader.getId() == loaderId) {
            AddAccountLoader l = (AddAccountLoader) loader;
            // A load that ended with an exception triggers neither callback but still destroys the
            // loader below.
            if (l.getException() == null) {
                Intent intent = data.getParcelable(AccountManager.KEY_INTENT);
                if (intent != null) {
                    onIntent(intent);
                }
                else {
                    String name = data.getString(AccountManager.KEY_ACCOUNT_NAME);
                    String type = data.getString(AccountManager.KEY_ACCOUNT_TYPE);
                    // A result with an empty name or type triggers no callback.
                    if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(type)) {
                        onAccount(new Account(name, type));
                    }
                }
            }
            // Destroying on every finished load means a later start creates a fresh loader.
            onDestroyLoader();
        }
    }

    public void onDestroyLoader() {
        LoaderUtils.destroyLoader(loaderManager, loaderId);
    }

    @Override
    public final void onLoaderReset(@NonNull Loader<Bundle> loader) {
    }

    public static Bundle prepareArgs(@Nullable Account account) {
        return prepareArgs(account, -1);
    }

    public static Bundle prepareArgs(@Nullable Account account, int authActivityOverrideType) {
        Bundle args;
        if (account != null) {
            // Capacity 3 fits name, type and override type; without an account only the override
            // type is stored.
            args = new Bundle(3);
            args.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            args.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
            args.putInt("authActivityOverrideType", authActivityOverrideType);
        }
        else {
            args = new Bundle(1);
            args.putInt("authActivityOverrideType",
                    authActivityOverrideType);
        }
        return args;
    }

    public abstract void onIntent(@NonNull Intent intent);

    /**
     * Does nothing unless overridden.
     */
    public void onAccount(@NonNull Account account) {
    }

}
