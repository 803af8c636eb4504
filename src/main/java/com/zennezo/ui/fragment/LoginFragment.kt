/*
 * Runs the email and password login screen. The credentials come from saved state or arguments in
 * onCreate, are written into the fields only on a fresh view and are saved again in
 * onSaveInstanceState. attemptLogin validates the form and starts loader 0 with the trimmed
 * credentials, and FragmentLoaderCallbacks handle the load. setLoading toggles the host's
 * expandable state and the inputs. The host must implement UrlHandler and ExpandableStateProvider,
 * which onAttach requires. The window's secure flag is set between onAttach and onDetach.
 */
package com.zennezo.ui.fragment

import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import com.zennezo.R
import com.zennezo.ui.LoginActivity
import com.zennezo.ui.ResetPasswordActivity
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.Marker
import com.zennezo.utils.MiscHelpers
import com.zennezo.utils.UrlHandler
import app.account.AccountUtil
import app.consent.util.IntentActions
import app.dispatch6.ActionFunction
import app.forms.AddressFieldState
import app.forms.ErrorClearingWatcher
import app.forms.FieldValidator
import app.forms.SnackbarErrorPresenter
import app.helpers.AppHelpers
import app.tracking4.TrackingManager
import app.validation.CharRule
import androidx.loader.app.LoaderManager
import uihelpers.LegalTextLayoutListener

class LoginFragment : BaseFragment(), View.OnClickListener, TextView.OnEditorActionListener, Marker {
    var navigator: UrlHandler? = null
    var formValidator: MiscHelpers? = null
    var loadingController: ExpandableStateProvider? = null
    var passwordLayout: TextInputLayout? = null
    var passwordField: EditText? = null
    var emailLayout: TextInputLayout? = null
    @JvmField
    var emailField: AutoCompleteTextView? = null
    var loginButton: View? = null
    var forgotPasswordButton: View? = null
    var loaderCallbacks: FragmentLoaderCallbacks? = null
    @JvmField
    var email: String? = null
    var password: String? = null
    /**
     * While this guard reports expanded, attemptLogin returns at once, so a second tap cannot
     * start another login.
     */
    val requestGuard = MultiCallbacks(this, 8)

    @JvmField
    var emailLocked = false

    override fun getLabel(): String? = "4ea64f5962bf4e55b0b5a0bc0359ac88"

    override fun getLink(): String? = "log_in_email"

    override fun getSubtitle(): String? = "Login"

    override fun onFirstScreenView() {
        val tracker = getTracker()
        tracker.trackScreenView(
            requireActivity(),
            getSubtitle(),
            getDescription() ?: "", null
        )
    }

