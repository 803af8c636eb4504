package app.view.insets

import android.view.View
import androidx.core.view.I
import androidx.core.view.T_2

class AttachInsetsRequester : View.OnAttachStateChangeListener {
    override fun onViewAttachedToWindow(target: View) {
        // The listener removes itself first, so it acts on only the first attach after
        // registration.
        target.removeOnAttachStateChangeListener(this)
        val compat = T_2.a
        I.c(target)
    }

    override fun onViewDetachedFromWindow(target: View) {
    }
}
