/*
 * Requests an insets pass when the view is attached, then unregisters itself so this happens only
 * on the first attach.
 */
package app.view.insets

import android.view.View
import androidx.core.view.ViewCompat

class AttachInsetsRequester : View.OnAttachStateChangeListener {
    override fun onViewAttachedToWindow(target: View) {
        target.removeOnAttachStateChangeListener(this)
        ViewCompat.requestApplyInsets(target)
    }

    override fun onViewDetachedFromWindow(target: View) {
    }
}
