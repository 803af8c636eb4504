/*
 * Runs another command while an account-wide lock is held, and can schedule an account sync once
 * that command succeeds. buildResult executes the wrapped command synchronously with the inherited
 * context. It releases the lock in a finally block, so a throwing command cannot leave the lock
 * held, and only then checks the result status. The constructor does not set onSuccess; callers
 * assign it before the command runs, or it arrives through the Parcel.
 */
package com.zennezo.content.commands;

import app.account.AccountUtil;
import app.community.AccountSyncState;
import app.community.JobSchedulingCommand;
import app.bridge.status.ResultStatus;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.zennezo.utils.ParcelWebUriUtils;

import java.util.Objects;

public final class CompositeCommand extends JobSchedulingCommand {
    public final JobSchedulingCommand command;
    public AccountSyncState onSuccess;

    /**
     * This constructor accepts only an UpdateCommand, while the Parcel constructor accepts any
     * JobSchedulingCommand.
     */
    public CompositeCommand(UpdateCommand command) {
        this.command = command;
    }

    public CompositeCommand(Parcel in) {
        this.command = ParcelWebUriUtils.readNullableParcelable(in, JobSchedulingCommand.class.getClassLoader(), JobSchedulingCommand.class);
        this.onSuccess = ParcelWebUriUtils.readNullableParcelable(in, AccountSyncState.class.getClassLoader(), AccountSyncState.class);
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (other != null && getClass() == other.getClass()) {
            CompositeCommand that = (CompositeCommand) other;
            return Objects.equals(command, that.command) && Objects.equals(onSuccess, that.onSuccess);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(command, onSuccess);
    }

    @Override
    public final Bundle buildResult() {
        Bundle result;
        final Context context = this.context;
        try {
            AccountUtil.lock();
            // Exceptions from the wrapped command pass through after the unlock, and in that case
            // no sync is scheduled.
            result = command.execute(context, null);
        } finally {
            AccountUtil.unlock();
        }
        if (onSuccess != null) {
            // A sync is requested only when the wrapped result carries SUCCESS; any other status
            // simply returns that result.
            if (ResultStatus.fromBundle(result) == ResultStatus.SUCCESS) {
                onSuccess.scheduleSync(context);
            }
        }
        return result;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        // The order, command then onSuccess, must match the Parcel constructor.
        ParcelWebUriUtils.writeNullableParcelable(out, command, flags);
        ParcelWebUriUtils.writeNullableParcelable(out, onSuccess, flags);
    }

    public static final Parcelable.Creator <CompositeCommand> CREATOR = new androidx.fragment.app.d_2(28);
}
