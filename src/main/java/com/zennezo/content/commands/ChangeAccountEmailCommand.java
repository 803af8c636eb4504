/*
 * Renames an Android account to a new email address and keeps the saved current account, the local
 * Users row and sync settings in step with it. buildResult first cancels sync on the old account
 * and looks up the local user by the old email, because that row still holds it. It then saves the
 * new account as current if the old one was, renames the account, rewrites the row's Email and
 * turns sync on for the new account. When a step fails, the finally block renames the account back
 * and, once that succeeds or nothing was renamed, restores the saved account and sync for the old
 * account. The returned Bundle carries the new account on success and a 200 or 500 status.
 */
package com.zennezo.content.commands;

import app.community.JobSchedulingCommand;

import android.accounts.Account;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import app.account.AccountHelper;
import app.account.AccountStore;
import app.bridge.status.ResultStatus;
import app.consent.util.IntentActions;
import app.log.CrashLog;
import app.sync.SyncSettings;
import app.sync2.AccountUriUtils;
import app.sync2.Users;
import app.util2.AppUtils;

import com.zennezo.commons.net.CommandExecutionException;
import com.zennezo.utils.ParcelWebUriUtils;

import java.io.IOException;
import java.util.Objects;

public final class ChangeAccountEmailCommand extends JobSchedulingCommand {

    public static final Parcelable.Creator<ChangeAccountEmailCommand> CREATOR =
            new androidx.fragment.app.b_2(10);

    public final Account account;
    public final String newEmail;

    public ChangeAccountEmailCommand(Account account, String newEmail) {
        super();
        this.account = account;
        this.newEmail = newEmail;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        ParcelWebUriUtils.writeNullableParcelable(parcel, account, flags);
        parcel.writeString(newEmail);
    }

    private static final String LOG_TAG = "ChangeAccountEmailCommand";

    /**
     * Matches the Users Email column against account.name without regard to case and returns the
     * first row's _id, or -1 when no row matches or the query gives a null cursor.
     */
    public static long findUserIdByEmail(ContentResolver cr, Account account) {
        try (Cursor cursor = cr.query(Users.CONTENT_URI, new String[]{"_id"},
                "Email=? COLLATE NOCASE", new String[]{account.name},
                null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        }
        return -1L;
    }

    @Override
    public final Bundle buildResult() {
        Context context = this.context.getApplicationContext();
        AccountStore accountStore = AccountHelper.getInstance(context);
        Account savedAccount = accountStore.loadSavedAccount();

        final String newEmail = this.newEmail;
        final Account oldAccount = account;
        Bundle result = new Bundle();
        // Only when the account being renamed is the saved one does the saved account change, both
        // here and when it is restored in the finally block.
        boolean active = oldAccount.equals(savedAccount);
        boolean success = false;
        Account newAccount = null;
        Account renamedAccount = null;
        ContentResolver cr = context.getContentResolver();

        try {
            // Disable old account sync before renaming.
            SyncSettings.cancelSync(oldAccount);

            // Try to create new account instance from provided email
            newAccount = AccountHelper.createAccount(newEmail);

            // Find local user by old account.
            long localUserId = findUserIdByEmail(cr, oldAccount);
            // The new account is saved as current before the rename; the finally block puts the
            // old one back if the rename fails or is reverted.
            if (active) {
                accountStore.saveAccount(newAccount);
                newAccount.toString();
            }
            // Now when we have a valid account try to rename it
            renamedAccount = accountStore.renameAccount(oldAccount, newEmail);
            success = renamedAccount != null;
            if (success) {
                // Update local user with a new email if account is renamed
                // and local user is found
                if (localUserId != -1) {
                    // The URI takes the new account's parameters because the account has already
                    // been renamed at this point.
                    Uri uri = AppUtils.appendCissParam(AccountUriUtils.appendAccountParams(
                            newAccount, Users.CONTENT_URI
                    ));

                    ContentValues values = new ContentValues(1);
                    values.put("Email", newAccount.name);

                    int count = cr.update(uri, values, "_id=?",
                            new String[]{String.valueOf(localUserId)});
                    // Zero updated rows counts as a failure, so the finally block reverts a rename
                    // that already succeeded.
                    if (count == 0) {
                        throw new CommandExecutionException("No local db user record updated");
                    }
                }
                // Enable sync for new account.
                SyncSettings.setSyncEnabled(newAccount, true);

                result.putParcelable(IntentActions.EXTRA_ACCOUNT, newAccount);
            } else {
                throw new CommandExecutionException("Renamed account is NULL");
            }
        } catch (OperationCanceledException | IOException |
                 AuthenticatorException | CommandExecutionException e) {
            success = false;
            CrashLog.logErrorWithCause(LOG_TAG, "Rename failed", e);
        } finally {
            // Runs for caught exceptions as well as for a null rename result, because both leave
            // success false.
            if (!success) {
                Objects.toString(oldAccount);
                // Try to revert changes if possible
                if (renamedAccount != null) {
                    try {
                        if (accountStore.renameAccount(
                                renamedAccount, oldAccount.name
                        ) != null) {
                            // Clearing renamedAccount marks the revert as done so the next block
                            // restores the old state; if the revert returns null or throws, the
                            // new account stays saved and sync stays off for the old one.
                            renamedAccount = null;
                        }
                    } catch (AuthenticatorException | IOException | OperationCanceledException e) {
                        CrashLog.logErrorWithCause(LOG_TAG, "Failed to revert account rename", e);
                    }
                }
                // Restore stored account if renaming is not reverted
                if (renamedAccount == null) {
                    if (active) {
                        accountStore.saveAccount(oldAccount);
                    }
                    // Reenable sync
                    SyncSettings.setSyncEnabled(oldAccount, true);
                }
            }
        }
        // The status is written after the finally block, so it matches the success value left by
        // the revert logic.
        if (success) {
            ResultStatus.SUCCESS.writeToBundle(200, result);
        } else {
            ResultStatus.ERROR.writeToBundle(500, result);
        }
        return result;
    }
}
