/*
 * Sends a fixed x-api-key chosen by variant. fetchToken and getName map variants 0 to 6 to their
 * own key and name, and any other value to the last pair, so prepare always finds a non-empty key.
 * createAuthenticator returns null, so transform keeps the client without a retry authenticator,
 * and invalidateToken does nothing.
 */
package app.hooks

import android.content.Context
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response

open class XApiKeyAuthenticator(
    val variant: Int
) : TokenAuthenticator() {

    final override fun getTokenFromResponse(response: Response): String? {
        // Every variant reads the key from the x-api-key response header (null when absent).
        return response.header("x-api-key")
    }

    override fun fetchToken(context: Context, token: String?): String? {
        // Variant 7, any negative value and anything above 6 all fall to the else branch.
        return when (variant) {
            0 -> "X_API_KEY_PLACEHOLDER_0"
            1 -> "X_API_KEY_PLACEHOLDER_1"
            2 -> "X_API_KEY_PLACEHOLDER_2"
            3 -> "X_API_KEY_PLACEHOLDER_3"
            4 -> "X_API_KEY_PLACEHOLDER_4"
            5 -> "X_API_KEY_PLACEHOLDER_5"
            6 -> "X_API_KEY_PLACEHOLDER_6"
            else -> "X_API_KEY_PLACEHOLDER_7"
        }
    }

    /**
     * Final, so subclasses cannot add a retry authenticator; a static key has no refresh path.
     */
    final override fun createAuthenticator(context: Context): Authenticator? {
        return null
    }

    override fun getName(): String {
        return when (variant) {
            0 -> "XApiKeyCommandAuthenticator"
            1 -> "XApiKeyCommandAuthenticatorBcFederationGraphQl"
            2 -> "XApiKeyCommandAuthenticatorEmailTip"
            3 -> "XApiKeyCommandAuthenticatorEscalatePost"
            4 -> "XApiKeyCommandAuthenticatorFeeding"
            5 -> "XApiKeyCommandAuthenticatorOgTags"
            6 -> "XApiKeyCommandAuthenticatorRegistryBuilder"
            else -> "XApiKeyCommandAuthenticatorSurvey"
        }
    }

    final override fun invalidateToken(context: Context, token: String?) {

    }

    /**
     * header() replaces any earlier x-api-key value on the builder rather than adding a second
     * one.
     */
    final override fun setAuthHeader(builder: Request.Builder, token: String) {
        builder.header("x-api-key", token)
    }

    private fun onEventOne(context: Context, s: String?) {
    }

    private fun onEventTwo(context: Context, s: String?) {
    }

    private fun onEventThree(context: Context, s: String?) {
    }

    private fun onEventFour(context: Context, s: String?) {
    }

    private fun onEventFive(context: Context, s: String?) {
    }

    private fun onEventSix(context: Context, s: String?) {
    }
}
