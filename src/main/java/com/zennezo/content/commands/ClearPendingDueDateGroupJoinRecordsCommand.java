/*
 * Builds one delete operation that removes each row of the community provider's due-date-groups
 * table whose user_id equals the given local id. It hands this operation, with the provider
 * authority, to the ContentProviderOperationsCommand base class. The Parcel constructor and
 * CREATOR rebuild the command from a Parcel, and the base class restores its state.
 */
package com.zennezo.content.commands;

import android.content.ContentProviderOperation;
import android.os.Parcel;
import android.os.Parcelable;

import com.zennezo.content.WTECommunityContract;

public class ClearPendingDueDateGroupJoinRecordsCommand extends ContentProviderOperationsCommand {

    public ClearPendingDueDateGroupJoinRecordsCommand(long localId) {
        // The id is passed as a bound selection argument, so a local id of 42 becomes the string
        // "42" matched against user_id.
        super("com.zennezo.provider.community", ContentProviderOperation.newDelete(WTECommunityContract.DueDateGroups.CONTENT_URI)
                .withSelection("user_id=?", new String[]{String.valueOf(localId)})
                .build());
        // Set tag
        setTag(ClearPendingDueDateGroupJoinRecordsCommand.class.getSimpleName());
    }

    public ClearPendingDueDateGroupJoinRecordsCommand(Parcel source) {
        super(source);
    }

    public static final Parcelable.Creator<ClearPendingDueDateGroupJoinRecordsCommand> CREATOR
            = new Parcelable.Creator<ClearPendingDueDateGroupJoinRecordsCommand>() {
        @Override
        public ClearPendingDueDateGroupJoinRecordsCommand createFromParcel(Parcel source) {
            return new ClearPendingDueDateGroupJoinRecordsCommand(source);
        }

        @Override
        public ClearPendingDueDateGroupJoinRecordsCommand[] newArray(int size) {
            return new ClearPendingDueDateGroupJoinRecordsCommand[size];
        }
    };

}
