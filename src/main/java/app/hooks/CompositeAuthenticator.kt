package app.hooks

import android.content.Context
import app.consent2.MultiTypeHolder
import z9.G_2
import z9.I

class CompositeAuthenticator(
    vararg val authenticators: TokenAuthenticator
) : Hook() {

    /**
     * Headers are added in array order; the first authenticator without a token throws and stops
     * the rest.
     */
    final override fun prepare(context: Context, builder: I) {
        authenticators.forEach {
            it.prepare(context, builder)
        }
    }

    final override fun transform(context: Context, control: G_2): G_2 {
        val builder = control.a()
        builder.g = MultiTypeHolder(context, authenticators)
        return G_2(builder)
    }
}
