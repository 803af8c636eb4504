package app.util

import android.content.Context

/**
 * An object registered in TokenCacheHolder.activeInstances, with the context it runs in.
 */
open class ContextHolder(val context: Context?)
