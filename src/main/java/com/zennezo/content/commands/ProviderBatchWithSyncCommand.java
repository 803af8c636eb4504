/*
 * Passes an authority with a ContentProviderOperation array, or a Parcel, straight to the
 * ContentProviderOperationsCommand constructors, adding no behavior of its own beyond its CREATOR.
 */
package com.zennezo.content.commands;

import android.content.ContentProviderOperation;
import android.os.Parcel;
import android.os.Parcelable;

public final class ProviderBatchWithSyncCommand extends ContentProviderOperationsCommand {
    public static final Parcelable.Creator<ProviderBatchWithSyncCommand> CREATOR = new androidx.fragment.app.b_2(12);

    public ProviderBatchWithSyncCommand(String authority, ContentProviderOperation[] operations) {
        super(authority, operations);
    }

    public ProviderBatchWithSyncCommand(Parcel in) {
        super(in);
    }
}
