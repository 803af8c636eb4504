/*
 * Fetches a given user's profile through the inherited user request and stores the parsed User in
 * the status Bundle under EXTRA_USER, where callers read it back with getUser.
 */
package com.zennezo.net.commands;

import android.accounts.Account;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.model.User;
import com.zennezo.net.Status;

public class GetRemoteUserV2Command extends GetUserV2Command {

    public static final String EXTRA_USER =
            GetRemoteUserV2Command.class.getName() + ".ENTRY";

    @Nullable
    public static User getUser(@NonNull Bundle status) {
        return status.getParcelable(EXTRA_USER);
    }

    public static final Parcelable.Creator<GetRemoteUserV2Command> CREATOR =
            new Parcelable.Creator<GetRemoteUserV2Command>() {

        @Override
        public GetRemoteUserV2Command createFromParcel(Parcel src) {
            return new GetRemoteUserV2Command(src);
        }

        @Override
        public GetRemoteUserV2Command[] newArray(int size) {
            return new GetRemoteUserV2Command[size];
        }
    };

    /**
     * Passes a fixed 2 to the superclass together with the account and the id of the user to
     * fetch.
     */
    public GetRemoteUserV2Command(@NonNull Account account, @NonNull String userId) {
        super(account, 2, userId);
    }

    public GetRemoteUserV2Command(@NonNull Parcel src) {
        super(src);
    }

    @Override
    public void onEntry(@Nullable User object, int responseCode, Bundle status) {
        if (object != null) {
            status.putParcelable(EXTRA_USER, object);
            Status.SUCCESS.setStatus(status, responseCode);
        } else {
            Status.ERROR.setStatus(status, responseCode);
        }
    }
}
