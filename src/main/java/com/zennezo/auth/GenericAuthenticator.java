/*
 * Serves the app's accounts to Android's AccountManager: it creates accounts by returning intents
 * for intro, login or authorization screens, fetches and stores two kinds of auth tokens, and
 * accepts tokens the app has already obtained. Token fetches go through executeTokenCommand, which
 * turns command failures into an error Bundle, so getAuthToken can read a Status and map it
 * through mapStatusToErrorCode to an AccountManager error code. storeAuthToken saves each token
 * twice, once as itself and once under a ".bkp" type with "bkp" appended, and getBackupAuthToken
 * reverses that pairing so a later request can work without a password. The screen choice is an
 * int whose low 16 bits pick the screen, while bits 0x10000 and 0x20000 make putAuthIntent wrap
 * that screen in a token extractor or an account replacement warning.
 */
package com.zennezo.auth;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.zennezo.ZenneZoConfig;
import com.zennezo.commons.net.CommandExecutionException;
import com.zennezo.content.commands.DeleteInternalUserCommand;
import com.zennezo.content.model.community.UserDataCache;
import com.zennezo.net.Status;
import com.zennezo.net.commands.GetJwtTokenCommand2;
import com.zennezo.net.commands.GetWteAuthTokenCommand;
import com.zennezo.net.commands.ServiceCommand;
import com.zennezo.ui.AccountReplacementWarningActivity;
import com.zennezo.ui.AnimationStubActivity;
import com.zennezo.ui.AnimationStubType;
import com.zennezo.ui.IntroActivity;
import com.zennezo.ui.SettingsAuthorizationActivity;
import com.zennezo.ui.SettingsLoginActivity;
import com.zennezo.ui.TokenExtractorActivity;
import com.zennezo.utils.KeyUtils;
import com.zennezo.utils.log.Log;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * This class is an implementation of AbstractAccountAuthenticator for authenticating accounts of
 * the app's account type.
 */
public class GenericAuthenticator extends AbstractAccountAuthenticator {
    /**
     * Screen codes kept in the low 16 bits of an activity type. putAuthIntent maps 1, which is
     * used as a literal for the authorization screen, and ACTIVITY_TYPE_LOGIN to their own
     * screens. Every other value, ACTIVITY_TYPE_INITIAL included, goes to the splash intro.
     */
    public static final int ACTIVITY_TYPE_NONE = -1;
    public static final int ACTIVITY_TYPE_INITIAL = 0;
    public static final int ACTIVITY_TYPE_LOGIN = 2;

    /**
     * Options key that lets a caller pick the screen. getActivityOverrideType accepts only 0, 1 or
     * 2 from it.
     */
    public static final String KEY_AUTH_ACTIVITY_OVERRIDE = "authActivityOverrideType";

    public static final String LOG_TAG = GenericAuthenticator.class.getName();
    /**
     * Static, so all instances share one sequence. confirmCredentials and getAuthToken each take
     * the next value whenever they are called.
     */
    public static final AtomicInteger requestCounter = new AtomicInteger(0);
    public final Context context;
    public final AccountManager accountManager;

    /**
     * The superclass and the context field both get the application context, so the authenticator
     * keeps no reference to a shorter-lived component. accountManager is bound to that same
     * context.
     */
    public GenericAuthenticator(Context context) {
        super(context.getApplicationContext());
        this.context = context.getApplicationContext();
        accountManager = AccountManager.get(this.context);
    }

    /**
     * Reads the user id from the account's stored info and runs a JWT token command for it. The
     * result is always a Bundle, because executeTokenCommand turns failures into error fields.
     */
    @NonNull
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    public static Bundle getJwtTokenResult(@NonNull Context context,
                                           @NonNull Account account) {
        long userId = AccountManagerHelper.getAccountInfo(context, account).getUserId();
        return executeTokenCommand(context, new GetJwtTokenCommand2(userId));
    }

