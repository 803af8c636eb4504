/*
 * Writes selected profile fields of the account's local user row to WTEContract.User.CONTENT_URI.
 * When at least one row changes, it notifies that the account state changed and saves the tracking
 * source and detail. The nested Builder collects the column values and the tracking pair, then
 * creates the loader.
 */
package com.zennezo.content.loaders;

import android.accounts.Account;
import android.content.ContentValues;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.auth.AccountManagerHelper;
import com.zennezo.content.WTEContract;
import com.zennezo.tracking.TrackingManager2Helper;

public class UpdateLocalUserSimpleLoader extends UpdateLocalUserLoader {

    public final String trackingSource;

    public final String trackingDetail;

    public UpdateLocalUserSimpleLoader(@NonNull Context context,
                                       @NonNull Account account,
                                       @NonNull ContentValues values,
                                       @Nullable String trackingSource,
                                       @Nullable String trackingDetail) {
        super(
                context,
                WTEContract.User.CONTENT_URI,
                account,
                values);
        this.trackingSource = trackingSource;
        this.trackingDetail = trackingDetail;
    }

    @Override
    public void onResult(int rowsUpdated) {
        // Nothing is notified or saved when the update matched no row.
        if (rowsUpdated > 0) {
            Context context = getContext();
            AccountManagerHelper.getInstance(context)
                    .notifyAccountStateChanged(getAccount(), 3);
            TrackingManager2Helper.saveUserLeadSource(context, trackingSource, trackingDetail);
        }
    }

    public static class Builder {

        public final Account account;

        public ContentValues values;

        public String trackingSource;

        public String trackingDetail;

        /**
         * New builders set mSyncStatusId to 1, so every update writes that column unless
         * setDirty(null) removes it.
         */
        public Builder(@NonNull Account account) {
            this.account = account;
            values = new ContentValues();
            values.put("mSyncStatusId", 1);
        }

        /**
         * Pass NULL to flush dirty flags.
         */
        public Builder setDirty(@Nullable Integer dirtyFlags) {
            if (dirtyFlags == null) {
                values.remove("mSyncStatusId");
            } else {
                values.put("mSyncStatusId", dirtyFlags);
            }
            return this;
        }

        public Builder setTracking(@Nullable String trackingSource,
                                   @Nullable String trackingDetail) {
            this.trackingSource = trackingSource;
            this.trackingDetail = trackingDetail;
            return this;
        }

        /**
         * A null name is stored as a null value, so the column is set to NULL rather than skipped.
         */
        public Builder setFirstName(@Nullable String firstName) {
            values.put("FirstName", firstName);
            return this;
        }

        public Builder setLastName(@Nullable String lastName) {
            values.put("LastName", lastName);
            return this;
        }

        public Builder setBirthday(long birthday) {
            values.put("Birthdate", birthday);
            return this;
        }

        /**
         * The builder's own ContentValues instance is handed to the loader, so changes made to the
         * builder after build also reach that loader's values.
         */
        public UpdateLocalUserSimpleLoader build(@NonNull Context context) {
            return new UpdateLocalUserSimpleLoader(
                    context,
                    this.account,
                    this.values,
                    this.trackingSource,
                    this.trackingDetail);
        }
    }
}
