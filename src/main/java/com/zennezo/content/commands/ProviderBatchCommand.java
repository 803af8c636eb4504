/*
 * Holds an authority and an array of ContentProviderOperation objects, or reads them from a
 * Parcel, by passing both constructors straight to ContentProviderOperationsCommand; it adds
 * nothing but its CREATOR.
 */
package com.zennezo.content.commands;

import android.content.ContentProviderOperation;
import android.os.Parcel;
import android.os.Parcelable;

public final class ProviderBatchCommand extends ContentProviderOperationsCommand {
    public static final Parcelable.Creator<ProviderBatchCommand> CREATOR = new androidx.fragment.app.d_2(11);

    public ProviderBatchCommand(String authority, ContentProviderOperation[] operations) {
        super(authority, operations);
    }

    public ProviderBatchCommand(Parcel in) {
        super(in);
    }
}
