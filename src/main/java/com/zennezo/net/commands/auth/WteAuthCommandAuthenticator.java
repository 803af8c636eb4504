/*
 * Every token step goes through TokenManager under the WTE_AUTH type and this class's account:
 * fetching, invalidating, and reading back the value a request carried so a retry knows which one
 * was refused.
 */
package com.zennezo.net.commands.auth;

import android.accounts.Account;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.auth.TokenManager;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Signs requests as the account's user: the account's WTE_AUTH token in the x-wte-auth header. A
 * rejected token is invalidated and a new one fetched (ServiceCommandHttpAuthenticator).
 */
public class WteAuthCommandAuthenticator extends BaseServiceCommandAuthenticator {

    /**
     * Writing and reading back use the same name, so extractAuthToken finds exactly what
     * addAuthToken set.
     */
    public static final String HEADER = "x-wte-auth";

    @Nullable
    public final Account account;

    public WteAuthCommandAuthenticator(@Nullable Account account) {
        super();
        this.account = account;
    }

    @Nullable
    @Override
    public String getAuthToken(@NonNull Context context, @Nullable String invalidTokenValue) {
        // Null means a first request with nothing to drop. A non-null value is the refused token,
        // and it is invalidated before a new one is fetched.
        if (invalidTokenValue != null) {
            invalidateToken(context, invalidTokenValue);
        }
        return TokenManager.getAuthToken(context, account, TokenManager.Type.WTE_AUTH);
    }

    @Override
    public void addAuthToken(@NonNull Request.Builder builder, @NonNull String token) {
        // header() replaces any earlier value, so a retried request carries only the new token.
        builder.header(HEADER, token);
    }

    @Override
    public String getLogTag() {
        return "WteAuthCommandAuthenticator";
    }

    @Override
    public String extractAuthToken(@NonNull Response response) {
        return response.request().header(HEADER);
    }

    @Override
    public void invalidateToken(@NonNull Context context, @Nullable String token) {
        TokenManager.invalidateAuthToken(context, account, TokenManager.Type.WTE_AUTH, token);
    }
}
