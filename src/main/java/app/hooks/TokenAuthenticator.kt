package app.hooks

import android.content.Context
import com.zennezo.commons.net.TokenException
import com.zennezo.utils.MiscHelpers
import z9.G_2
import z9.I
import z9.O_2
import z9.b_2

abstract class TokenAuthenticator : Hook() {

    abstract fun getTokenFromResponse(response: O_2): String?

    abstract fun fetchToken(context: Context, token: String?): String?

    open fun createAuthenticator(context: Context): b_2? {
        return MiscHelpers(context, this)
    }

    abstract fun getName(): String

    abstract fun invalidateToken(context: Context, token: String?)

    abstract fun setAuthHeader(builder: I, token: String)

    /**
     * Passes null as the previous token. A null or empty result throws TokenException named by
     * getName(), so setAuthHeader never gets an empty token.
     */
    final override fun prepare(context: Context, builder: I) {
        val token = fetchToken(context, null)
        if (token.isNullOrEmpty()) {
            throw TokenException("${getName()}. Token is missing")
        }
        setAuthHeader(builder, token)
    }

    /**
     * Only a non-null createAuthenticator result is set on a rebuilt G_2; otherwise control is
     * returned unchanged.
     */
    final override fun transform(context: Context, control: G_2): G_2 {
        val authenticator = createAuthenticator(context)
        if (authenticator != null) {
            val builder = control.a()
            builder.g = authenticator
            return G_2(builder)
        }
        return control
    }
}
