/*
 * Runs another command while the AccountManagerHelper lock is held and returns its result bundle
 * unchanged. Before returning, a SUCCESS result triggers the optional notifyOnSuccess callback.
 * The wrapped command and that callback are both parcelled, in that order, and equality and
 * hashing depend on both.
 */
package com.zennezo.content.commands;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;

import com.zennezo.auth.AccountManagerHelper;
import com.zennezo.content.model.UserStatus;
import com.zennezo.net.Status;
import com.zennezo.net.commands.ServiceCommand;
import com.zennezo.net.commands.UserInsertHelper;

/**
 * Command, that waits until user switch completed.
 */
public class UserLockWrapperCommand extends ServiceCommand {

    public final ServiceCommand wrapped;
    /**
     * Optional; when null, no notification is sent.
     */
    public UserInsertHelper.Status notifyOnSuccess;


    public UserLockWrapperCommand(@NonNull ServiceCommand wrapped) {
        this.wrapped = wrapped;
    }


    public ServiceCommand getWrapped() {
        return wrapped;
    }


    /**
     * Returns this so the setter can be chained after the constructor.
     */
    public UserLockWrapperCommand setNotifyOnSuccess(@Nullable UserInsertHelper.Status notifyOnSuccess) {
        this.notifyOnSuccess = notifyOnSuccess;
        return this;
    }


    @NonNull
    @Override
    public Bundle run() {
        Context context = getContext();

        Bundle result;
        try {
            // The unlock sits in finally, so the lock is released even when the wrapped call
            // throws.
            AccountManagerHelper.lock();
            result = wrapped.call(context);
        } finally {
            AccountManagerHelper.unlock();
        }

        // Notification runs after the lock is released and only when the wrapped result reports
        // SUCCESS.
        if (notifyOnSuccess != null &&
                Status.getStatus(result) == Status.SUCCESS) {
            notifyOnSuccess.notifyChanges(context);
        }

        return result;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor;
        // notifyOnSuccess may be written as null.
        dest.writeParcelable(wrapped, flags);
        dest.writeParcelable(notifyOnSuccess, flags);
    }


    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        UserLockWrapperCommand that = (UserLockWrapperCommand) obj;
        return ObjectsCompat.equals(wrapped, that.wrapped)
                && ObjectsCompat.equals(notifyOnSuccess, that.notifyOnSuccess);
    }


    @Override
    public int hashCode() {
        return ObjectsCompat.hash(wrapped, notifyOnSuccess);
    }


    public UserLockWrapperCommand(Parcel source) {
        // Reads wrapped first, then notifyOnSuccess, mirroring writeToParcel.
        this.wrapped = (ServiceCommand) source.readParcelable(ServiceCommand.class.getClassLoader());
        this.notifyOnSuccess = (UserInsertHelper.Status) source.readParcelable(UserStatus.class.getClassLoader());
    }


    public static final Parcelable.Creator<UserLockWrapperCommand> CREATOR
            = new Parcelable.Creator<UserLockWrapperCommand>() {

        @Override
        public UserLockWrapperCommand createFromParcel(Parcel source) {
            return new UserLockWrapperCommand(source);
        }


        @Override
        public UserLockWrapperCommand[] newArray(int size) {
            return new UserLockWrapperCommand[size];
        }
    };
}
