/*
 * Supplies auth tokens of two kinds. Each kind is a Type constant that carries its AccountManager
 * token type name, a preference key for an expiration date, a lifetime, a provider that fetches a
 * fresh token, and its own ReentrantLock. The static entry points getAuthToken and
 * invalidateAuthToken always hold that type's lock for the whole call, and confirmCredentials
 * holds it when its token label names a type, so requests for one kind run one at a time while the
 * two kinds stay independent. With an Account, tokens come from Android's AccountManager, and a
 * stored expiration date that has passed makes the token be invalidated and fetched once more;
 * without an Account they come from an in-memory cache in the singleton, which the provider
 * refills once an entry has expired. Failures arrive as unchecked CommandExecutionException or
 * TokenException, with an AccountManager error code set by throwWithErrorCode where one is given.
 */
package com.zennezo.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.zennezo.WTEPreferences;
import com.zennezo.commons.contracts.AccountContract;
import com.zennezo.commons.net.CommandExecutionException;
import com.zennezo.commons.net.TokenException;
import com.zennezo.net.Status;
import com.zennezo.net.commands.GetJwtTokenCommand2;
import com.zennezo.net.commands.GetWteAuthTokenCommand;
import com.zennezo.utils.KeyUtils;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Manages permanent and temporary tokens.
 */
public final class TokenManager {

    /**
     * Fetches a fresh token for one Type; the extras may carry credentials. getCachedToken treats
     * a null or empty result as no token, and failures are thrown as unchecked TokenException.
     */
    public interface TokenProvider {
        @Nullable
        String provide(@NonNull Context context, @Nullable Bundle extras);
    }

    /**
     * Each constant gets a separate lock in its constructor, so a thread holding the JWT2 lock
     * never blocks WTE_AUTH callers.
     */
    public enum Type {

        /**
         * JWT2 tokens are cached for 29 minutes (29 * 60 * 1000 = 1,740,000 ms) after they are
         * fetched. The provider ignores the extras, runs GetJwtTokenCommand2 with -1L, and throws
         * when the status is not SUCCESS.
         */
        JWT2(AccountContract.TOKEN_TYPE_JWT2,
            WTEPreferences.User.Token.KEY_JWT2_TOKEN_EXPIRATION_DATE_MS,
            29L * 60L * 1000L,
            (c, e) -> {
                Bundle tokenResultBundle = KeyUtils.getTokenResult(c, new GetJwtTokenCommand2(-1L));
                if (Status.getStatus(tokenResultBundle) != Status.SUCCESS) {
                    throw new TokenException("Unable to obtain token. Status code = " +
                            Status.getStatusCode(tokenResultBundle));
                }
                // On success the token is read from the standard KEY_AUTHTOKEN entry of the result
                // bundle.
                return tokenResultBundle.getString(AccountManager.KEY_AUTHTOKEN);
            }
        ),

        /**
         * WTE_AUTH tokens are cached for 20 minutes (1,200,000 ms), and the provider needs either
         * an existing token or an email and password in the extras.
         */
        WTE_AUTH(AccountContract.TOKEN_TYPE_WTE_AUTH,
            WTEPreferences.User.Token.KEY_WTE_AUTH_TOKEN_EXPIRATION_DATE_MS,
            20L * 60L * 1000L,
            (c, e) -> {
                String email = null;
                String password = null;
                String baseToken = null;

                if (e != null) {
                    email = e.getString(AccountManager.KEY_ACCOUNT_NAME);
                    password = e.getString(AccountManager.KEY_PASSWORD);
                    baseToken = e.getString(AccountManager.KEY_AUTHTOKEN);
                }

                Bundle tokenResultBundle;
                // A non-empty base token takes priority: when the extras hold a token and
                // credentials, only the token is sent. With neither, or with only one of email and
                // password, the bundle stays null and the call fails with "User credentials or
                // token required".
                if (!TextUtils.isEmpty(baseToken)) {
                    tokenResultBundle = KeyUtils.getTokenResult(c,
                            GetWteAuthTokenCommand.getInstance(baseToken));
                } else if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(password)) {
                    tokenResultBundle = KeyUtils.getTokenResult(c,
                            GetWteAuthTokenCommand.getInstance(email, password));
                } else {
                    tokenResultBundle = null;
                }

                if (tokenResultBundle == null) {
                    throw new TokenException("User credentials or token required");
                } else if (Status.getStatus(tokenResultBundle) != Status.SUCCESS) {
                    throw new TokenException("Unable to obtain token. Status code = " +
                            Status.getStatusCode(tokenResultBundle));
                }

                return tokenResultBundle.getString(AccountManager.KEY_AUTHTOKEN);
            }
        );

