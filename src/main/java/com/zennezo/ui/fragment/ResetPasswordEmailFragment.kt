/*
 * Asks for an e-mail address to reset a password, validating it and starting loader id 1 with it.
 * onAttach finds the host callbacks, onViewCreated wires the field, button, legal text and
 * validator, and prefills the e-mail from the ResetPasswordActivity state on first creation.
 * Submitting, by button or keyboard action, stores the trimmed e-mail back into that state and
 * then inits or restarts the loader.
 */
package com.zennezo.ui.fragment

import app.account.AccountUtil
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
import com.zennezo.ui.ResetPasswordActivity
import com.zennezo.ui.feeding.FragmentCallbackHolder
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.Marker2
import com.zennezo.utils.MiscHelpers
import app.forms.ErrorClearingWatcher
import app.forms.FieldValidator
import app.forms.SnackbarErrorPresenter
import app.helpers.AppHelpers
import app.loaders.EmailLoader
import app.validation.CharRule
import uihelpers.LegalTextLayoutListener

class ResetPasswordEmailFragment : BaseFragment(), View.OnClickListener,
		TextView.OnEditorActionListener {

	/**
	 * Passed to every initLoader and restartLoader call for loader 1.
	 */
	private val loaderCallbacks = FragmentCallbackHolder(this, 15)
	/**
	 * Built in onViewCreated; while it is null, submitEmail does nothing.
	 */
	private var formValidator: MiscHelpers? = null

	var hostListener: Marker2? = null
	var callbacks: ExpandableStateProvider? = null

	private var emailLayout: TextInputLayout? = null
	var emailField: EditText? = null

	override fun getCategory(): String? = null

	override fun getText2(): String = "-"

	override fun onFirstScreenView() {
	}

	override fun onAttach(context: Context) {
		super.onAttach(context)
		// Either host may be absent; hostListener is later cast to ResetPasswordActivity when
		// reading or writing the e-mail.
		val host = CommonUtils.findCallbackHost(this, Marker2::class.java)
		hostListener = host
		callbacks = CommonUtils.findCallbackHost(this, ExpandableStateProvider::class.java)
	}

	override fun onScreenTracked() {
		tracker.trackScreenViewPage(this)
	}

	override fun onClick(v: View) {
		val id = v.id
		// Only the button with id button1 submits; other clicked views are ignored.
		if (id == android.R.id.button1) {
			CommonUtils.hideSoftKeyboard(v)
			submitEmail()
		}
	}

	override fun onCreateView(
			inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
		return inflater.inflate(R.layout.fragment_reset_password_email, container, false)
	}

	override fun onDestroyView() {
		super.onDestroyView()
		// Collapses the host's expandable state when this view goes away.
		callbacks?.run {
			expandableState?.setExpanded(false)
		}
	}

	override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
		return when (actionId) {
			// IME_NULL is what the Enter key sends, so both it and Done submit and the event is
			// consumed; other actions are left to the view.
			EditorInfo.IME_NULL, EditorInfo.IME_ACTION_DONE -> {
				CommonUtils.hideSoftKeyboard(v)
				submitEmail()
				true
			}
			else -> false
		}
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		val emailLayout = view.findViewById<TextInputLayout>(R.id.email_layout).also {
			this.emailLayout = it
		}
		view.findViewById<AutoCompleteTextView>(R.id.email).apply {
			setOnEditorActionListener(this@ResetPasswordEmailFragment)
			addTextChangedListener(ErrorClearingWatcher(emailLayout, false, true))
			val ctx = view.context
			// Account e-mails are offered as suggestions only when autofill is off and at least
			// one exists, appearing after one typed character.
			if (!CommonUtils.isAutofillEnabled(ctx)) {
				val accounts = AccountUtil.getEmailAccounts(ctx)
				if (accounts.isNotEmpty()) {
					threshold = 1
					setAdapter(ArrayAdapter(ctx, android.R.layout.simple_list_item_1,
							accounts.toTypedArray<String>()))
				}
			}
		}.also {
			emailField = it
		}
		view.findViewById<View>(android.R.id.button1).setOnClickListener(this)

		view.findViewById<TextView>(R.id.above_the_fold_primary_cta_caption_tv).also {
			LegalTextLayoutListener.watchLegalText(it)
			val root = it.context.getString(R.string.reset_password_primer_legal_text)
			// The legal text is given clickable spans built from the resource text plus the
			// fragment's description and subtitle.
			LegalTextLayoutListener.applyClickableSpans(it, root, description, subtitle)
		}

		// The validator checks the e-mail layout and reports errors through a snackbar on this
		// fragment's view.
		formValidator = MiscHelpers(view.context, 1).apply {
			val fieldValidator = FieldValidator(emailLayout,
					false, true,
					CharRule('\u0000', 2))
			val errorPresenter = SnackbarErrorPresenter(requireView())
			setItems(fieldValidator, errorPresenter)
		}

		// Prefills only on first creation, so text restored after recreation is not overwritten by
		// the activity state.
		if (savedInstanceState == null) {
			emailField?.run {
				val email = LoginFragment.EMAIL_ARG
				val hostListener = hostListener
				AppHelpers.setTextAndMoveCursorToEnd(this, (hostListener as ResetPasswordActivity?)?.state?.email)
			}

		}
	}

	/**
	 * Refreshes and validates first; only a valid form saves the e-mail and touches loader 1. For
	 * example, a loader for "a" and a new submit of "b" restart it, while submitting "a" again
	 * reattaches to the existing load.
	 */
	private fun submitEmail() {
		formValidator?.run {
			refreshAll()
			if (validateViews(true)) {
				val email = CommonUtils.getTrimmedText(emailField!!)
				(hostListener as ResetPasswordActivity?)?.state?.email = email

				Bundle(1).apply {
					putString(EMAIL_KEY, email)
				}.also { args ->
					val loaderManager = loader2.LoaderManager.getInstance(this@ResetPasswordEmailFragment)
					val loader = loaderManager.getLoader(1)
					if (loader == null) {
						loaderManager.initLoader(1, args, loaderCallbacks)
					} else {
						// Restart only when the email differs from the one already being loaded
						if ((loader as EmailLoader).email != email) {
							loaderManager.restartLoader(1, args, loaderCallbacks)
						} else {
							loaderManager.initLoader(1, args, loaderCallbacks)
						}
					}
				}
			}
		}
	}

	companion object {
		/**
		 * Key under which submitEmail puts the trimmed e-mail into the loader args.
		 */
		val EMAIL_KEY = ResetPasswordEmailFragment::class.java.simpleName + ".EMAIL"
	}
}
