/*
 * Leaves several community groups in one command by running a CommunityGroupActionCommand with the
 * leave action, 32, for each group. Sync is turned off on each of these commands. A single sync is
 * requested only when every group succeeded. The result Bundle gets a SUCCESS status in that case.
 * On failure it carries the keys of the failed sub-results.
 */
package com.zennezo.content.commands;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.core.util.ObjectsCompat;

import com.zennezo.content.model.community.Group;
import com.zennezo.net.Status;
import com.zennezo.net.commands.ServiceCommand;
import com.zennezo.utils.log.Log;

import java.net.HttpURLConnection;
import java.util.ArrayList;

public class CommunityGroupsLeaveCommand extends ServiceCommand {
    public static final String TAG = CommunityGroupsLeaveCommand.class.getName();

    public final Account account;
    public final ArrayList<Group> groups;

    @NonNull
    @Override
    public Bundle run() {
        Bundle result = new Bundle();
        Context ctx = getContext();
        boolean success = true;
        // An empty list never enters the loop, so run still requests a sync and reports SUCCESS.
        for (Group group : groups) {
            try {
                CommunityGroupActionCommand command = new CommunityGroupActionCommand(account,
                        32, group, false);

                Bundle in = command.call(ctx);
                if (Status.getStatus(in) != Status.SUCCESS) {
                    success = false;
                    // Each failing sub-result is merged into the result, so a later failure
                    // overwrites keys from an earlier one. If every failure was an exception, no
                    // status is set at all.
                    result.putAll(in);
                }
            } catch (Exception e) {
                success = false;
                Log.crashlytics(TAG, "Failed leave group: " + group, e);
            }
        }
        // No ERROR status is written here; a caller sees failure only through the absence of
        // SUCCESS or through merged sub-result keys.
        if (success) {
            // run the command to sync the data.
            CommunityGroupActionCommand.forceSync(account);
            Status.SUCCESS.setStatus(result, HttpURLConnection.HTTP_OK);
        }
        return result;
    }

    public static CommunityGroupsLeaveCommand leave(@NonNull Account account, @NonNull ArrayList<Group> groups) {
        return new CommunityGroupsLeaveCommand(account, groups);
    }

    public CommunityGroupsLeaveCommand(@NonNull Account account, @NonNull ArrayList<Group> groups) {
        this.account = account;
        this.groups = groups;
    }

    /**
     * Reads the account and then the group list, in the same order that writeToParcel writes them.
     */
    public CommunityGroupsLeaveCommand(Parcel in) {
        this.account = in.readParcelable(Account.class.getClassLoader());
        this.groups = in.createTypedArrayList(Group.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.account, flags);
        dest.writeTypedList(this.groups);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CommunityGroupsLeaveCommand that = (CommunityGroupsLeaveCommand) o;
        return ObjectsCompat.equals(this.account, that.account) &&
                ObjectsCompat.equals(this.groups, that.groups);
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(this.account, this.groups);
    }

    public static final Parcelable.Creator<CommunityGroupsLeaveCommand> CREATOR
            = new Parcelable.Creator<CommunityGroupsLeaveCommand>() {
        @Override
        public CommunityGroupsLeaveCommand createFromParcel(Parcel source) {
            return new CommunityGroupsLeaveCommand(source);
        }

        @Override
        public CommunityGroupsLeaveCommand[] newArray(int size) {
            return new CommunityGroupsLeaveCommand[size];
        }
    };
}
