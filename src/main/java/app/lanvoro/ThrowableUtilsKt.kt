/*
 * Adds a suppressed exception through the platform implementation, ignoring attempts to suppress
 * itself.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.lanvoro

import kotlin.internal.IMPLEMENTATIONS

public fun Throwable.addSuppressed(exception: Throwable) {
    if (this !== exception) {
        IMPLEMENTATIONS.addSuppressed(this, exception)
    }
}
