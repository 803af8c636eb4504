package app.util

import android.content.Context
import androidx.appcompat.app.AppCompatDelegate

/**
 * The app locales chosen in the app, as language tags ("" when it follows the system).
 */
object LocaleHelper {
    @JvmStatic
    fun getDefaultLocale(context: Context): String =
        AppCompatDelegate.getApplicationLocales().toLanguageTags()
}
