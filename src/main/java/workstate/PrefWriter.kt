package workstate

import com.lansano.otpublishers.headless.Internal.Preferences.c_2

/**
 * Writes one value into a consent SDK preferences file, in the background (apply).
 */
object PrefWriter {

    @JvmStatic
    fun putString(preferences: c_2, key: String, value: String?) {
        preferences.e().edit().putString(key, value).apply()
    }
}
