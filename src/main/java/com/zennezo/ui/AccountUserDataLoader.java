/*
 * Fetches an auth token for the given account and lock type on the loader's background thread and
 * wraps it in an Outcome. A failure of any kind still yields an Outcome, so callers always get a
 * result object.
 */
package com.zennezo.ui;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;

import app.account.AuthLockType;
import app.account.AuthTokenProvider;
import app.build.ResultLoader;

import com.zennezo.utils.Outcome;

public final class AccountUserDataLoader extends ResultLoader {
    public final Account account;
    public final AuthLockType credentials;
    public final Intent intent;

    public AccountUserDataLoader(Context context, Account account, AuthLockType credentials,
                                 Intent intent) {
        super(context);
        this.account = account;
        this.credentials = credentials;
        this.intent = intent;
    }

    @Override
    public final Object loadInBackground() {
        try {
            String authToken = AuthTokenProvider.getAuthToken(getContext(),
                    account, credentials, null);
            return new Outcome(authToken);
        } catch (Exception e) {
            return new Outcome(500, e, "");
        }
    }
}
