package com.zennezo.ui.fragment;

import android.accounts.Account;

/**
 * Implemented by a host that needs the account once sign-in completes.
 */
public interface AuthCallback {
    /**
     * Called when user was logged in.
     * @param account Signed in account.
     */
    void onSignedIn(Account account);
}