        public final String tokenType;
        public final String expDatePrefKey;
        public final long lifetimeMs;
        public final TokenProvider provider;
        /**
         * The static entry points hold this lock across a whole fetch or invalidation. Because it
         * is reentrant, a thread that already holds it can take it again without blocking, but it
         * must then unlock once for each lock.
         */
        public final ReentrantLock lock;

        Type(String tokenType, String expDatePrefKey, long lifetimeMs, TokenProvider provider) {
            this.tokenType = tokenType;
            this.expDatePrefKey = expDatePrefKey;
            this.lifetimeMs = lifetimeMs;
            this.provider = provider;
            this.lock = new ReentrantLock();
        }

        /**
         * Blocks until the lock is free. Each caller in this class pairs it with unlock in a
         * finally block.
         */
        public void lock() {
            logLockEvent("Try to lock");
            lock.lock();
            logLockEvent("Locked");
        }

        /**
         * Must run on the thread that took the lock, or ReentrantLock throws
         * IllegalMonitorStateException.
         */
        public void unlock() {
            logLockEvent("Unlocked");
            lock.unlock();
        }

        public String getExpDatePrefKey() {
            return expDatePrefKey;
        }

        /**
         * Adds the type's lifetime to the given time; for WTE_AUTH at 1,000,000 ms this gives
         * 2,200,000 ms.
         */
        public long getExpirationDateMs(long currentTimeMs) {
            return currentTimeMs + lifetimeMs;
        }

        public String getTokenType() {
            return tokenType;
        }

        public TokenProvider getProvider() {
            return provider;
        }

