package app.consent

import android.view.View
import android.widget.Button
import app.consent4.ButtonItem
import app.consent4.ConsentConfig
import app.consent4.ConsentViewController
import app.consent4.ConsentViewState
import app.consent4.TaskCallback
import com.zennezo.R
import com.zennezo.ui.survey.ViewClickDispatcher

/**
 * A consent form's submit button (split out of ConsentDataHelper, kind 10): shows the config's
 * submit action through [label] and, on a click (ViewClickDispatcher kind 11), records that
 * action in [state] before running the form's [clickListener].
 */
class ConsentSubmitButton(
    @JvmField val view: Button,
    @JvmField val clickListener: View.OnClickListener?,
    @JvmField val state: ConsentViewState
) : TaskCallback {

    /** Format with one argument, the submit action's text. */
    @JvmField
    var label: String = view.context.getString(R.string.inapp_secondary_cta_format)

    /** The submit action of the bound config, or null while none is bound. */
    @JvmField
    var button: ButtonItem? = null

    private val clickHandler = ViewClickDispatcher(this, 11)

    override fun onTaskResult(controller: ConsentViewController, config: ConsentConfig?) {
        // The click listener is set even when the button ends up hidden.
        view.setOnClickListener(clickHandler)
        if (config != null) {
            val action = config.submitButton
            view.visibility = View.VISIBLE
            view.text = String.format(label, action.text)
            button = action
            return
        }
        // INVISIBLE keeps the button's space in the layout.
        view.visibility = View.INVISIBLE
        button = null
    }
}
