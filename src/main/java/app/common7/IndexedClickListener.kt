package app.common7

import android.view.View
import app.consent4.ConsentViewController
import app.dispatch6.InAppMessageBinder

/**
 * `index` picks the action, and `owner` and `target` are cast to the types that action expects, so
 * a mismatched pair throws ClassCastException on click.
 */
class IndexedClickListener(val index: Int, val owner: Any, val target: Any) : View.OnClickListener {

    override fun onClick(view: View) {
        when (index) {
            29 -> {
                // The consent form's accept-all button: every checkbox is ticked and shown ticked,
                // then the click submits as the binder's own button click does.
                val controller = owner as ConsentViewController
                val config = controller.config ?: return
                config.checkboxes.forEach { controller.savedState.checkedState[it.id] = true }
                controller.bind(config)
                (target as InAppMessageBinder).viewClickHandler?.onClick(view)
            }
            else -> throw IllegalArgumentException("Unknown index: $index")
        }
    }
}
