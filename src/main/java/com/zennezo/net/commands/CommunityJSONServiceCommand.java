/*
 * Base class for community commands. It picks the authenticator, supplies a default URL base
 * resource and exposes a shared HTML cleaner. When a subclass allows skipped users and the account
 * lacks either an account or an auth token, requests go out with the shared NONE authenticator.
 * Otherwise they use the factory authenticator built with a fixed id. Subclasses decide this case
 * through allowSkippedUser.
 */
package com.zennezo.net.commands;

import android.accounts.Account;
import android.os.Parcel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.auth.AccountInfo;
import com.zennezo.auth.AccountManagerHelper;
import com.zennezo.net.commands.auth.ServiceCommandAuthenticator;
import com.zennezo.net.commands.auth.ServiceCommandAuthenticatorFactory;
import com.zennezo.net.commands.auth.SimpleCommandAuthenticator;
import com.zennezo.utils.HtmlTagsCleaner;
import com.zennezo.utils.HtmlTagsHandler;
import com.qualalia.view.R;

public abstract class CommunityJSONServiceCommand extends AuthenticatedJsonServiceCommand {
    /**
     * One shared instance serves every command that goes unauthenticated.
     */
    public static final SimpleCommandAuthenticator NONE = new SimpleCommandAuthenticator();

    public CommunityJSONServiceCommand(@Nullable Account account) {
        super(account);
    }

    @Override
    public @NonNull ServiceCommandAuthenticator getAuthenticator() {
        Account acc = getAccount();
        // Short-circuits, so account info is looked up only for commands that allow skipped users.
        if (allowSkippedUser() && !isAccountAuthorized(acc)) {
            //No authentication
            return NONE;
        }
        return ServiceCommandAuthenticatorFactory.getInstance(acc, 1);
    }

    public final boolean isAccountAuthorized(@Nullable Account account) {
        AccountInfo info = AccountManagerHelper.getAccountInfo(getContext(), account);
        // The account counts as authorized only when both an account and an auth token are
        // present; either one alone is not enough.
        return info.hasAccount() && info.hasAuthToken();
    }

    public CommunityJSONServiceCommand(@NonNull Parcel in) {
        super(in);
    }

    public abstract boolean allowSkippedUser();

    public HtmlTagsHandler getHtmlCleaner() {
        return HtmlTagsCleaner.INSTANCE;
    }

    @Override
    public int getURLBaseId() {
        return R.string.wte_service_https_url_zennezo_services;
    }
}
