/*
 * Looks up a group by id and then schedules a join for it. buildResult runs a GroupDetailRequest
 * synchronously, takes the first item of the returned feed page as a Group2, and schedules
 * GroupStateCommand.createJoin with it. An exception in any of these steps is logged and
 * swallowed, and the caller still receives the bundle obtained so far. Equality and hashing use
 * account and groupId. Parceling writes the nullable account first and then the id.
 */
package app.community;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import app.feed.model.FeedPage;
import app.feed.model.Group2;
import app.helpers.AppHelpers;
import app.log.CrashLog;

import com.zennezo.content.commands.GroupStateCommand;
import com.zennezo.utils.ParcelWebUriUtils;

import java.util.Objects;

public final class GroupByIdCommand extends JobSchedulingCommand {

    public static final Parcelable.Creator<GroupByIdCommand> CREATOR = new CommandParcelCreator(1);

    public final Account account;
    public final String groupId;

    public GroupByIdCommand(final Account account, @NonNull final String groupId) {
        this.account = account;
        this.groupId = groupId;
    }

    public GroupByIdCommand(Parcel in) {
        // Must mirror writeToParcel: nullable Account first, then groupId.
        this.account = ParcelWebUriUtils.readNullableParcelable(in, Account.class.getClassLoader(), Account.class);
        this.groupId = in.readString();
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        GroupByIdCommand command = (GroupByIdCommand) o;
        // Two commands for the same account and group are equal, so duplicates compare and hash
        // alike.
        return Objects.equals(account, command.account)
                && Objects.equals(groupId, command.groupId);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(account, groupId);
    }

    @NonNull
    @Override
    public final Bundle buildResult() {
        final String groupId = this.groupId;
        final Account account = this.account;
        Bundle result = new Bundle();
        // context is an inherited field used for both the request and the scheduling.
        Context context = this.context;
        // If the request throws, an empty Bundle is returned. If the request succeeds but
        // extracting the group or scheduling fails, the detail bundle is still returned, without a
        // join scheduled.
        try {
            result = new GroupDetailRequest(account, groupId).execute(context, null);

            GroupStateCommand groupStateCommand = GroupStateCommand.createJoin(
                    account,
                    (Group2) AppHelpers.getParcelableCompat(result, GroupDetailRequest.GROUP_EXTRA_FEED, FeedPage.class).getItem(0)
            );
            groupStateCommand.schedule(context, null);
        } catch (Exception exception) {
            CrashLog.logErrorWithCause("R6.e", "Failed to get group by id: " + groupId, exception);
        }

        return result;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        ParcelWebUriUtils.writeNullableParcelable(dest, this.account, flags);
        dest.writeString(this.groupId);
    }
}
