package app.util

import android.os.LocaleList

/**
 * The app's own locales, EMPTY when it follows the system's.
 */
class LocaleHolder(val localeList: LocaleListHolder) {
    companion object {
        @JvmField
        val EMPTY = LocaleHolder(LocaleListHolder(LocaleList.getEmptyLocaleList()))
    }
}
