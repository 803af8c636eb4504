package app.dispatch6

import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lansano.otpublishers.headless.UI.TVUI.fragments.M_2
import com.lansano.otpublishers.headless.UI.TVUI.fragments.w_2
import com.lansano.otpublishers.headless.cmp.ui.tv.fragments.l_2
import com.lansano.otpublishers.headless.cmp.ui.tv.fragments.z_2
import app.callbacks.ViewCallback

/**
 * `mode` picks the behavior. The single-argument constructor fixes mode 0 for the bullet list.
 */
class LayoutChangeListener(val target: Any, val mode: Int) : View.OnLayoutChangeListener {
    constructor(bulletsContainer: RecyclerView) : this(bulletsContainer, 0)

    override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        when (mode) {
            0 -> {
                // Short text is centered unless the bullet list is shown with items
                val bodyTextView = v as TextView
                var gravity: Int = Gravity.START
                // Mode 0 stays registered and runs on every layout, so gravity follows changes in
                // line count and list contents. Only text of five lines or fewer is a candidate
                // for centering.
                if (bodyTextView.lineCount <= 5) {
                    val b = target as RecyclerView
                    if (b.visibility != View.VISIBLE || (b.adapter?.itemCount ?: 0) == 0)
                        gravity = Gravity.CENTER
                }
                bodyTextView.gravity = gravity
            }
            1 -> {
                // The listener is removed before the callback, so layout the callback causes does
                // not run it again.
                v.removeOnLayoutChangeListener(this)
                (target as ViewCallback).invoke(v)
            }
            2 -> {
                val frag = target as w_2
                // Focus moves once, after the first layout. With no children, focus stays where it
                // is, but the listener is still removed.
                frag.d.removeOnLayoutChangeListener(this)
                if (frag.d.childCount > 0) frag.d.getChildAt(0).requestFocus()
            }
            3 -> {
                val frag = target as M_2
                frag.d.removeOnLayoutChangeListener(this)
                if (frag.d.childCount > 0) frag.d.getChildAt(0).requestFocus()
            }
            4 -> {
                val frag = target as l_2
                frag.d.removeOnLayoutChangeListener(this)
                if (frag.d.childCount > 0) frag.d.getChildAt(0).requestFocus()
            }
            else -> {
                val frag = target as z_2
                frag.d.removeOnLayoutChangeListener(this)
                if (frag.d.childCount > 0) frag.d.getChildAt(0).requestFocus()
            }
        }
    }
}
