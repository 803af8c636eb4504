/*
 * Fetches every community group the account has joined through a service command run by the
 * executor-based loader base, and delivers them as a list. onSubmitCommand builds the request, and
 * onSuccess unpacks the FeedPage parcelable from the result bundle stored under EXTRA_FEED.
 */
package com.zennezo.content.loaders;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.zennezo.content.model.community.FeedPage;
import com.zennezo.content.model.community.Group;
import com.zennezo.net.commands.GetCommunityGroupsJoinedCommand;
import com.zennezo.net.commands.ServiceCommand;
import com.zennezo.utils.AbstractExecutorAsyncLoader;
import com.zennezo.utils.LoaderResponse;

import java.util.List;

public class ReportLossGroupsLoader extends AbstractExecutorAsyncLoader<List<Group>> {

    @NonNull
    public final Account account;

    public ReportLossGroupsLoader(@NonNull Context context,
                                  @NonNull Account account) {
        super(context);
        this.account = account;
        // Turns on the base class's pretty-error option for this request.
        setPrettyErrorsEnabled(true);
    }

    @Override
    @NonNull
    public LoaderResponse<List<Group>> onSuccess(@NonNull Bundle data) {
        FeedPage feed = (FeedPage)
                data.getParcelable(GetCommunityGroupsJoinedCommand.EXTRA_FEED);
        return new LoaderResponse<>(feed.asList());
    }

    @NonNull
    public Account getAccount() {
        return account;
    }

    @NonNull
    @Override
    public ServiceCommand onSubmitCommand(@NonNull Context appContext) {
        // A limit of Integer.MAX_VALUE with skip 0 asks for all joined groups in one request
        // instead of paging through them.
        int limit = Integer.MAX_VALUE;
        int skip = 0;
        return new GetCommunityGroupsJoinedCommand(account, limit, skip);
    }
}
