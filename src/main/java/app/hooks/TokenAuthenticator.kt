/*
 * Base for header-token hooks. prepare fetches a token with a null previous value and sets it
 * through setAuthHeader, throwing TokenException named by getName when the token is null or empty.
 * transform installs the result of createAuthenticator on a rebuilt OkHttpClient; by default that
 * result is MiscHelpers built around this instance.
 */
package app.hooks

import android.content.Context
import com.zennezo.commons.net.TokenException
import com.zennezo.utils.MiscHelpers
import okhttp3.Authenticator
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

abstract class TokenAuthenticator : Hook() {

    abstract fun getTokenFromResponse(response: Response): String?

    abstract fun fetchToken(context: Context, token: String?): String?

    open fun createAuthenticator(context: Context): Authenticator? {
        // A subclass returns null to skip the authenticator, and transform then leaves the client
        // unchanged.
        return MiscHelpers(context, this)
    }

    abstract fun getName(): String

    abstract fun invalidateToken(context: Context, token: String?)

    abstract fun setAuthHeader(builder: Request.Builder, token: String)

    final override fun prepare(context: Context, builder: Request.Builder) {
        val token = fetchToken(context, null)
        if (token.isNullOrEmpty()) {
            throw TokenException("${getName()}. Token is missing")
        }
        setAuthHeader(builder, token)
    }

    /**
     * Only a non-null createAuthenticator result is set on a rebuilt OkHttpClient; otherwise control is
     * returned unchanged.
     */
    final override fun transform(context: Context, control: OkHttpClient): OkHttpClient {
        val authenticator = createAuthenticator(context)
        if (authenticator != null) {
            return control.newBuilder().authenticator(authenticator).build()
        }
        return control
    }
}
