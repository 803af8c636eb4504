/*
 * Exposes one ad CorrelatorProvider shared through its implementer, such as the history parent.
 */
package com.zennezo.ui.feeding

import com.zennezo.ad.CorrelatorProvider

interface SharedCorrelatorProvider {
    fun getSharedCorrelatorProvider(): CorrelatorProvider
}
