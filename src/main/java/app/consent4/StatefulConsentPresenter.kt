package app.consent4

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.zennezo.utils.ViewActionListener

/**
 * A consent form that can hand its consent to a separate screen (the hard-stop screen, the
 * in-app consent screen). While [needsConsentScreen] holds for the bound config and no result has
 * come back yet, the form's consent button opens that screen through [openConsentScreen] instead
 * of running its own action, and the inline checkboxes stay hidden because the screen shows them.
 * The screen's answer comes back through [onConsentResult]; from then on the button runs its own
 * action again with the choices the screen recorded.
 */
abstract class StatefulConsentPresenter(
    checkboxesContainer: ViewGroup,
    submitButtonDelegate: TaskCallback,
    legalTextView: TextView,
    linkClickListener: ViewActionListener,
    savedState: ConsentViewState,
    @JvmField protected val consentButton: Button
) : ConsentViewController(checkboxesContainer, submitButtonDelegate, legalTextView, linkClickListener, savedState) {

    private val checkboxes: ViewGroup = checkboxesContainer

    /** True once the consent screen has answered (RESULT_OK) for this form. */
    var consentCollected: Boolean = false
        private set

    /** Whether [config] has to be consented to on the separate screen. */
    protected abstract fun needsConsentScreen(config: ConsentConfig): Boolean

    /** Opens the separate consent screen for [config], starting from [state]. */
    protected abstract fun openConsentScreen(config: ConsentConfig, state: ConsentViewState)

    override fun bind(config: ConsentConfig?) {
        // The submit delegate sets the button's own click listener here; it is replaced below
        // while the consent still has to be given on the separate screen.
        super.bind(config)
        if (config != null && !consentCollected && needsConsentScreen(config)) {
            checkboxes.visibility = View.GONE
            consentButton.setOnClickListener { openConsentScreen(config, savedState) }
        }
    }

    /**
     * The consent screen's result: its recorded choices replace this form's (in place, so the
     * checkbox rows and the submit delegate keep reading the same state) and its config, when
     * given, replaces the bound one.
     */
    open fun onConsentResult(config: ConsentConfig?, state: ConsentViewState) {
        if (state !== savedState) {
            savedState.checkedState.clear()
            savedState.checkedState.putAll(state.checkedState)
            savedState.submitButton = state.submitButton
        }
        consentCollected = true
        setConfig(config ?: this.config)
    }
}