    override fun onScreenTracked() {
        val tracker = getTracker()
        tracker.sendEvent(
            "registration_login_screen_view",
            TrackingManager.buildPageViewParams(this), null
        )
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.navigator = CommonUtils.requireCallbackHost<UrlHandler>(this, UrlHandler::class.java)
        this.loadingController = CommonUtils.requireCallbackHost<ExpandableStateProvider>(
            this, ExpandableStateProvider::class.java
        )
        CommonUtils.setSecureFlag(activity, true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Saved state wins over arguments, so an email edited before rotation replaces the one
        // first passed in.
        val data = savedInstanceState ?: arguments
        if (data != null) {
            email = data.getString(EMAIL_ARG)
            password = data.getString(PASSWORD_ARG)
            val email = email
            // The lock needs a non-empty email: arguments with EMAIL_LOCKED true but an empty
            // email leave the field editable.
            emailLocked = !email.isNullOrEmpty() && data.getBoolean(IntentActions.EMAIL_LOCKED, false)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_login, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Reset the loading state
        val loadingController = loadingController
        // Collapses the host's expandable state so the loading state does not outlive the view.
        if (loadingController != null) {
            val expandableState = loadingController.expandableState
            expandableState?.setExpanded(false)
        }

        val loaderCallbacks = loaderCallbacks
        if (loaderCallbacks != null) {
            // Detaches the delegate from the old callbacks; onViewCreated builds new callbacks
            // with a new delegate.
            loaderCallbacks.delegate = null
        }
    }

    override fun onDetach() {
        super.onDetach()
        CommonUtils.setSecureFlag(activity, false)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(EMAIL_ARG, email)
        outState.putString(PASSWORD_ARG, password)
        outState.putBoolean(IntentActions.EMAIL_LOCKED, emailLocked)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        emailLayout = view.findViewById(R.id.login_layout_email)
        // Make enter work on soft keyboard.
        emailField = view.findViewById(R.id.login_text_email)
        emailField?.setOnEditorActionListener(this)
        emailField?.addTextChangedListener(ErrorClearingWatcher(emailLayout, false, true))
        val emailField = emailField
        if (emailField != null) {
            val context = view.context
            // With autofill on, no adapter is set. A threshold of 1 shows matching accounts after
            // the first typed character.
            if (!CommonUtils.isAutofillEnabled(context)) {
                // Set up an adapter for email field auto complete.
                val emailAccounts = AccountUtil.getEmailAccounts(context)
                if (!emailAccounts.isEmpty()) {
                    emailField.threshold = 1
                    val accounts = emailAccounts.toTypedArray<String>()
                    val adapter = ArrayAdapter(
                        context, android.R.layout.simple_list_item_1, accounts
                    )
                    emailField.setAdapter(adapter)
                }
            }
        }
        passwordLayout = view.findViewById(R.id.login_layout_password)
        // Make enter work on soft keyboard.

        passwordField = view.findViewById(R.id.login_text_password)
        passwordField?.setOnEditorActionListener(this)
        passwordField?.addTextChangedListener(ErrorClearingWatcher(passwordLayout, false, false))
        forgotPasswordButton = view.findViewById(R.id.forgot_password_button)
        forgotPasswordButton?.setOnClickListener(this)
        val legal = view.findViewById<TextView>(R.id.login_text_tos)
        LegalTextLayoutListener.watchLegalText(legal)
        LegalTextLayoutListener.applyClickableSpans(
            legal, legal.context.getString(R.string.login_agree_tos), getDescription(), "Login"
        )

        loginButton = view.findViewById(R.id.sign_in_button)
        loginButton?.setOnClickListener(this)

        val context = view.context
        val formValidator = MiscHelpers(context, 1)
        // The !! throws if the layout has no login_layout_email or login_layout_password.
        val emailValidator = FieldValidator(emailLayout!!, false, true, CharRule('\u0000', 2))
        val passwordValidator = FieldValidator(passwordLayout!!, false, AddressFieldState(R.string.login_password, null, true))
        formValidator.setItems(
            emailValidator,
            passwordValidator,
            SnackbarErrorPresenter(requireView())
        )
        this.formValidator = formValidator
        // Text is written only on first creation; after a restore the fields keep the text that
        // their own view state restored.
        if (savedInstanceState == null) {
            val emailField = emailField
            if (emailField != null) {
                AppHelpers.setTextAndMoveCursorToEnd(emailField, email)
            }

            val passwordField = passwordField
            if (passwordField != null) {
                AppHelpers.setTextAndMoveCursorToEnd(passwordField, password)
            }
            CommonUtils.clickErrorAction(passwordLayout)
        }
        val loaderCallbacks = FragmentLoaderCallbacks(this, 2)
        loaderCallbacks.delegate = SourceProvider(this, 2)
        this.loaderCallbacks = loaderCallbacks
        val loaderManager = LoaderManager.getInstance(this)
        // A login still running is reattached after the action runs (NavigationUtils.
        // restartLoaderWithAction does the same for androidx loaders).
        if (loaderManager.getLoader<Any>(0) != null) {
            ActionFunction(this, 9).invoke()
            loaderManager.initLoader(0, Bundle.EMPTY, loaderCallbacks)
        }
    }

    override fun onEditorAction(view: TextView, id: Int, event: KeyEvent?): Boolean {
        // The Enter key arrives as id 0 (IME_NULL, equal to IME_ACTION_UNSPECIFIED), so it submits
        // too. Other actions such as NEXT return false and keep their default behaviour.
        if (id == EditorInfo.IME_ACTION_UNSPECIFIED || id == EditorInfo.IME_ACTION_DONE) {
            CommonUtils.hideSoftKeyboard(view)
            attemptLogin()
            return true
        }
        return false
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.sign_in_button -> {
                CommonUtils.hideSoftKeyboard(v)
                attemptLogin()
            }
            R.id.forgot_password_button -> {
                CommonUtils.hideSoftKeyboard(v)
                val emailText = emailField
                if (emailText != null) {
                    val navigator = navigator
                    if (navigator != null) {
                        // Trimming with it <= ' ' drops leading and trailing spaces and control
                        // characters, as Java's trim does.
                        val email = emailText.text.toString().trim { it <= ' ' }
                        // The cast throws ClassCastException if the UrlHandler host is not a
                        // LoginActivity.
                        val activity = navigator as LoginActivity
                        activity.dispatchActivityResult(
                            1,
                            ResetPasswordActivity.createIntent(
                                activity,
                                email,
                                "Update_profile",
                                activity.imageUrl,
                                3,
                            )
                        )
                    }
                }
            }
        }
    }

    /**
     * The order matters: missing views or host end it quietly, then the request guard, then errors
     * are reset and the form is validated. The trimmed email is checked against the navigator, and
     * only then does loader 0 start. If loader 0 already exists, initLoader keeps it and these
     * credentials are ignored.
     */
    fun attemptLogin() {
        val helper = formValidator
        val emailText = emailField
        val passwordText = passwordField
        val navigator = navigator
        val loaderCallbacks = loaderCallbacks
        if (helper == null
            || navigator == null
            || loaderCallbacks == null
            || emailText == null
            || passwordText == null
        ) {
            return
        }
        if (requestGuard.isExpanded()) {
            return
        }

        // Reset errors.
        helper.refreshAll()
        if (!helper.validateViews(true)) {
            return
        }

        // Store values at the time of the login attempt.
        val email = emailText.text.toString().trim { it <= ' ' }
        // Returns without starting a login when the navigator reports the email text as external,
        // and again below for internal.
        if (navigator.isExternalUrl(email)) {
            return
        }
        val password = passwordText.text.toString().trim { it <= ' ' }
        if (navigator.isInternalUrl(email)) {
            return
        }
        val extras = Bundle( /* capacity */2)
        extras.putString(EMAIL_ARG, email)
        extras.putString(PASSWORD_ARG, password)
        val manager = LoaderManager.getInstance(this)
        manager.initLoader(0, extras, loaderCallbacks)
    }

    /**
     * Passing false re-enables every input except the email field while emailLocked is true.
     */
    fun setLoading(loading: Boolean) {
        val loadingController = loadingController
        if (loadingController != null) {
            val expandableState = loadingController.expandableState
            expandableState?.setExpanded(loading)
        }

        val enabled = !loading
        emailField?.isEnabled = !loading && !emailLocked
        passwordField?.isEnabled = enabled
        loginButton?.isEnabled = enabled
        forgotPasswordButton?.isEnabled = enabled
    }

    /**
     * Keys are prefixed with the class name, e.g.
     * "com.zennezo.ui.fragment.LoginFragment.EMAIL", so they don't collide with other extras
     * in the same bundle.
     */
    companion object {
        // Fragment argument to set
        @JvmField
        val EMAIL_ARG = LoginFragment::class.java.name + ".EMAIL"
        /**
         * The password key follows the same class-name prefix as EMAIL_ARG.
         */
        @JvmField
        val PASSWORD_ARG = LoginFragment::class.java.name + ".PASSWORD"
    }
}
