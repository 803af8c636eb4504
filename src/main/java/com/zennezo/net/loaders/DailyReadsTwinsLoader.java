/*
 * Loads a list of pregnancy feed entries with GetDailyReadsTwinsArticlesCommand, passing the
 * optional account and the twinsOnly flag straight through. When the result bundle yields no list,
 * onSuccess turns the bundle's status code and message into an error response instead of returning
 * null data.
 */
package com.zennezo.net.loaders;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.net.Status;
import com.zennezo.net.commands.GetDailyReadsTwinsArticlesCommand;
import com.zennezo.net.commands.ServiceCommand;
import com.zennezo.utils.AbstractExecutorAsyncLoader;
import com.zennezo.utils.LoaderResponse;

import java.util.List;

public class DailyReadsTwinsLoader extends AbstractExecutorAsyncLoader<List<PregnancyFeed.Entry>> {
    public final Account account;
    public final boolean twinsOnly;

    public DailyReadsTwinsLoader(@NonNull Context context, @Nullable Account account,
                                 boolean twinsOnly) {
        super(context);
        this.account = account;
        this.twinsOnly = twinsOnly;
    }

    @NonNull
    @Override
    public ServiceCommand onSubmitCommand(@NonNull Context context) {
        return new GetDailyReadsTwinsArticlesCommand(account, twinsOnly);
    }

    @NonNull
    @Override
    public LoaderResponse<List<PregnancyFeed.Entry>> onSuccess(@NonNull Bundle data) {
        List<PregnancyFeed.Entry> result = GetDailyReadsTwinsArticlesCommand.getFeed(data);
        // Even a bundle handed to onSuccess becomes an error when it holds no list.
        if (result != null) {
            return new LoaderResponse<>(result);
        } else {
            String message = Status.getMessage(data);
            // The same status message is used both as the response text and as the exception
            // message.
            return new LoaderResponse<>(Status.getStatusCode(data), message, new Exception(message));
        }
    }
}
