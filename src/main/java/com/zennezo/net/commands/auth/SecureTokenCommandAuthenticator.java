package com.zennezo.net.commands.auth;

import android.accounts.Account;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.auth.TokenManager;
import com.zennezo.net.commands.GetJwtTokenCommand2;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Signs content service requests with a short-lived secure token (JWT2) in the SecureToken
 * header: the account's, or without an account the app's own. A rejected token is invalidated
 * and a new one fetched.
 */
public class SecureTokenCommandAuthenticator extends BaseServiceCommandAuthenticator {

    @Nullable
    public final Account account;

    public SecureTokenCommandAuthenticator(@Nullable Account account) {
        super();
        this.account = account;
    }

    @Nullable
    @Override
    public String getAuthToken(@NonNull Context context, @Nullable String invalidTokenValue) {
        if (invalidTokenValue != null) {
            invalidateToken(context, invalidTokenValue);
        }
        return TokenManager.getAuthToken(context, account, TokenManager.Type.JWT2);
    }

    @Override
    public void addAuthToken(@NonNull Request.Builder builder, @NonNull String token) {
        builder.header(GetJwtTokenCommand2.HEADER_AUTH_TOKEN, token);
    }

    @Override
    public String getLogTag() {
        return "SecureTokenCommandAuthenticator";
    }

    @Override
    public String extractAuthToken(@NonNull Response response) {
        return response.request().header(GetJwtTokenCommand2.HEADER_AUTH_TOKEN);
    }

    @Override
    public void invalidateToken(@NonNull Context context, @Nullable String token) {
        TokenManager.invalidateAuthToken(context, account, TokenManager.Type.JWT2, token);
    }
}
