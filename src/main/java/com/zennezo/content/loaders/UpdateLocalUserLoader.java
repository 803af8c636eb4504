/*
 * Updates the local user row for an Android Account. It signs the URI with the account and matches
 * the row by the account name in the Email column. The update runs while the AccountManagerHelper
 * lock is held. Subclasses then react through the onResult hook, which runs on the background
 * thread after the lock is released.
 */
package com.zennezo.content.loaders;

import android.accounts.Account;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.auth.AccountManagerHelper;
import com.zennezo.content.WTEContract;

public class UpdateLocalUserLoader extends UpdateLoader {

    public final Account account;

    public UpdateLocalUserLoader(@NonNull Context context,
                                 @NonNull Uri uri,
                                 @NonNull Account account,
                                 @Nullable ContentValues values) {
        // Rows are matched with Email=? against account.name.
        super(context,
                WTEContract.signByAccount(uri, account),
                values,
                "Email=?",
                new String[]{account.name});
        this.account = account;
    }

    @Override
    public Integer loadInBackground() {
        // The lock is taken before the update and released in finally, so an exception from the
        // update does not leave it held.
        AccountManagerHelper.lock();
        int rowsUpdated;
        try {
            rowsUpdated = super.loadInBackground();
        } finally {
            AccountManagerHelper.unlock();
        }
        // onResult runs only after a successful update, outside the lock. If update throws,
        // onResult is skipped and the exception propagates.
        onResult(rowsUpdated);
        return rowsUpdated;
    }

    public Account getAccount() {
        return account;
    }

    /**
     * A no-op by default; subclasses override it to act on the updated row count.
     */
    public void onResult(int rowsUpdated) {

    }
}
