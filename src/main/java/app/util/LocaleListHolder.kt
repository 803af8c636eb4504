package app.util

import android.os.LocaleList

/**
 * A list of locales in order of preference.
 */
class LocaleListHolder(val locales: LocaleList)
