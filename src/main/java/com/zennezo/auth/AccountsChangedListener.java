/*
 * Base receiver for account-state broadcasts; getChangedState returns the state extra, or -1 when
 * it is absent.
 */
package com.zennezo.auth;

import android.content.BroadcastReceiver;
import android.content.Intent;

public abstract class AccountsChangedListener extends BroadcastReceiver {

    public static int getChangedState(Intent intent) {
        return intent.getIntExtra(AccountManagerHelper.EXTRA_ACCOUNT_CHANGED_STATE, -1);
    }

}
