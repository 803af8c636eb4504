package backbutton

import androidx.lifecycle.Lifecycle

/**
 * Ties a fragment's back-press callback to the view lifecycle that owns it: the observer adds the
 * callback to the host when the view is created and removes it, and clears these fields, when
 * the view is destroyed.
 */
class BackButtonBinding {
    @JvmField
    var observer: Any? = null

    @JvmField
    var lifecycle: Lifecycle? = null

    @JvmField
    var fragmentCallback: Any? = null

    @JvmField
    var host: Any? = null
}
