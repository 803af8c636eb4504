/*
 * Loader that asks the platform AccountManager, on a background thread, to add an account of the
 * app's type with a fixed auth token type and the given options. It blocks on the future's result.
 * Failures are stored for getException instead of thrown, and the result is then null.
 */
package com.zennezo.auth;

import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.content.Context;
import android.os.Bundle;

import com.zennezo.commons.utils.AsyncLoader;

public class AddAccountLoader extends AsyncLoader<Bundle> {

    private final Bundle mOptions;

    private Exception mLastException;

    public AddAccountLoader(Context context, Bundle options) {
        super(context);
        mOptions = options;
    }

    public Exception getException() {
        return mLastException;
    }

    @Override
    public Bundle loadInBackground() {
        AccountManager accountManager = AccountManager.get(getContext().getApplicationContext());
        Bundle result = null;
        AccountManagerFuture<Bundle> f = accountManager.addAccount("com.zennezo",
                "wte_auth_t", null, mOptions, null, null, null);
        try {
            result = f.getResult();
            // Reset on success, so an earlier failure is not reported after a successful reload.
            mLastException = null;
        } catch (Exception e) {
            mLastException = e;
        }
        return result;
    }
}
