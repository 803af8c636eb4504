/*
 * Turns a comma-separated string of language tags into a LocaleList.
 */
package app.util

import android.os.LocaleList

object LanguageTagsCompat {
    /**
     * Lets Java callers call it without going through INSTANCE.
     */
    @JvmStatic
    fun forLanguageTags(tags: String): LocaleList = LocaleList.forLanguageTags(tags)
}
