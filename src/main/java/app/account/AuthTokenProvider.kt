/*
 * Supplies auth tokens for requests, either tied to an account or, when there is none, taken from
 * a process-wide cache keyed by lock type. For an account the path runs getAuthToken, then
 * fetchToken, then fetchResult. The shared AccountManager token is reused while its stored expiry
 * lies ahead; otherwise a fallback or backup token is renewed at the user service and stored for
 * twenty minutes. Failures travel back inside AdParams, and fetchToken turns them into
 * TokenException. Token lookups and writes run between acquire and release of the given
 * AuthLockType.
 */
package app.account

import android.accounts.Account
import android.accounts.AccountManager
import android.accounts.AuthenticatorException
import android.accounts.OperationCanceledException
import android.content.Context
import android.text.TextUtils
import app.common.AdParams
import app.metadata.TypeDescriptor
import com.zennezo.commons.net.CommandExecutionException
import com.zennezo.commons.net.TokenException
import com.zennezo.net.Status
import com.zennezo.net.commands.GetWteAuthTokenCommand
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import schema.SchemaKey

class AuthTokenProvider(variant: Int) {

    @JvmField
    val cache: ConcurrentHashMap<Any, Any> = when (variant) {
        1 -> ConcurrentHashMap(16)
        else -> ConcurrentHashMap()
    }

    fun get(descriptor: TypeDescriptor, key: SchemaKey): Any? {
        // Casts the entry for descriptor to a map and reads key from it, returning null when
        // either level is absent.
        val map = cache[descriptor] as Map<*, *>?
        return map?.get(key)
    }

