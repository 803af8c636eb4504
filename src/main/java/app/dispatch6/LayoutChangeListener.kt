/*
 * Sets a body TextView's gravity after each layout pass, centering short text when the bullet list
 * next to it shows nothing. The one-argument constructor sets mode 0, the only mode that acts.
 */
package app.dispatch6

import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class LayoutChangeListener(val target: Any, val mode: Int) : View.OnLayoutChangeListener {
    constructor(bulletsContainer: RecyclerView) : this(bulletsContainer, 0)

    override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        when (mode) {
            0 -> {
                // Short text is centered unless the bullet list is shown with items
                val bodyTextView = v as TextView
                var gravity: Int = Gravity.START
                // lineCount here reflects the layout just done. For example, 3 lines with the list
                // visible but empty gives CENTER. 7 lines, or 3 lines above a visible non-empty
                // list, gives START.
                if (bodyTextView.lineCount <= 5) {
                    val b = target as RecyclerView
                    if (b.visibility != View.VISIBLE || (b.adapter?.itemCount ?: 0) == 0)
                        gravity = Gravity.CENTER
                }
                bodyTextView.gravity = gravity
            }
            else -> {}
        }
    }
}