        public static void logLockEvent(@NonNull String message) {
            final String threadId = "PID=" + Process.myPid() + ", UID=" + Process.myUid() + ", Thread=" + Thread.currentThread().getName();
            // The trace message is built but not written anywhere.
            String entry = "TokenManager: [" + threadId + "] " + message;
        }
    }

    /**
     * Limits confirmCredentials' confirmationType argument to CONFIRM_TOKEN for lint checks. With
     * SOURCE retention the annotation is not kept in the compiled class.
     */
    @IntDef({
            CONFIRM_TOKEN
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface ConfirmationType {
    }

    /**
     * confirmCredentials stores the confirmation type in the extras under this key before passing
     * the bundle to AccountManager.
     */
    public static final String confirmationTypeKey = TokenManager.class.getSimpleName() + ".CONFIRMATION_TYPE";

    public static final int CONFIRM_TOKEN = 0;

    /**
     * Creates the process-wide TokenManager when the holder class is first initialized. The field
     * is public and non-final, so other code can assign a different instance.
     */
    public static class InstanceHolder {
        public static TokenManager instance = new TokenManager();

        public static TokenManager get() {
            return instance;
        }
    }

    public static TokenManager getInstance() {
        return InstanceHolder.get();
    }

    /**
     * Pairs a token with the wall-clock time in milliseconds after which getCachedToken fetches a
     * new one.
     */
    public static final class CachedToken {
        public final long expirationMs;
        public final String token;

        public CachedToken(String token, long expirationMs) {
            this.expirationMs = expirationMs;
            this.token = token;
        }

        public long getExpirationMs() {
            return expirationMs;
        }

        public String getToken() {
            return token;
        }
    }

    /**
     * Used only when no Account is given. ConcurrentHashMap lets threads read and write entries at
     * the same time, while callers going through getAuthToken hold the per-type lock, so a
     * check-then-refill runs on one thread at a time.
     */
    public final Map<Type, CachedToken> tokenCache = new ConcurrentHashMap<>();

    public TokenManager() {
    }

    @Nullable
    public final CachedToken getCacheEntry(Type type) {
        return tokenCache.get(type);
    }

    public final void putCacheEntry(Type type, CachedToken entry) {
        if (entry == null) {
            // ConcurrentHashMap does not accept null values.
            tokenCache.remove(type);
        } else {
            tokenCache.put(type, entry);
        }
    }

    /**
     * Returns the cached token until its expiration has passed; after that it asks the type's
     * provider for a new token and caches it with a fresh expiration. An exception from the
     * provider propagates and leaves the old entry in place.
     */
    @Nullable
    @WorkerThread
    public final String getCachedToken(@NonNull Context context,
                                       @NonNull Type type,
                                       @Nullable Bundle extras) {
        CachedToken token = getCacheEntry(type);
        // An entry that expires exactly now is still used. With expirationMs 5,000 and the clock
        // at 5,000, the test 5,000 < 5,000 is false, so the token is returned; at 5,001 it is
        // fetched again.
        if (token == null || token.getExpirationMs() < System.currentTimeMillis()) {
            final String t = type.getProvider().provide(context, extras);
            // An empty or null provider result clears the entry, so a stale token cannot be
            // returned later, and the caller gets null.
            if (TextUtils.isEmpty(t)) {
                putCacheEntry(type, null);
                return null;
            }

            // The expiration is measured from the time the provider returned, so a slow fetch does
            // not shorten the cached lifetime.
            token = new CachedToken(t, type.getExpirationDateMs(System.currentTimeMillis()));
            putCacheEntry(type, token);
        }
        return token.getToken();
    }

    /**
     * Removes the cache entry only while it still holds the given token, so invalidating an old
     * token does not drop a newer one cached in the meantime. A null token never matches.
     */
    public final void invalidateCachedToken(@NonNull Type type, String token) {
        CachedToken t = getCacheEntry(type);
        if (t != null) {
            if (t.getToken().equals(token)) {
                putCacheEntry(type, null);
            }
        }
    }

    /**
     * Requests the token with notifyAuthFailure false, so no notification is posted. getResult
     * blocks until the authenticator answers, which is why this must run off the main thread. A
     * missing or empty token becomes a TokenException that carries an AccountManager error code.
     */
    @NonNull
    @WorkerThread
    public static String fetchAuthToken(@NonNull AccountManager am,
                                        @NonNull Account acc,
                                        @NonNull String tokenType,
                                        @Nullable Bundle extras)
            throws OperationCanceledException, IOException, AuthenticatorException {
        Bundle result = am.getAuthToken(acc,
                tokenType,
                extras,
                false,
                null,
                null).getResult();
        String token = result.getString(AccountManager.KEY_AUTHTOKEN);
        if (TextUtils.isEmpty(token)) {
            // A returned Intent means the authenticator needs the user to act. This is reported as
            // ERROR_CODE_BAD_AUTHENTICATION, and the lines after it are not reached because
            // throwWithErrorCode always throws.
            if (result.<Intent>getParcelable(AccountManager.KEY_INTENT) != null) {
                throwWithErrorCode(new TokenException("User interaction required"),
                        AccountManager.ERROR_CODE_BAD_AUTHENTICATION);
            }
            // Otherwise the authenticator's error code and message form the exception text.
            // Bundle.getInt returns 0 when no code is present.
            int errorCode = result.getInt(AccountManager.KEY_ERROR_CODE);
            String errorMessage = result.getString(AccountManager.KEY_ERROR_MESSAGE);
            throwWithErrorCode(new TokenException(errorCode + ": " + errorMessage), errorCode);
        }
        return token;
    }

    /**
     * Maps a token type name back to its Type; an empty, null or unknown name gives null.
     */
    @Nullable
    public static Type typeFromTokenName(@Nullable String tokenName) {
        if (!TextUtils.isEmpty(tokenName)) {
            switch (tokenName) {
                case AccountContract.TOKEN_TYPE_JWT2:
                    return Type.JWT2;
                case AccountContract.TOKEN_TYPE_WTE_AUTH:
                    return Type.WTE_AUTH;
            }
        }

        return null;
    }

    /**
     * Fetches the account's token from AccountManager. If the account info holds an expiration
     * date for this type that is not in the future, it invalidates that token and fetches once
     * more. IO and authenticator failures become CommandExecutionException with
     * ERROR_CODE_NETWORK_ERROR, and cancellation becomes one with ERROR_CODE_CANCELED.
     */
    @NonNull
    @WorkerThread
    public static String getAccountAuthToken(@NonNull Context context,
                                             @NonNull Account account,
                                             @NonNull Type type,
                                             @Nullable Bundle extras) {
        AccountManager am = AccountManagerHelper.getAccountManager(context);
        int i = 0;
        while(true) {
            try {
                String token = fetchAuthToken(am, account, type.getTokenType(), extras);

                // Check that the token is not expired yet.
                long expDate = AccountManagerHelper.getAccountInfo(context, account)
                        .getLong(type.getExpDatePrefKey(), Long.MIN_VALUE);
                // Long.MIN_VALUE means no date is stored, and the token is returned as it is. A
                // date equal to now already counts as expired, and the date is not checked again
                // after the second fetch.
                if (expDate != Long.MIN_VALUE && expDate <= System.currentTimeMillis()) {
                    am.invalidateAuthToken(AccountContract.ACCOUNT_TYPE, token);
                    token = fetchAuthToken(am, account, type.getTokenType(), extras);
                }

                return token;
            } catch (OperationCanceledException e) {
                i++;
                if (i > 0) {
                    throwWithErrorCode(new CommandExecutionException("Failed to get auth token", e),
                            AccountManager.ERROR_CODE_CANCELED);
                }
            } catch (IOException | AuthenticatorException e) {
                throwWithErrorCode(new CommandExecutionException("Failed to get auth token", e),
                        AccountManager.ERROR_CODE_NETWORK_ERROR);
            }
        }
    }

    /**
     * Adds the confirmation type to the extras, creating a bundle when none is given and otherwise
     * writing into the caller's bundle, then blocks on AccountManager.confirmCredentials and
     * returns its result. For CONFIRM_TOKEN, the token label in the extras picks the Type whose
     * lock is held during the call; an unknown label means no lock is taken.
     */
    @NonNull
    @WorkerThread
    public static Bundle confirmCredentials(@NonNull Context context,
                                            @NonNull Account account,
                                            @ConfirmationType int confirmationType,
                                            @Nullable Bundle extras) {
        if (extras == null) {
            extras = new Bundle();
        }
        extras.putInt(confirmationTypeKey, confirmationType);
        Type type = confirmationType == CONFIRM_TOKEN ? typeFromTokenName(extras.getString(AccountManager.KEY_AUTH_TOKEN_LABEL)) : null;
        try {
            if (type != null) type.lock();

            AccountManager am = AccountManagerHelper.getAccountManager(context);

            int i = 0;
            while (true) {
                try {
                    AccountManagerFuture<Bundle> future = am.confirmCredentials(account,
                            extras,
                            null,
                            null,
                            null);

                    return future.getResult();
                } catch (AuthenticatorException | IOException e) {
                    throwWithErrorCode(
                            new CommandExecutionException(
                                    "Failed to confirm credentials for type: " + confirmationType,
                                    e
                            ),
                            AccountManager.ERROR_CODE_NETWORK_ERROR
                    );
                } catch (OperationCanceledException e) {
                    if (++i > 0) {
                        throwWithErrorCode(
                                new CommandExecutionException(
                                        "Failed to confirm credentials for type: " + confirmationType,
                                        e
                                ),
                                AccountManager.ERROR_CODE_CANCELED
                        );
                    }
                }
            }
        } finally {
            if (type != null) type.unlock();
        }
    }

    /**
     * Reports whether GenericAuthenticator.getBackupAuthToken yields a non-empty WTE_AUTH token
     * for the account.
     */
    public static boolean hasWteAuthToken(@NonNull AccountManager am, @NonNull Account account) {
        String baseToken = GenericAuthenticator.getBackupAuthToken(am, account, Type.WTE_AUTH.getTokenType());
        return !TextUtils.isEmpty(baseToken);
    }

    /**
     * Calls the four-argument form with no extras. Without an account, a WTE_AUTH request
     * therefore fails for lack of credentials unless the cache still holds an unexpired token.
     */
    @NonNull
    @WorkerThread
    public static String getAuthToken(@NonNull Context context,
                                      @Nullable Account account,
                                      @NonNull Type type) {
        return getAuthToken(context, account, type, null);
    }

    /**
     * Holds the type's lock for the whole lookup, and uses AccountManager when an account is given
     * and the in-memory cache otherwise. It never returns null or empty: the account path throws
     * on failure, and the cache path throws TokenException "Token is missing".
     */
    @NonNull
    @WorkerThread
    public static String getAuthToken(@NonNull Context context,
                                      @Nullable Account account,
                                      @NonNull Type type,
                                      @Nullable Bundle extras) {
        try {
            type.lock();

            if (account != null) {
                return getAccountAuthToken(context, account, type, extras);
            } else {
                String token = getInstance().getCachedToken(context, type, extras);
                if (TextUtils.isEmpty(token)) {
                    throw new TokenException("Token is missing");
                }

                return token;
            }
        } finally {
            type.unlock();
        }
    }

    /**
     * Sets the error code and throws the exception, so it never returns normally.
     */
    public static void throwWithErrorCode(CommandExecutionException e, int errorCode) {
        e.setErrorCode(errorCode);
        throw e;
    }

    /**
     * With an account, removes the token from AccountManager's cache for the account type. Without
     * one, it removes the token from the in-memory cache only if it is the current entry. Running
     * under the type's lock keeps this from interleaving with a getAuthToken refill of the same
     * type.
     */
    @WorkerThread
    public static void invalidateAuthToken(@NonNull Context context, @Nullable Account account,
                                           @NonNull Type type, @Nullable String token) {
        try {
            type.lock();
            if (account != null) {
                AccountManagerHelper.getAccountManager(context).
                        invalidateAuthToken(AccountContract.ACCOUNT_TYPE, token);
            } else {
                getInstance().invalidateCachedToken(type, token);
            }
        } finally {
            type.unlock();
        }
    }


    /**
     * Sends the token to the authenticator as a WTE_AUTH confirmation request and returns the
     * KEY_BOOLEAN_RESULT value, which is false when the result lacks it. Since the label names
     * WTE_AUTH, confirmCredentials holds the WTE_AUTH lock during the call.
     */
    public static boolean saveAuthToken(@NonNull Context context, @NonNull Account account,
                                        @NonNull String token) {
        if (TextUtils.isEmpty(token)) {
            throw new IllegalArgumentException("Token is empty");
        }

        // The capacity of 3 is only a sizing hint: this method adds two entries and
        // confirmCredentials adds the confirmation type as the third.
        Bundle extra = new Bundle(3);
        // Token.
        extra.putString(AccountManager.KEY_AUTHTOKEN, token);
        // Token type.
        extra.putString(AccountManager.KEY_AUTH_TOKEN_LABEL, Type.WTE_AUTH.getTokenType());

        // Ask AM to reconfirm the token.
        Bundle result = confirmCredentials(context, account, CONFIRM_TOKEN, extra);
        return result.getBoolean(AccountManager.KEY_BOOLEAN_RESULT);
    }
}