    companion object {

        /**
         * Renews [token] at the user service for the account named [accountName] (its email) and
         * returns the new auth token. A failed request is thrown with the service's message and
         * custom error code.
         */
        @Throws(CommandExecutionException::class)
        private fun requestToken(context: Context, accountName: String?, token: String?): String {
            val result = GetWteAuthTokenCommand(accountName, null, token).execute(context, null)
            if (Status.getStatus(result) == Status.ERROR) {
                throw CommandExecutionException(Status.getMessage(result)).apply {
                    errorCode = Status.getCustomErrorCode(result)
                }
            }
            // A successful request always carries the token (GetWteAuthTokenCommand.onEntry).
            return result.getString(AccountManager.KEY_AUTHTOKEN)!!
        }

        /**
         * Returns a non-empty token or throws. It throws TokenException "User interaction
         * required" when the result carries an intent, and otherwise a TokenException whose
         * message joins code and message; a failed renewal therefore reads "500: " followed by the
         * service message. The errorCode comes from the wrapped CommandExecutionException, or is
         * Int.MIN_VALUE when there is none.
         */
        @JvmStatic
        fun fetchToken(
            accountStore: AccountStore,
            account: Account,
            tokenType: AuthLockType,
            fallbackToken: String?
        ): String {
            // Makes sure that the account actually exists
            AccountUtil.findAccount(accountStore.getAccounts(), account) ?: throw AuthenticatorException("Missing account")
            val result = fetchResult(accountStore, account, tokenType, fallbackToken)
            // fetchResult puts the token in the first AdParams slot, which is read here as
            // account.
            val token = result.account as String?
            if (!TextUtils.isEmpty(token)) {
                return token!!
            }

            if (result.intent != null) {
                throw TokenException("User interaction required")
            }

            val exception = result.exception as CommandExecutionException?

            val exceptionCode = exception?.errorCode ?: Int.MIN_VALUE
            val e = TokenException("${result.code}: ${result.message}")
            e.errorCode = exceptionCode
            throw e
        }

        /**
         * Does not throw on a failed renewal; it returns AdParams with code 500, the message and
         * the exception instead.
         */
        private fun fetchResult(
            accountStore: AccountStore,
            account: Account,
            tokenType: AuthLockType,
            fallbackToken: String?
        ): AdParams {
            val accountManager = accountStore.accountManager
            tokenType.acquire()
            try {
                // Gets a token from the shared cache
                val token = accountManager.peekAuthToken(account, "wte_auth_t")
                if (!token.isNullOrEmpty()) {
                    val expiresAt: Long
                    val expiresString = accountStore.getUserData(account, tokenType.expDatePrefKey)
                    expiresAt = if (!expiresString.isNullOrEmpty()) {
                        expiresString.toLong()
                    } else {
                        Long.MIN_VALUE
                    }

                    // A missing expiry counts as no limit; with a stored expiry of 1000 and a
                    // clock of 2000, the token is stale and falls through to renewal.
                    if (expiresAt == Long.MIN_VALUE || expiresAt > System.currentTimeMillis()) {
                        // Still valid
                        return AdParams(token)
                    }
                }

                // A caller's fallback token takes precedence; the stored backup is read only when
                // the caller passed none or an empty one.
                var fallback = fallbackToken
                if (fallback.isNullOrEmpty()) {
                    // Shared auth token might be unavailable, refetch it from a backup
                    // token saved into private account data
                    fallback = accountStore.getStoredToken(account, tokenType)
                }

                return try {
                    val wteToken = requestToken(
                        accountStore.context,
                        account.name,
                        fallback
                    )
                    // Renewed tokens last 1,200,000 ms, or twenty minutes; at a clock of 1,000,000
                    // the stored expiry is 2,200,000.
                    val expiringAt = System.currentTimeMillis() + 1200000L
                    accountStore.storeToken(account, tokenType, wteToken, expiringAt)
                    AdParams(wteToken)
                } catch (e: CommandExecutionException) {
                    AdParams(null, null, 500, e.message, e)
                }
            } finally {
                tokenType.release()
            }
        }

        /**
         * With an account, defers to fetchToken and rewraps cancel, I/O and authenticator errors
         * as CommandExecutionException. With no account, it uses the default dispatcher's cache
         * entry for type and requests a token without an account name whenever that entry is
         * missing or past its expiry.
         */
        @JvmStatic
        fun getAuthToken(
            context: Context,
            account: Account?,
            type: AuthLockType,
            additionalToken: String?
        ): String? {
            type.acquire()
            try {
                if (account != null) {
                    val accountStore = AccountHelper.getInstance(context)
                    // Returns a token associated with the account
                    try {
                        return fetchToken(accountStore, account, type, additionalToken)
                    } catch (e: OperationCanceledException) {
                        throw CommandExecutionException("Failed to get auth token, too many retries", e)
                    } catch (e: IOException) {
                        throw CommandExecutionException("Failed to get auth token", e)
                    } catch (e: AuthenticatorException) {
                        throw CommandExecutionException("Failed to get auth token", e)
                    }
                }

                // Retrieve token from the cache
                val defaultCache = AuthDefaults.defaultDispatcher.cache
                var expiringToken = defaultCache[type] as ExpiringToken?
                val now = System.currentTimeMillis()
                // An expiry equal to now still counts as valid, because only a strictly earlier
                // time triggers renewal.
                if (expiringToken == null || expiringToken.expiresAt < now) {
                    try {
                        expiringToken = requestToken(context, null, additionalToken).let { token ->
                            ExpiringToken(
                                token,
                                System.currentTimeMillis() + 1200000L
                            )
                        }
                        defaultCache[type] = expiringToken
                    } catch (e: CommandExecutionException) {
                        // Invalidates the cache
                        defaultCache.remove(type)
                        throw e
                    }
                }

                return expiringToken!!.token
            } finally {
                type.release()
            }
        }

        /**
         * Stores the token for the account under WTE_AUTH with a twenty-minute expiry. An empty
         * token throws IllegalArgumentException, while any exception during storing, such as a
         * missing account, returns false.
         */
        @JvmStatic
        fun saveToken(context: Context, account: Account, token: String?): Boolean {
            if (TextUtils.isEmpty(token)) {
                throw IllegalArgumentException("Token is empty")
            }
            return try {
                val authType = AuthLockType.WTE_AUTH
                AccountHelper.getInstance(context).storeToken(
                    account,
                    authType,
                    token!!,
                    System.currentTimeMillis() + 1200000L
                )
                true
            } catch (e: Exception) {
                false
            }
        }
    }
}
