/*
 * Authenticates requests with an account-backed token in the x-wte-auth header. The account is
 * read from the supplier on each call and must be non-null, or require throws
 * IllegalArgumentException. Tokens come from AuthTokenProvider under the WTE_AUTH lock type.
 * Invalidation clears the token in the account manager between that lock's acquire and a release
 * in finally.
 */
package app.hooks

import android.accounts.Account
import android.content.Context
import app.account.AccountHelper
import app.account.AuthLockType
import app.account.AuthTokenProvider
import supplier.AccountSupplier
import okhttp3.Request
import okhttp3.Response

class AccountWteAuthenticator(
    val accountProvider: AccountSupplier
) : TokenAuthenticator() {

    override fun getTokenFromResponse(response: Response): String? {
        // Reads the token from the request that produced this response, not from the response
        // headers.
        return response.request.header("x-wte-auth")
    }

    override fun fetchToken(context: Context, token: String?): String? {
        val account = accountProvider.get() as Account?
        require(account != null) {
            "Account is missing"
        }
        return AuthTokenProvider.getAuthToken(context, account, AuthLockType.WTE_AUTH, token)
    }

    override fun getName(): String {
        return "XWteAuthCommandAuthenticator"
    }

    override fun invalidateToken(context: Context, token: String?) {
        val account = accountProvider.get() as Account?
        require(account != null) {
            "Account is missing"
        }
        val authType = AuthLockType.WTE_AUTH
        authType.toString()
        authType.acquire()
        try {
            AccountHelper.getInstance(context).accountManager.invalidateAuthToken(
                account.type,
                token
            )
        } finally {
            authType.release()
        }
    }

    override fun setAuthHeader(builder: Request.Builder, token: String) {
        builder.header("x-wte-auth", token)
    }
}
