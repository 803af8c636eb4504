/*
 * Removes an Android account from the device through AccountManager and turns the outcome into a
 * status bundle: 200 on success, 400 otherwise. Two commands are equal when they target the same
 * account, and the Parcelable form carries only that account.
 */
package com.zennezo.content.commands;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.zennezo.content.model.RegisterUserData;
import com.zennezo.net.Status;
import com.zennezo.net.commands.ServiceCommand;
import com.zennezo.utils.log.Log;

import java.io.IOException;

public class RemoveUserCommand extends ServiceCommand {
    public static final String LOG_TAG = RemoveUserCommand.class.getName();

    public final Account account;

    public RemoveUserCommand(@NonNull Account account) {
        this.account = account;
    }

    @SuppressWarnings("EqualsWhichDoesntCheckParameterClass")
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RemoveUserCommand that = (RemoveUserCommand) o;
        return account.equals(that.account);
    }

    @Override
    public int hashCode() {
        return account.hashCode();
    }

    @NonNull
    @Override
    public Bundle run() {
        boolean success = false;
        AccountManager am = AccountManager.get(getContext().getApplicationContext());
        try {
            // getResult() blocks until the removal finishes, so run must not execute on the main
            // thread. With no callback or handler passed, the future is the only way the outcome
            // arrives. Success is read from KEY_BOOLEAN_RESULT and defaults to false when the key
            // is missing.
            Bundle result = am.removeAccount(account, null, null, null).getResult();
            success = result.getBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        } catch (OperationCanceledException | IOException | AuthenticatorException err) {
            Log.e(LOG_TAG, "Error while login out", err);
        }
        final Bundle status = new Bundle(1);
        if (success) {
            Status.SUCCESS.setStatus(status, 200);
        } else {
            Status.ERROR.setStatus(status, 400);
        }
        return status;
    }

    public static final Parcelable.Creator<RemoveUserCommand> CREATOR =
            new Parcelable.Creator<RemoveUserCommand>() {
        @Override
        public RemoveUserCommand createFromParcel(Parcel source) {
            Account account = source.readParcelable(RegisterUserData.class.getClassLoader());
            return new RemoveUserCommand(account);
        }

        @Override
        public RemoveUserCommand[] newArray(int size) {
            return new RemoveUserCommand[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(account, flags);
    }
}
