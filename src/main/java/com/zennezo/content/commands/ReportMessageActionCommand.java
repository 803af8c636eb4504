/*
 * Records a report of a message by the given account, inserting a row into the reported-messages
 * content URI with the account's local user id, the message id and state 1. The status bundle
 * holds 200 once the insert call returns and 500 if any step throws. Both equals and hashCode
 * cover the account and the message id, and the Parcelable form writes both, account first.
 */
package com.zennezo.content.commands;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.zennezo.auth.AccountManagerHelper;
import com.zennezo.content.WTECommunityContract;
import com.zennezo.net.Status;
import com.zennezo.net.commands.ServiceCommand;
import com.zennezo.utils.log.Log;

import java.util.Objects;

public class ReportMessageActionCommand extends ServiceCommand {
    public static final String LOG_TAG = ReportMessageActionCommand.class.getName();

    @NonNull
    public final Account account;
    @NonNull
    public final String messageId;

    public ReportMessageActionCommand(@NonNull Account account, @NonNull String messageId) {
        this.account = account;
        this.messageId = messageId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ReportMessageActionCommand that = (ReportMessageActionCommand) o;
        return Objects.equals(account, that.account)
                && Objects.equals(messageId, that.messageId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(account, messageId);
    }

    @NonNull
    @Override
    public Bundle run() {
        final Bundle result = new Bundle();
        Context context = getContext();
        final Uri uri = WTECommunityContract.ReportedMessages.CONTENT_URI;
        ContentResolver contentResolver = context.getContentResolver();
        try {
            // The local id comes from the stored account info; if that lookup throws, nothing is
            // inserted and the catch block reports 500.
            long userId = AccountManagerHelper.getAccountInfo(context, account).getLocalId();
            ContentValues cv = new ContentValues(3);
            cv.put("user_id", userId);
            cv.put("message_id", messageId);
            cv.put("state", 1);
            // The URI returned by insert is ignored, so success depends only on insert not
            // throwing.
            contentResolver.insert(uri, cv);
            Status.SUCCESS.setStatus(result, 200);
        } catch (Exception ex) {
            Log.crashlytics(LOG_TAG, "Failed to add a record to " + uri, ex);
            Status.ERROR.setStatus(result, 500);
        }
        return result;
    }

    public static final Parcelable.Creator<ReportMessageActionCommand> CREATOR = new Parcelable.Creator<ReportMessageActionCommand>() {
        public ReportMessageActionCommand createFromParcel(Parcel source) {
            Account account = source.readParcelable(Account.class.getClassLoader());
            String messageId = source.readString();
            return new ReportMessageActionCommand(account, messageId);
        }

        public ReportMessageActionCommand[] newArray(int size) {
            return new ReportMessageActionCommand[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(account, flags);
        dest.writeString(messageId);
    }
}
