@file:Suppress("UNCHECKED_CAST")

package app.consent

import android.view.View
import android.widget.Button
import com.zennezo.ui.fragment.QuestionFragment
import com.zennezo.ui.survey.ViewClickDispatcher as SurveyClickListener
import app.consent4.ConsentConfig
import app.consent4.ConsentViewController
import selection.ControllerWallet
import selection.TaskResultListener

/**
 * A survey option button: shows the chosen option's title and keeps the option (split out of
 * ConsentDataHelper, kind 10).
 */
class SurveyOptionButton : TaskResultListener {
    @JvmField var host: Any? = null
    @JvmField var source: Any? = null
    @JvmField var label: Any? = null
    @JvmField var entries: Any? = null
    @JvmField var storage: Any? = null
    @JvmField var extra: Any? = null

    constructor(button: Button, clickListener: View.OnClickListener, controller: ControllerWallet) {
        host = button
        source = clickListener as QuestionFragment
        entries = controller
        extra = SurveyClickListener(this, 11)
        // This string is used as a format template with one argument, the option title, in
        // onTaskResult.
        label = button.context.getString(2132017220)
    }

    override fun onTaskResult(controller: ConsentViewController, config: ConsentConfig?) {
        val listener = extra as SurveyClickListener
        val button = host as Button
        button.setOnClickListener(listener)
        // The click listener is set even when the button ends up hidden. With a config, the button
        // text is label's format string filled with the option title, and the option is kept in
        // storage.
        if (config != null) {
            button.visibility = View.VISIBLE
            val option = config.option
            button.text = String.format(label as String, option.title)
            storage = option
            return
        }
        // INVISIBLE keeps the button's space in the layout. storage is cleared so no earlier
        // option stays behind.
        button.visibility = View.INVISIBLE
        storage = null
    }
}
