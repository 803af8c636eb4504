/*
 * Updates the account's stored active child while holding the AccountManagerHelper lock, and on
 * success sends two account-state notifications. The loader's Boolean result tells whether the
 * update went through.
 */
package com.zennezo.content.loaders;

import android.accounts.Account;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.auth.AccountInfo;
import com.zennezo.auth.AccountManagerHelper;
import com.zennezo.commons.utils.AsyncLoader;
import com.zennezo.content.model.Child;

public class SetActiveChildLoader extends AsyncLoader<Boolean> {

    public final Account account;
    public final Child child;
    public final int mode;

    public SetActiveChildLoader(@NonNull Context context,
                                @NonNull Account account,
                                @Nullable Child child,
                                int mode) {
        super(context);
        this.account = account;
        this.child = child;
        this.mode = mode;
    }

    @Override
    public Boolean loadInBackground() {
        Context context = getContext();
        try {
            AccountManagerHelper.lock();
            AccountInfo accountInfo = AccountManagerHelper.getAccountInfo(context, account);
            // A non-null, active child becomes the active child. A null or inactive child clears
            // it instead, and then a non-negative mode is stored as the fallback mode, so mode -1
            // clears the child without touching the fallback.
            if (child != null && child.isActive()) {
                AccountInfo.setActiveChild(accountInfo, child);
            } else {
                AccountInfo.removeActiveChild(accountInfo);
                if (mode >= 0) {
                    AccountInfo.setFallbackMode(accountInfo, mode);
                }
            }
        } catch (Exception e) {
            // Any exception while the lock is held yields false and skips the notifications below;
            // the finally block still releases the lock.
            return false;
        } finally {
            AccountManagerHelper.unlock();
        }
        // The notifications are sent only after the lock is released, with code 2 first and then
        // code 3.
        AccountManagerHelper helper = AccountManagerHelper.getInstance(context);
        helper.notifyAccountStateChanged(
                account, 2);
        helper.notifyAccountStateChanged(
                account, 3);
        return true;
    }

    @Nullable
    public Child getChild() {
        return child;
    }

    public int getMode() {
        return mode;
    }
}
