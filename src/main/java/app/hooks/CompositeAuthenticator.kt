package app.hooks

import android.content.Context
import okhttp3.Authenticator
import okhttp3.OkHttpClient
import okhttp3.Request

class CompositeAuthenticator(
    vararg val authenticators: TokenAuthenticator
) : Hook() {

    /**
     * Headers are added in array order; the first authenticator without a token throws and stops
     * the rest.
     */
    final override fun prepare(context: Context, builder: Request.Builder) {
        authenticators.forEach {
            it.prepare(context, builder)
        }
    }

    /**
     * A challenge is answered by the first authenticator (in array order) that retries the
     * request; when none does, the response stands.
     */
    final override fun transform(context: Context, control: OkHttpClient): OkHttpClient {
        val delegates = authenticators.mapNotNull { it.createAuthenticator(context) }
        if (delegates.isEmpty()) {
            return control
        }
        return control.newBuilder().authenticator(Authenticator { route, response ->
            delegates.firstNotNullOfOrNull { it.authenticate(route, response) }
        }).build()
    }
}
