package app.ui

import android.view.View
import android.widget.TextView
import recap.CallToAction

/**
 * Shows [text], or hides the view (GONE) when there is none, so a reused view never keeps old text.
 */
fun TextView.setTextOrHide(text: CharSequence?) {
    this.text = text
    visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
}

/**
 * Shows the action's text; without an action the view turns INVISIBLE and keeps its space.
 */
fun TextView.bindTextOrInvisible(action: CallToAction?) {
    text = action?.text
    visibility = if (action == null) View.INVISIBLE else View.VISIBLE
}

/**
 * Shows the action's text; without an action the view is removed from the layout (GONE).
 */
fun TextView.bindTextOrGone(action: CallToAction?) {
    text = action?.text
    visibility = if (action == null) View.GONE else View.VISIBLE
}
