/*
 * Answers whether a deeplink guid resolves to an entry. call runs a CommunityDeeplinkRequest for
 * the account and guid with the loader's context. It returns true only when the returned bundle
 * holds a Parcelable under the entry key.
 */
package app.loaders2;

import app.community.CommunityDeeplinkRequest;
import app.helpers.AppHelpers;

import android.accounts.Account;
import android.os.Bundle;
import android.os.Parcelable;

import java.util.concurrent.Callable;

/**
 * Checks whether the deeplink request returns an entry.
 */
public final class ResultPresenceCallable implements Callable<Boolean> {
    public final ResolveDeeplinkLoader loader;
    public final Account account;
    public final String guid;

    public ResultPresenceCallable(ResolveDeeplinkLoader loader,
                                  Account account,
                                  String guid) {
        this.loader = loader;
        this.account = account;
        this.guid = guid;
    }

    @Override
    public Boolean call() {
        final CommunityDeeplinkRequest command = new CommunityDeeplinkRequest(account, guid);
        // Runs on whichever thread invokes call.
        final Bundle data = command.execute(loader.getContext(), null);
        return AppHelpers.getParcelableCompat(
            data,
            CommunityDeeplinkRequest.ENTRY_KEY,
            Parcelable.class) != null;
    }
}
