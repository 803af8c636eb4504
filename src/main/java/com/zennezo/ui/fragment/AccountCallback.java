/*
 * Declares one callback that receives an Account as its result.
 */
package com.zennezo.ui.fragment;

import android.accounts.Account;

public interface AccountCallback {
    public void returnAccountResult(Account account);
}
