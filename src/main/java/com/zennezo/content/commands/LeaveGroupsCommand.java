/*
 * Leaves several groups in one command. buildResult runs a GroupStateCommand with ACTION_LEAVE for
 * each group, with notifyCommunity turned off. As a result, one community sync of type 4 is
 * requested at the end instead of one per group, and only when every leave succeeded. A failed
 * leave does not stop the loop.
 */
package com.zennezo.content.commands;

import app.community.JobSchedulingCommand;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.zennezo.utils.ParcelWebUriUtils;

import app.feed.model.Group2;
import app.log.CrashLog;
import app.sync2.CommunitySyncAdapter;
import app.bridge.status.ResultStatus;
import app.sync.SyncSettings;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Objects;

public final class LeaveGroupsCommand extends JobSchedulingCommand {
    public static final Parcelable.Creator<LeaveGroupsCommand> CREATOR = new androidx.fragment.app.b_2(13);


    public final Account account;
    public final ArrayList<Group2> groups;

    public LeaveGroupsCommand(Account account, @NonNull ArrayList<Group2> groups) {
        this.account = account;
        this.groups = groups;
    }

    /**
     * Reads the account and then the typed group list, the order writeToParcel writes them.
     */
    public LeaveGroupsCommand(Parcel in) {
        this.account = ParcelWebUriUtils.readNullableParcelable(in, Account.class.getClassLoader(), Account.class);
        this.groups = in.createTypedArrayList(Group2.CREATOR);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        LeaveGroupsCommand that = (LeaveGroupsCommand) o;
        return Objects.equals(this.account, that.account) &&
               Objects.equals(this.groups, that.groups);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.account, this.groups);
    }

    /**
     * An empty list counts as success. A failing command's result bundle is merged into this one,
     * so a later failure overwrites the keys of an earlier one; after any failure, no success
     * status is written and no sync is requested.
     */
    @Override
    public final Bundle buildResult() {
        Bundle result = new Bundle();
        Context context = this.context;
        boolean success = true;
        for (Group2 group : this.groups) {
            try {
                Bundle cmdRes = new GroupStateCommand(this.account, GroupStateCommand.ACTION_LEAVE, group, false)
                        .execute(context, null);
                if (ResultStatus.fromBundle(cmdRes) != ResultStatus.SUCCESS) {
                    result.putAll(cmdRes);
                    success = false;
                }
            } catch (Exception e) {
                CrashLog.logErrorWithCause("com.zennezo.content.commands.k",
                        "Failed leave group: " + group,
                        e);
                success = false;
            }
        }

        if (success) {
            Account account = this.account;
            Bundle extras = new Bundle();
            extras.putInt(CommunitySyncAdapter.SYNC_TYPE_KEY, 4);
            SyncSettings.requestSync("com.zennezo.provider.community", account, extras);
            ResultStatus.SUCCESS.writeToBundle(HttpURLConnection.HTTP_OK, result);
        }

        return result;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        ParcelWebUriUtils.writeNullableParcelable(out, this.account, flags);
        out.writeTypedList(this.groups);
    }
}
