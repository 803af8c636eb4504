package cmp

import android.content.Context

/**
 * The consent UI reader's handle on the CMP store (kind 6): the context whose preferences hold the
 * CMP consent, profile and prompt data.
 */
class CmpContext(@JvmField val context: Context, @JvmField val kind: Int)
