package sync

import android.content.Context

/**
 * Something that runs in a context and hands it to the helpers it creates.
 */
interface ContextHolder {
    fun getContext(): Context
}
