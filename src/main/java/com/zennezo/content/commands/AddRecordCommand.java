/*
 * A parcelable job command that records a message for a user. It resolves the account's profile
 * row ID and inserts a row with user_id, message_id and state into the MessagesReported content
 * URI. Equality and hashing use the account and the message ID. The outcome is reported as a
 * status bundle, not as a thrown exception.
 */
package com.zennezo.content.commands;

import app.community.JobSchedulingCommand;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import app.account.AccountProfile;
import app.account.AccountUtil;
import app.bridge.status.ResultStatus;
import app.log.CrashLog;
import app.sync2.MessagesReported;

import com.zennezo.utils.ParcelWebUriUtils;

import java.net.HttpURLConnection;
import java.util.Objects;

/**
 * Add a record to a table.
 *
 */
public final class AddRecordCommand extends JobSchedulingCommand {

    public final Account account;
    public final String messageId;

    /**
     * Constructor.
     * @param account the user account.
     * @param messageId the message ID.
     */
    public AddRecordCommand(Account account, String messageId) {
        this.account = account;
        this.messageId = messageId;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        // The exact class check keeps equals symmetric; objects of any other type never match.
        if ((o == null) || (AddRecordCommand.class != o.getClass())) {
            return false;
        }
        AddRecordCommand that = (AddRecordCommand) o;
        return Objects.equals(this.account, that.account)
                && Objects.equals(this.messageId, that.messageId);
    }

    @Override
    public final int hashCode() {
        // Hashes the same two fields that equals compares, which keeps the two consistent.
        return Objects.hash(account, messageId);
    }

    @Override
    public final Bundle buildResult() {
        Bundle result = new Bundle();

        final Context ctx = this.context;
        final Uri uri = MessagesReported.CONTENT_URI;
        // The resolver is fetched before the try, so a null context throws here instead of
        // producing an error bundle.
        final ContentResolver cr = ctx.getContentResolver();

        try {
            AccountProfile profile = AccountUtil.createProfile(ctx, this.account);
            long rowId = profile.getRowId();

            ContentValues values = new ContentValues(3);
            values.put("user_id", rowId);
            values.put("message_id", this.messageId);
            values.put("state", 1);

            cr.insert(uri, values);
            ResultStatus.SUCCESS.writeToBundle(HttpURLConnection.HTTP_OK, result);
        } catch (Exception e) {
            CrashLog.logErrorWithCause(
                    "com.zennezo.content.commands.G",
                    "Failed to add a record to " + uri,
                    e);
            ResultStatus.ERROR.writeToBundle(HttpURLConnection.HTTP_INTERNAL_ERROR, result);
        }
        return result;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The account is written first and then the message ID; the CREATOR must read them back in
        // that order.
        ParcelWebUriUtils.writeParcelable(dest, this.account, flags);
        dest.writeString(this.messageId);
    }

    public static final Parcelable.Creator<AddRecordCommand> CREATOR = new androidx.fragment.app.d_2(22);

}
