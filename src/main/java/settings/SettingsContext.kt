package settings

import android.content.Context

/**
 * The consent UI reader's handle on the SDK's app configuration (kind 4): the context whose
 * preferences hold the stored UX params.
 */
class SettingsContext(@JvmField val context: Context, @JvmField val kind: Int)
