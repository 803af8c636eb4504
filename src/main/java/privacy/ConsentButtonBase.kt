package privacy

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import app.consent4.ConsentConfig
import app.consent4.ConsentViewState
import app.consent4.StatefulConsentPresenter
import app.support.LazyConsentCueHolder
import com.zennezo.ui.survey.ViewClickDispatcher
import com.zennezo.utils.ViewActionListener

/**
 * The sign-up form's split consent: the consent checkboxes go into [consentButtonsView], and
 * [gdprButton] submits the form through [formClickHandler] (the submit delegate records the
 * chosen action first, as ConsentViewController's button form does). When [openSeparateScreen]
 * (the remote config's label for it) is set, the consent is given on a separate screen instead:
 * the button shows that label and runs [launchConsent] until the screen's result is applied with
 * onConsentResult. [view] is the form's view.
 */
abstract class ConsentButtonBase(
    view: View,
    consentButtonsView: ViewGroup,
    gdprButton: Button,
    formClickHandler: View.OnClickListener,
    brandingView: TextView,
    actionDispatcher: ViewActionListener?,
    controllerState: ConsentViewState
) : StatefulConsentPresenter(
    consentButtonsView,
    LazyConsentCueHolder().apply {
        source = gdprButton
        config = formClickHandler
        listener = controllerState
        cache = ViewClickDispatcher(this, 10)
    },
    brandingView,
    // Without a link listener the legal text's links do nothing.
    actionDispatcher ?: ViewActionListener { _, _, _ -> },
    controllerState,
    gdprButton
) {

    /**
     * The label of the button that opens the separate consent screen (remote config); null or
     * empty keeps the consent inline.
     */
    var openSeparateScreen: String? = null

    /** Opens the separate consent screen for [data], starting from [controllerState]. */
    abstract fun launchConsent(data: ConsentConfig, controllerState: ConsentViewState)

    override fun needsConsentScreen(config: ConsentConfig): Boolean = !openSeparateScreen.isNullOrEmpty()

    override fun bind(config: ConsentConfig?) {
        super.bind(config)
        if (config != null && !consentCollected && needsConsentScreen(config)) {
            consentButton.text = openSeparateScreen
        }
    }

    override fun openConsentScreen(config: ConsentConfig, state: ConsentViewState) = launchConsent(config, state)
}
