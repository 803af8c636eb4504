/*
 * Fetches a link list widget by id, optionally for an account, with
 * GetGlobalLinkListWidgetCommand. It wraps the widget read from the result bundle in a
 * LoaderResponse without a null check. The tracking flag, account and widget id are final and
 * forwarded to the command on every submit. The getters return those same values.
 */
package com.zennezo.net.loaders;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.model.articles.LinkListWidget;
import com.zennezo.net.commands.GetGlobalLinkListWidgetCommand;
import com.zennezo.net.commands.ServiceCommand;
import com.zennezo.utils.AbstractExecutorAsyncLoader;
import com.zennezo.utils.LoaderResponse;

public class GlobalLinkListWidgetLoader extends AbstractExecutorAsyncLoader<LinkListWidget> {
    public final boolean trackingAllowed;
    @Nullable
    public final Account account;
    @NonNull
    public final String widgetId;

    public GlobalLinkListWidgetLoader(@NonNull Context context,
                                      @Nullable Account account,
                                      @NonNull String widgetId,
                                      boolean trackingAllowed) {
        super(context);
        this.trackingAllowed = trackingAllowed;
        this.account = account;
        this.widgetId = widgetId;
        setPrettyErrorsEnabled(true);
    }

    @Nullable
    public Account getAccount() {
        return account;
    }

    @NonNull
    public String getWidgetId() {
        return widgetId;
    }

    public boolean isTrackingAllowed() {
        return trackingAllowed;
    }

    @NonNull
    @Override
    public LoaderResponse<LinkListWidget> onSuccess(@NonNull Bundle data) {
        // A bundle without a widget gives a response whose data is null.
        LinkListWidget linkListWidget = GetGlobalLinkListWidgetCommand.getWidget(data);
        return new LoaderResponse<>(linkListWidget);
    }

    @NonNull
    @Override
    public ServiceCommand onSubmitCommand(@NonNull Context context) {
        // Built from final fields on each submit, so a reload repeats the identical request,
        // including the tracking flag.
        return new GetGlobalLinkListWidgetCommand(account, widgetId, trackingAllowed);
    }
}
