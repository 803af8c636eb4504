/*
 * Writes a new ScreenName to the account's local user row through the user URI with the
 * caller-is-sync-adapter parameter added. When a row was updated, it records the username as
 * changed for that account through ChangeCommunityUsernameCommand.
 */
package com.zennezo.content.loaders;

import android.accounts.Account;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.zennezo.commons.contracts.ContractUtils;
import com.zennezo.content.WTEContract;
import com.zennezo.net.commands.ChangeCommunityUsernameCommand;

public class UpdateUsernameLocalLoader extends UpdateLocalUserLoader {

    /**
     * The User content URI passed through ContractUtils.addCallerIsSyncAdapterParameter; it is
     * shared by every instance.
     */
    public static final Uri USER_URI = ContractUtils.addCallerIsSyncAdapterParameter(WTEContract.User.CONTENT_URI);

    /**
     * The only value written is the ScreenName column.
     */
    public static ContentValues buildUsernameValues(String username) {
        ContentValues cv = new ContentValues(1);
        cv.put("ScreenName", username);
        return cv;
    }

    public UpdateUsernameLocalLoader(@NonNull Context context,
                                     @NonNull Account account,
                                     String username) {
        super(context, USER_URI, account, buildUsernameValues(username));
    }

    @Override
    public void onResult(int rowsUpdated) {
        // The changed flag is set only when the update matched at least one row.
        if (rowsUpdated > 0) {
            ChangeCommunityUsernameCommand.setUsernameChanged(
                    getContext(),
                    getAccount(),
                    true);
        }
    }
}
