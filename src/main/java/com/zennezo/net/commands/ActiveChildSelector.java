/*
 * Sets up the active child for an account by delegating to a UserInsertHelper. The constructor
 * binds the helper to the account and switches off its memory-record and trying-to-conceive setup
 * and cleanup options. execute then loads the locally stored children and asks the helper to
 * choose the active one. The optional youngest-record setting has to be set before execute to have
 * any effect.
 */
package com.zennezo.net.commands;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import androidx.annotation.NonNull;

import com.zennezo.content.model.Child;

public class ActiveChildSelector {

    public final UserInsertHelper userInsertHelper;

    public ActiveChildSelector(@NonNull Context context, @NonNull ContentResolver resolver, @NonNull Account account) {
        userInsertHelper = new UserInsertHelper(context, resolver);
        userInsertHelper.setAccount(account);
        userInsertHelper.setSetupActiveMemoryRecordsEnabled(false);
        userInsertHelper.setMemoryRecordsCleanupAllowed(false);
        userInsertHelper.setSetupActiveTryingToConceiveEnabled(false);
        userInsertHelper.setTryingToConceiveCleanupAllowed(false);
    }

    /**
     * Loads the local children with fixed flags and passes them to setupActiveChild, which records
     * results in the status. A RemoteException or OperationApplicationException propagates, so
     * success is set only when setupActiveChild returns normally.
     */
    @NonNull
    public UserInsertHelper.Status execute() throws RemoteException, OperationApplicationException {
        final Account account = userInsertHelper.getAccount();
        final UserInsertHelper.Status status = new UserInsertHelper.Status(account);
        Child[] childList = UserInsertHelper.getLocal(userInsertHelper.getContext(), userInsertHelper.getResolver(),
                account, true, false, false, false, false).getChildren();
        userInsertHelper.setupActiveChild(account, childList, status);
        status.success = true;
        return status;
    }

    /**
     * Forwarded straight to the helper, so it only matters if called before execute.
     */
    public void setSelectYoungestRecordIfMissing(boolean selectYoungestRecordIfMissing) {
        userInsertHelper.setSelectYoungestRecordIfMissing(selectYoungestRecordIfMissing);
    }
}