    /**
     * Runs a token command through KeyUtils.getTokenResult and never passes
     * CommandExecutionException on to the caller. On that exception it reports it through
     * Log.crashlytics and returns a new Bundle marked Status.ERROR with code 500, the exception's
     * own error code and its message. Callers therefore check the status instead of catching.
     */
    @NonNull
    public static Bundle executeTokenCommand(@NonNull Context context,
                                             @NonNull ServiceCommand cmd) {
        Bundle tokenResult;
        try {
            tokenResult = KeyUtils.getTokenResult(context, cmd);
        } catch (CommandExecutionException e) {
            tokenResult = new Bundle();
            Status.ERROR.setStatus(tokenResult, 500);
            Status.setCustomErrorCode(tokenResult, e.getErrorCode());
            Status.setMessage(tokenResult, e.getMessage());
            Log.crashlytics(LOG_TAG, e);
        }
        return tokenResult;
    }

    /**
     * Property editing is not offered, so the reply is null.
     */
    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response,
                                 String accountType) {
        return null;
    }

    /**
     * Chooses the first screen for a new account; with null options it is the intro. If the
     * options name an existing account of type "com.zennezo" that is authorized, the reply holds
     * its name and type and no intent. If that account is not authorized, the reply points to the
     * authorization screen by default and carries the name in extras. If the named account is not
     * found, the intro is shown without extras and the override key is not read.
     */
    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response,
                             String accountType,
                             String authTokenType,
                             String[] requiredFeatures,
                             Bundle options) throws NetworkErrorException {
        // An already known but not authorized account asks for replacement permission
        final Bundle reply = new Bundle(2);
        int activityType = ACTIVITY_TYPE_INITIAL;
        Bundle extras = null;
        if (options != null) {
            if (!TextUtils.isEmpty(options.getString(AccountManager.KEY_ACCOUNT_NAME))
                    && "com.zennezo".equals(options.getString(AccountManager.KEY_ACCOUNT_TYPE))) {
                Account[] existing = accountManager.getAccountsByType("com.zennezo");
                Account account = AccountManagerHelper.findAccountByName(options.getString(AccountManager.KEY_ACCOUNT_NAME), existing);
                if (account != null) {
                    final UserDataCache cache =
                            UserDataCache.from(AccountManagerHelper.getAccountInfo(context, account));
                    if (cache.isAuthorized()) {
                        reply.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
                        reply.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
                        return reply;
                    } else {
                        // 1 = authorization screen
                        activityType = getActivityOverrideType(options, 1);
                        // The 0x20000 bit is added only when the override resolves to the intro,
                        // so putAuthIntent wraps the intro in AccountReplacementWarningActivity.
                        // For example, an override of 0 becomes 0x20000, whose low bits of 0 still
                        // pick the splash intro. The authorization and login screens are shown
                        // unwrapped.
                        if (activityType == ACTIVITY_TYPE_INITIAL) {
                            // Request replacement permission
                            activityType |= 0x20000;
                        }
                        // Only the login screen copies these extras into its intent; putAuthIntent
                        // drops them for the other screens.
                        extras = new Bundle();
                        extras.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
                    }
                }
            } else {
                // Options that name no account, or that give a different account type, can still
                // choose the screen through the override key, with the intro as the fallback.
                activityType = getActivityOverrideType(options, ACTIVITY_TYPE_INITIAL);
            }
        }
        putAuthIntent(reply, response, activityType, extras);
        return reply;
    }

    /**
     * Stores a token the app already holds and never asks the user. Bundle.getInt returns 0 for a
     * missing key, so options without the confirmation type key also take this path. Null options
     * and any other confirmation type get an unsupported operation error.
     */
    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response,
                                     Account account,
                                     Bundle options) throws NetworkErrorException {
        new StringBuilder().append(LOG_TAG).append("[").append(requestCounter.getAndIncrement()).append("]");
        new StringBuilder().append("confirmCredentials, args: ")
                .append(options != null && options.size() > 0 ? (Object) options : "NONE").append(" START");
        final Bundle bundle = new Bundle();
        if (options != null && options.getInt(TokenManager.confirmationTypeKey) == 0) {
            final String confirmedToken = options.getString(AccountManager.KEY_AUTH_TOKEN_LABEL);
            final String token = options.getString(AccountManager.KEY_AUTHTOKEN);
            // If the label or the token is empty, the bundle is returned with neither a result nor
            // an error.
            if (!(TextUtils.isEmpty(confirmedToken) || TextUtils.isEmpty(token))) {
                switch (confirmedToken) {
                    // The expiration date is computed from the current time at the moment of
                    // storing, using the rule of each token type.
                    case "wte_auth_t": {
                        final TokenManager.Type type = TokenManager.Type.WTE_AUTH;
                        storeAuthToken(
                                bundle, account, confirmedToken, token, type.getExpDatePrefKey(),
                                type.getExpirationDateMs(System.currentTimeMillis())
                        );
                        bundle.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, true);
                        break;
                    }

                    case "jwt2_t": {
                        final TokenManager.Type type = TokenManager.Type.JWT2;
                        storeAuthToken(
                                bundle, account, confirmedToken, token, type.getExpDatePrefKey(),
                                type.getExpirationDateMs(System.currentTimeMillis())
                        );
                        bundle.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, true);
                        break;
                    }

                    // An unknown label is rejected, and nothing is written to the account.
                    default: {
                        putError(bundle, AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION, "Unsupported token: " + confirmedToken);
                        break;
                    }
                }
            }
        } else {
            putError(bundle, AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION, "Unsupported operation");
        }
        return bundle;
    }

    /**
     * Asks the service for a token on every call and does not first return a cached one. Only
     * "wte_auth_t" and "jwt2_t" are supported. Each branch either sets tokenReply, expDate and
     * expirationDatePref for the shared handling after the switch, or returns early with an intent
     * or an error.
     */
    @Override
    public Bundle getAuthToken(@NonNull AccountAuthenticatorResponse response,
                               @NonNull Account account,
                               @NonNull String authTokenType,
                               @Nullable Bundle options) throws NetworkErrorException {
        new StringBuilder().append(LOG_TAG).append("[").append(requestCounter.getAndIncrement()).append("]");
        new StringBuilder().append("getAuthToken[").append(authTokenType).append("], args: ")
                .append(options != null && options.size() > 0 ? (Object) options : "NONE").append(" START");

        final Bundle reply = new Bundle(3);
        final String token;
        final Bundle tokenReply;
        final long expDate;
        final String expirationDatePref;
        switch (authTokenType) {
            case "wte_auth_t": {
                final String backupAuthToken;
                final String password;
                if (options != null) {
                    password = options.getString(AccountManager.KEY_PASSWORD);
                    backupAuthToken = options.getString(AccountManager.KEY_AUTHTOKEN);
                } else {
                    password = backupAuthToken = null;
                }
                // Use the token from the options, else the stored backup token
                final String authToken =
                        TextUtils.isEmpty(backupAuthToken) ?
                                getBackupAuthToken(accountManager, account, authTokenType) :
                                backupAuthToken;

                // Sources are tried in this order: a password from the options, then the token
                // from the options or the stored backup. Only when both are missing is the login
                // screen returned.
                if (!TextUtils.isEmpty(password)) {
                    tokenReply = fetchWteAuthTokenWithPassword(getContext(), account.name, password);
                } else {
                    if (!TextUtils.isEmpty(authToken)) {
                        tokenReply = fetchWteAuthToken(getContext(), authToken);
                    } else {
                        // The login screen gets the account name, the token label, and a flag that
                        // disallows an email change. The label is required: the 0x10000 bit makes
                        // putAuthIntent wrap the screen in TokenExtractorActivity, and without the
                        // label it throws IllegalArgumentException. 0x10000 | 2 has low bits of 2,
                        // so the inner screen is SettingsLoginActivity.
                        final Bundle extras = new Bundle();
                        extras.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
                        extras.putString(AccountManager.KEY_AUTH_TOKEN_LABEL, authTokenType);
                        extras.putBoolean(ZenneZoConfig.Intent.EXTRA_DISALLOW_EMAIL_CHANGE, true);
                        putAuthIntent(reply,
                                response,
                                // Wrap with the token extractor
                                0x10000 | ACTIVITY_TYPE_LOGIN,
                                extras);
                        new StringBuilder().append("getAuthToken[").append(authTokenType).append("], END = intent");
                        return reply;
                    }
                }
                // The expiration date is computed once the fetch has returned, and it is written
                // only if a token is stored.
                final TokenManager.Type type = TokenManager.Type.WTE_AUTH;
                expDate = type.getExpirationDateMs(System.currentTimeMillis());
                expirationDatePref = type.getExpDatePrefKey();
                break;
            }

            case "jwt2_t": {
                // JWT tokens need no password and no backup token; the request uses only the
                // account's user id.
                tokenReply = getJwtTokenResult(getContext(), account);
                final TokenManager.Type type = TokenManager.Type.JWT2;
                expDate = type.getExpirationDateMs(System.currentTimeMillis());
                expirationDatePref = type.getExpDatePrefKey();
                break;
            }

            default: {
                putError(reply, AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION, "Unsupported token: " + authTokenType);
                new StringBuilder().append("getAuthToken[").append(authTokenType).append("], END = error");
                return reply;
            }
        }

        int errorCode;
        String msg;
        // A success status is not enough on its own: a success that carries an empty token is also
        // reported as an error.
        if (Status.getStatus(tokenReply) == Status.SUCCESS) {
            token = tokenReply.getString(AccountManager.KEY_AUTHTOKEN);
            if (!TextUtils.isEmpty(token)) {
                storeAuthToken(reply, account, authTokenType, token, expirationDatePref, expDate);
                new StringBuilder().append("getAuthToken[").append(authTokenType).append("], END = token");
                return reply;
            } else {
                // A missing token is treated as status 503 and passed through
                // mapStatusToErrorCode.
                errorCode = mapStatusToErrorCode(503);
                msg = "Token is missing";
            }
        } else {
            // For example, a status of 401 or 403 becomes ERROR_CODE_BAD_AUTHENTICATION, and 502
            // becomes a network error.
            errorCode = mapStatusToErrorCode(Status.getStatusCode(tokenReply));
            msg = Status.getMessage(tokenReply);
        }
        // Clear the expiration date if the last attempt resulted in an error
        clearExpirationDate(account, expirationDatePref);
        // Only the expiration date was cleared. The stored token and its backup stay, so a later
        // call without a password can still try the backup.
        putError(reply, errorCode, msg);
        new StringBuilder().append("getAuthToken[").append(authTokenType).append("], END = error");
        return reply;
    }

    /**
     * Marks a token value as a backup by appending "bkp", so "abc" becomes "abcbkp".
     * stripTokenSuffix removes the same three characters again.
     */
    @NonNull
    public static String toBackupKey(@NonNull String key) {
        return key + "bkp";
    }

    /**
     * The label shown for a token type is the type string unchanged.
     */
    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return authTokenType;
    }

    /**
     * Updating credentials is not supported. The call and its arguments are reported through
     * Log.crashlytics, and then it throws UnsupportedOperationException.
     */
    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response,
                                    Account account,
                                    String authTokenType,
                                    Bundle options) throws NetworkErrorException {
        Log.crashlytics(LOG_TAG, "updateCredentials() account=" + account + ", authTokenType=" + authTokenType + ", options=" + options);
        throw new UnsupportedOperationException();
    }

    /**
     * Every feature query gets false, and the response is included in the result.
     */
    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response,
                              Account account,
                              String[] features) throws NetworkErrorException {
        final Bundle result = new Bundle(2);
        result.putParcelable(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }

    /**
     * Submits a command that deletes the app's internal user for the account, then allows removal.
     * The reply carries no result from that command.
     */
    @Override
    public Bundle getAccountRemovalAllowed(AccountAuthenticatorResponse response,
                                           Account account) throws NetworkErrorException {
        new DeleteInternalUserCommand(account).submit(getContext(), null);
        Bundle result = new Bundle(1);
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, true);
        return result;
    }

    /**
     * Reads the override from the options and accepts only 0, 1 or 2; a missing key or any other
     * value yields defaultValue. For example, an override of 5 with a default of 1 returns 1. Flag
     * bits are never accepted here, so a value of 0x20000 in the options falls back to the
     * default.
     */
    public static int getActivityOverrideType(@NonNull Bundle options, int defaultValue) {
        final int overrideMode = options.getInt(KEY_AUTH_ACTIVITY_OVERRIDE, defaultValue);
        final boolean isValidMode = (
                overrideMode == ACTIVITY_TYPE_INITIAL ||
                        overrideMode == 1 ||
                        overrideMode == ACTIVITY_TYPE_LOGIN
        );
        return isValidMode ? overrideMode : defaultValue;
    }

    /**
     * Names the auth token type that holds the backup, so "wte_auth_t" becomes "wte_auth_t.bkp".
     * The backup then sits beside the main token in AccountManager.
     */
    @NonNull
    public static String toBackupTokenType(@NonNull String tokenType) {
        return tokenType + ".bkp";
    }

    /**
     * Returns the stored backup for tokenType with its "bkp" ending removed, or null when no
     * backup is stored.
     */
    @Nullable
    public static String getBackupAuthToken(@NonNull AccountManager accountManager,
                                            @NonNull Account account,
                                            @NonNull String tokenType) {
        final String backupTokenType = toBackupTokenType(tokenType);
        return stripTokenSuffix(accountManager.peekAuthToken(account, backupTokenType));
    }

    /**
     * Drops the last three characters without checking that they are "bkp". A value of three
     * characters or fewer yields null, so "bkp" alone returns null, not an empty string, while
     * "abcbkp" returns "abc".
     */
    @Nullable
    public static String stripTokenSuffix(@Nullable String token) {
        if (token != null) {
            int len = token.length() - "bkp".length();
            if (len > 0) {
                return token.substring(0, len);
            }
        }
        return null;
    }

    /**
     * Exchanges an existing token for a new WTE token. A failure comes back as an error Bundle,
     * not as an exception.
     */
    @NonNull
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    public static Bundle fetchWteAuthToken(@NonNull Context context,
                                           @NonNull String authToken) {
        return executeTokenCommand(context, GetWteAuthTokenCommand.getInstance(authToken));
    }

    /**
     * Gets a WTE token using the account name as the email, together with the password.
     */
    @NonNull
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    public static Bundle fetchWteAuthTokenWithPassword(@NonNull Context context,
                                                       @NonNull String email,
                                                       @NonNull String password) {
        return executeTokenCommand(context, GetWteAuthTokenCommand.getInstance(email, password));
    }

    /**
     * Turns a service status into an AccountManager error code: any 5xx gives a network error, 401
     * and 403 give bad authentication, and everything else gives 5. For example, 404 / 100 = 4 and
     * 404 is neither 401 nor 403, so 5 is returned.
     */
    public static int mapStatusToErrorCode(int statusCode) {
        // All statuses starting with '5' are considered remote errors.
        int firstDigit = statusCode / 100;
        int errorCode = 5;
        if (firstDigit == 5) {
            errorCode = AccountManager.ERROR_CODE_NETWORK_ERROR;
        } else if (statusCode == 401 || statusCode == 403) {
            errorCode = AccountManager.ERROR_CODE_BAD_AUTHENTICATION;
        }
        return errorCode;
    }

    /**
     * Removes the expiration date stored under the key. A null key makes the call do nothing.
     */
    public final void clearExpirationDate(@NonNull Account account, @Nullable String expDatePrefKey) {
        if (expDatePrefKey != null) {
            accountManager.setUserData(
                    account,
                    expDatePrefKey,
                    null
            );
        }
    }

    /**
     * Saves a token and its backup on the account and fills reply with the account name, type and
     * token. The backup is written under toBackupTokenType, with toBackupKey applied to the value,
     * which getBackupAuthToken reverses. An expDate of Long.MIN_VALUE means no expiration, so the
     * stored date is removed instead of set.
     */
    public final void storeAuthToken(Bundle reply, @NonNull Account account,
                                     @NonNull String authTokenType, @NonNull String token,
                                     String expirationDatePref, long expDate) {
        // Set new token and back-up tokens
        accountManager.setAuthToken(account, authTokenType, token);
        accountManager.setAuthToken(account, toBackupTokenType(authTokenType), toBackupKey(token));
        // Pack back account
        reply.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        reply.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        reply.putString(AccountManager.KEY_AUTHTOKEN, token);
        // Pack useful info
        if (expDate != Long.MIN_VALUE) {
            accountManager.setUserData(account, expirationDatePref, String.valueOf(expDate));
        } else {
            clearExpirationDate(account, expirationDatePref);
        }
    }

    /**
     * Builds the intent that AccountManager will launch and puts it in reply under KEY_INTENT.
     * Wrappers are added from the inside out: first the chosen screen, then TokenExtractorActivity
     * when bit 0x10000 is set, then AccountReplacementWarningActivity when bit 0x20000 is set.
     * Each wrapper holds the previous intent as its KEY_INTENT extra, and only the outermost
     * intent carries the response.
     */
    public final void putAuthIntent(Bundle reply,
                                    AccountAuthenticatorResponse response,
                                    int activityType,
                                    @Nullable Bundle extras) {
        // Start intro for login/get auth token
        Context ctx = getContext();
        Intent intent;
        // The switch compares only the low bits of activityType, so flag bits such as 0x10000 or
        // 0x20000 do not change which screen is chosen.
        switch (activityType & 0xFFFF) {
            // Authorization screen
            case 1: {
                intent = new Intent(ctx, SettingsAuthorizationActivity.class);
                break;
            }

            case ACTIVITY_TYPE_LOGIN: {
                intent = new Intent(ctx, SettingsLoginActivity.class);
                if (extras != null) {
                    intent.putExtras(extras);
                }
                break;
            }

            // Every other screen code shows the splash animation, which carries the intro intent
            // to start next. Extras are not passed on here.
            default: {
                final Intent animationIntent = new Intent(ctx, AnimationStubActivity.class);
                final Intent splashIntent = new Intent(ctx, IntroActivity.class);
                animationIntent.putExtra(AnimationStubActivity.TYPE_EXTRA, AnimationStubType.SPLASH.name());
                animationIntent.putExtra(AccountManager.KEY_INTENT, splashIntent);
                intent = animationIntent;
                break;
            }
        }
        // Put the token extractor intent if needed
        if ((0x10000 & activityType) != 0) {
            // The extractor needs the token label from extras. Without it this throws
            // IllegalArgumentException before any intent is put in reply.
            if (extras == null || !extras.containsKey(AccountManager.KEY_AUTH_TOKEN_LABEL)) {
                throw new IllegalArgumentException("Token label is missing");
            }
            final Intent choiceIntent = new Intent(ctx, TokenExtractorActivity.class);
            choiceIntent.putExtra(AccountManager.KEY_INTENT, intent);
            choiceIntent.putExtra(AccountManager.KEY_AUTH_TOKEN_LABEL, extras.getString(AccountManager.KEY_AUTH_TOKEN_LABEL));
            intent = choiceIntent;
        }
        // Put the replacement intent
        if ((activityType & 0x20000) != 0) {
            final Intent wrapperIntent = new Intent(ctx, AccountReplacementWarningActivity.class);
            wrapperIntent.putExtra(AccountManager.KEY_INTENT, intent);
            intent = wrapperIntent;
        }
        // Put response
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        reply.putParcelable(AccountManager.KEY_INTENT, intent);
    }

    /**
     * Sets the error code and message that AccountManager returns to the caller. reply may still
     * hold other keys.
     */
    public final void putError(Bundle reply, int errorCode, String msg) {
        reply.putInt(AccountManager.KEY_ERROR_CODE, errorCode);
        reply.putString(AccountManager.KEY_ERROR_MESSAGE, msg);
    }

    /**
     * Returns the application context stored by the constructor, which putAuthIntent and the token
     * fetches use.
     */
    public Context getContext() {
        return context;
    }
}
