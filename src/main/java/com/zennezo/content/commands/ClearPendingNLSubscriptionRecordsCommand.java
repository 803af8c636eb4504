/*
 * Builds one delete operation that removes each newsletter-subscription row in the main provider
 * whose user_id equals the given local id. It hands this operation, with the authority, to the
 * ContentProviderOperationsCommand base class. The Parcel constructor and CREATOR rebuild the
 * command from a Parcel, and the base class restores its state.
 */
package com.zennezo.content.commands;

import android.content.ContentProviderOperation;
import android.os.Parcel;
import android.os.Parcelable;

import com.zennezo.content.WTEContract;

public class ClearPendingNLSubscriptionRecordsCommand extends ContentProviderOperationsCommand {

    public ClearPendingNLSubscriptionRecordsCommand(long localId) {
        // The authority here differs from the community one used for due-date groups, so each
        // command targets its own provider.
        super("com.zennezo.provider", ContentProviderOperation.newDelete(WTEContract.NewsletterSubscriptions.CONTENT_URI)
                .withSelection("user_id=?", new String[]{String.valueOf(localId)})
                .build());
        // Set tag
        setTag(ClearPendingNLSubscriptionRecordsCommand.class.getSimpleName());
    }

    public ClearPendingNLSubscriptionRecordsCommand(Parcel source) {
        super(source);
    }

    public static final Parcelable.Creator<ClearPendingNLSubscriptionRecordsCommand> CREATOR
            = new Parcelable.Creator<ClearPendingNLSubscriptionRecordsCommand>() {
        @Override
        public ClearPendingNLSubscriptionRecordsCommand createFromParcel(Parcel source) {
            return new ClearPendingNLSubscriptionRecordsCommand(source);
        }

        @Override
        public ClearPendingNLSubscriptionRecordsCommand[] newArray(int size) {
            return new ClearPendingNLSubscriptionRecordsCommand[size];
        }
    };
}
