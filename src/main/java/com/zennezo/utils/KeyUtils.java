/*
 * Obtains authentication tokens by running ServiceCommand objects and reading
 * AccountManager.KEY_AUTHTOKEN from the Bundle each call returns, parses a three-part token's
 * middle segment as JSON into WteAuthTokenData, and builds a validation key by hashing a method
 * and token together. The three fetch methods share one loop shape: keep calling while the token
 * is empty and fewer than MAX_GET_TOKEN_RETRIES calls have been made.
 */
package com.zennezo.utils;

import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.model.WteAuthTokenData;
import com.zennezo.net.commands.ServiceCommand;
import com.zennezo.utils.log.Log;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 * The utility executes token command to get an  authentication token.
 *
 * </pre>
 */
public final class KeyUtils {

    /**
     * The maximum number of attempts to get a token.
     */
    public static final int MAX_GET_TOKEN_RETRIES = 1;

    /**
     * <pre>
     * Executes token command to get an authentication token.
     *
     * </pre>
     *
     * @param ctx the context.
     * @param clz the token command class.
     * @return the authentication token.
     */
    @Nullable
    public static String getToken(@NonNull Context ctx, @NonNull Class<? extends ServiceCommand> clz) {
        // With the limit at 1 the loop body runs exactly once, so a single empty result ends it
        // and whatever getString gave, null or an empty string, is returned.
        String result = null;
        int count = 0;
        while (TextUtils.isEmpty(result) && count < MAX_GET_TOKEN_RETRIES) {
            count++;
            try {
                // A fresh command is created by reflection for each attempt; a missing or
                // inaccessible no-argument constructor becomes an unchecked RuntimeException
                // instead of a null result.
                ServiceCommand command = clz.newInstance();
                Bundle bundle = command.call(ctx);
                result = bundle.getString(AccountManager.KEY_AUTHTOKEN);

            } catch (InstantiationException | IllegalAccessException iae) {
                throw new RuntimeException("Token command must have public empty constructor. Class: " + clz);
            }
        }
        return result;
    }

    /**
     * Unlike getToken, returns the whole Bundle from the last call rather than just the token, so
     * callers can read its other keys.
     */
    public static Bundle getTokenResult(@NonNull Context ctx, @NonNull ServiceCommand getTokenCommand) {
        String authToken = null;
        Bundle bundle = null;
        int count = 0;
        while (TextUtils.isEmpty(authToken) && count < MAX_GET_TOKEN_RETRIES) {
            count++;
            bundle = getTokenCommand.call(ctx);
            authToken = bundle.getString(AccountManager.KEY_AUTHTOKEN);
        }
        return bundle;
    }

    @Nullable
    public static WteAuthTokenData parseWteAuthToken(@Nullable String authToken) {
        WteAuthTokenData result = null;

        if (!TextUtils.isEmpty(authToken)) {
            // split takes a regex, so the dot is escaped; only a token of exactly three
            // dot-separated parts, as in a JSON Web Token, is parsed, and anything else yields
            // null.
            String[] tokenParts = authToken.split("\\.");
            if (tokenParts.length == 3) {
                // The middle part uses the URL-safe Base64 alphabet; turning '-' and '_' back into
                // '+' and '/' lets the standard decoder read it.
                String rawJsonPayload = new String(Base64.decode(tokenParts[1].replace('-', '+').replace('_', '/'), 0));
                try {
                    final JSONObject tokenPayload = new JSONObject(rawJsonPayload);
                    // Any missing key or wrongly typed value makes a getter throw JSONException,
                    // so the result stays null rather than partly filled; exp is read as seconds
                    // and stored as milliseconds, e.g. 60 becomes 60000.
                    result = new WteAuthTokenData(authToken)
                            .setClientId(tokenPayload.getString("ClientId"))
                            .setExpirationDate(TimeUnit.SECONDS.toMillis(tokenPayload.getLong("exp")))
                            .setUid(tokenPayload.getString("Id"))
                            .setWteId(tokenPayload.getLong("WteId"))
                            .setEmail(tokenPayload.getString("Email"));
                } catch (JSONException e) {
                    Log.e("KeyUtils", "cannot parse token JSON", e);
                }
            }
        }

        return result;
    }

    /**
     * Same loop as the reflective overload, but every attempt reuses the one command instance
     * passed in.
     */
    public static String getToken(@NonNull Context ctx, @NonNull ServiceCommand getTokenCommand) {
        String result = null;
        int count = 0;
        while (TextUtils.isEmpty(result) && count < MAX_GET_TOKEN_RETRIES) {
            count++;
            Bundle bundle = getTokenCommand.call(ctx);
            result = bundle.getString(AccountManager.KEY_AUTHTOKEN);
        }
        return result;
    }

    /**
     * <pre>
     * Gets the validation key.
     *
     * </pre>
     *
     * @return the lower-case MD5 of both values joined.
     */
    public static String getValidationKey(String method, String token) {
        // Locale.US keeps the lowercasing independent of the device locale, so locale-specific
        // case rules never change the hex letters.
        return StringUtils.buildMD5String(method + token).toLowerCase(Locale.US);
    }
}
