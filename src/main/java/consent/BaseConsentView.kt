package consent

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import app.consent4.ConsentConfig
import app.consent4.ConsentViewState
import app.consent4.StatefulConsentPresenter
import app.consent4.TaskCallback
import com.zennezo.utils.ViewActionListener

/**
 * The in-app consent of a profile form (report birth, add child, active pregnancy, trying to
 * conceive), bound into [inAppConsent] like any consent form. For a config that [isVisible]
 * accepts, the consent has to be given in the full flow: the form's consent button runs [show]
 * until the flow's result is applied with onConsentResult; after that, and for every other
 * config, the button runs the form's own action (consentButtonListener, through
 * submitButtonDelegate). [inAppConsentView] is the form's view the subclass reads its context
 * from.
 */
abstract class BaseConsentView(
    inAppConsentView: View,
    inAppConsent: ViewGroup,
    submitButtonDelegate: TaskCallback,
    consentButton: Button,
    consentButtonListener: View.OnClickListener?,
    description: TextView,
    linkHandler: ViewActionListener,
    state: ConsentViewState
) : StatefulConsentPresenter(inAppConsent, submitButtonDelegate, description, linkHandler, state, consentButton) {

    /** The text of the consent's decline action; the handler sets it after construction. */
    var declineText: CharSequence? = null

    /** Whether [config] has to be consented to in the full flow ([show]). */
    abstract fun isVisible(config: ConsentConfig): Boolean

    /** Runs the full consent flow for [config], starting from [savedState]. */
    abstract fun show(config: ConsentConfig, savedState: ConsentViewState)

    override fun needsConsentScreen(config: ConsentConfig): Boolean = isVisible(config)

    override fun openConsentScreen(config: ConsentConfig, state: ConsentViewState) = show(config, state)
}
