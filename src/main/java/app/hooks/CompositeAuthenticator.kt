package app.hooks

import android.content.Context
import app.consent2.MultiTypeHolder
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

    final override fun transform(context: Context, control: OkHttpClient): OkHttpClient {
        val builder = control.a()
        builder.g = MultiTypeHolder(context, authenticators)
        return OkHttpClient(builder)
    }
}
