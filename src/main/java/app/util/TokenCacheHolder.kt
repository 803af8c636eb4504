package app.util

import java.lang.ref.WeakReference
import java.util.Collections

/**
 * Process-wide state of the app-locales sync: the live delegates that hold a context, the app
 * locales asked for before API 33, and whether the stored locales were synced with the platform.
 */
object TokenCacheHolder {
    @JvmField
    val activeInstances: MutableSet<WeakReference<Any>> = Collections.synchronizedSet(HashSet())

    @JvmField
    var requestedLocales: LocaleHolder? = null

    @JvmField
    var localeSyncChecked: Boolean = false
}
