/*
 * Each hook reads the view's current padding through paddingOf, wraps it in a
 * ClippingInsetsListener or a PaddingsInsetsListener, and hands that to attachListener, which
 * installs it and makes sure an insets pass reaches the view. The padding is read when the hook
 * runs, so whatever padding the view has at that moment becomes the base the listener works from.
 * onAttachContainer installs nothing; it only asks a container to dispatch insets again to the
 * listeners already set on its children.
 */
package app.insets

import android.view.View
import android.view.ViewGroup
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import app.view.insets.AttachInsetsRequester
import app.view.insets.ClippingInsetsListener
import app.view.insets.EdgeToEdgeStrategy
import app.view.insets.PaddingInsets
import app.view.insets.PaddingsInsetsListener
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout

/**
 * The edge-to-edge strategy of devices with the window insets API: each view gets an insets
 * listener that adds the insets to the padding it had when set up.
 */
class InsetsModern : EdgeToEdgeStrategy {

    /**
     * setSelectedState and setEnabledState build the same listener; the flag t is passed through
     * unchanged.
     */
    override fun setSelectedState(v: View, t: Boolean) {
        attachListener(v, ClippingInsetsListener(paddingOf(v), t, 1))
    }

    override fun setEnabledState(v: View, t: Boolean) {
        attachListener(v, ClippingInsetsListener(paddingOf(v), t, 1))
    }

    /**
     * Attached rows get the clipping listener with false and 0, while recycled rows get the
     * padding-only listener, each based on the padding the row carries at that moment.
     */
    override fun onViewAttached(view: View) {
        attachListener(view, ClippingInsetsListener(paddingOf(view), false, 0))
    }

    override fun onViewRecycled(view: View) {
        attachListener(view, PaddingsInsetsListener(paddingOf(view), 0))
    }

    override fun onTabLayoutReady(tabLayout: TabLayout) {
        attachListener(tabLayout, PaddingsInsetsListener(paddingOf(tabLayout), 1))
    }

    override fun onAppBarAttached(appBarLayout: AppBarLayout) {
        attachListener(appBarLayout, ClippingInsetsListener(paddingOf(appBarLayout), true, 1))
    }

    override fun onRecyclerViewReady(recyclerView: RecyclerView) {
        attachListener(recyclerView, ClippingInsetsListener(paddingOf(recyclerView), true, 0))
    }

    /**
     * Setting a listener replaces any earlier one on the same view, so the last hook called for a
     * view decides how it takes insets.
     */
    override fun attachListener(view: View, listener: OnApplyWindowInsetsListener) {
        ViewCompat.setOnApplyWindowInsetsListener(view, listener)
        // Insets reach only attached views; a detached one asks for them once it is attached.
        if (view.isAttachedToWindow) {
            ViewCompat.requestApplyInsets(view)
        } else {
            view.addOnAttachStateChangeListener(AttachInsetsRequester())
        }
    }

    /**
     * Requesting on the container lets it pass insets down to children whose listeners were set
     * while no insets arrived.
     */
    override fun onAttachContainer(container: ViewGroup) {
        ViewCompat.requestApplyInsets(container)
    }

    private fun paddingOf(view: View) =
        PaddingInsets(view.paddingLeft, view.paddingTop, view.paddingRight, view.paddingBottom)
}
