package com.lansano.otpublishers.headless.UI.UIProperty

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * The swappable part of a view group (MediaViewHolder's media grid): [b] is the layout resource
 * inflated into the container [c] (-1: none yet), [g] the inflated views that [d] binds, one item
 * each. [a] hands each of them to [e] (which cancels its image load) and removes what was inflated;
 * the container's own children stay.
 */
class c_2(
    container: ViewGroup,
    @JvmField val d: (Any?, Any?) -> Any?,
    @JvmField val e: (Any?) -> Any?
) {
    @JvmField var b: Int = -1
    @JvmField val c: ViewGroup = container
    @JvmField val f: LayoutInflater = LayoutInflater.from(container.context)
    @JvmField var g: List<View>? = null
    private val ownChildCount = container.childCount

    fun a() {
        g?.forEach { e(it) }
        g = null
        val inflated = c.childCount - ownChildCount
        if (inflated > 0) {
            c.removeViews(ownChildCount, inflated)
        }
    }
}
