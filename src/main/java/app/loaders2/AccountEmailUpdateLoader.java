/*
 * Updates the Users rows of one account in the background, matching the account name in the Email
 * column. When any row changes, it notifies account listeners and saves the user's lead source.
 * The returned Object is the boxed row count.
 */
package app.loaders2;

import android.accounts.Account;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import app.tracking4.TrackingHelper;

import app.sync2.AccountUriUtils;
import app.sync2.Users;

import app.account.AccountHelper;
import app.account.AccountUtil;
import app.build.ResultLoader;

public final class AccountEmailUpdateLoader extends ResultLoader {

    public final Uri contentUri;
    public final ContentValues values;
    public final String selection;
    public final String[] selectionArgs;
    public final String userName;
    public final String userGuid;

    public AccountEmailUpdateLoader(Context context, Account account,
                                    ContentValues values, String userName, String userGuid) {
        super(context);
        this.contentUri = AccountUriUtils.appendAccountParams(account, Users.CONTENT_URI);
        this.values = values;
        this.selection = "Email=?";
        // The account name fills the single Email placeholder in the selection.
        this.selectionArgs = new String[] { account.name };
        this.userName = userName;
        this.userGuid = userGuid;
    }

    @Override
    public final Object loadInBackground() {
        // The lock is released in finally, so an exception from the update still unlocks and then
        // propagates out of the loader.
        AccountUtil.lock();
        int rowsUpdated;
        try {
            rowsUpdated = getContext().getContentResolver().update(contentUri, values, selection, selectionArgs);
        } finally {
            AccountUtil.unlock();
        }
        // Zero updated rows skips both the change notice and the tracking call.
        if (rowsUpdated > 0) {
            AccountHelper.getInstance(getContext())
                    .sendAccountChanged(3, null);
            TrackingHelper.saveUserLeadSource(getContext(), userName, userGuid);
        }
        return rowsUpdated;
    }
}
