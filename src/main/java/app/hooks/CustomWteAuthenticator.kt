/*
 * Holds one mutable x-wte-auth token and refreshes it by running GetWteAuthTokenCommand;
 * invalidation does nothing.
 */
package app.hooks

import android.content.Context
import com.zennezo.net.commands.GetWteAuthTokenCommand
import okhttp3.Request
import okhttp3.Response

class CustomWteAuthenticator(
    var token: String?
) : TokenAuthenticator() {

    val lock = Any()

    override fun getTokenFromResponse(response: Response): String? {
        return response.request.header("x-wte-auth")
    }

    override fun fetchToken(context: Context, token: String?): String? {
        synchronized(lock) {
            // Only a caller whose passed token still equals the stored one refreshes. Later
            // callers find it already replaced and get the new value, and prepare's null argument
            // never triggers a refresh. A null or empty result keeps the old token.
            if (this.token!! == token) {
                val newToken = GetWteAuthTokenCommand(null, null, token)
                    .execute(context, null)
                    .getString("authtoken")
                if (!newToken.isNullOrEmpty()) {
                    this.token = newToken
                }
            }
            return this.token
        }
    }

    override fun getName(): String {
        return "CustomXWteAuthTokenAuthenticator"
    }

    override fun invalidateToken(context: Context, token: String?) {

    }

    override fun setAuthHeader(builder: Request.Builder, token: String) {
        builder.header("x-wte-auth", token)
    }
}
