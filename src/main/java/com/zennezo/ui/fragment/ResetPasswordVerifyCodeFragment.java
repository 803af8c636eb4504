/*
 * Runs the screen where the user enters a verification code, either to reset a password or to
 * complete a profile, depending on the mode held in the host's profile data. It uses three loader
 * IDs: one callback set serves both the first code request and the resend, and a second callback
 * set verifies the entered code. onAttach fetches the listener and progress provider from the
 * host, and onViewCreated builds the views and then the validator. onStart reconnects loaders
 * still held by the LoaderManager and, in change-password mode, requests a code once. A successful
 * verification stores the returned string as the profile's code and reports this fragment as
 * finished.
 */
package com.zennezo.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.zennezo.net.loaders.ResetPasswordGetCodeLoader;
import com.zennezo.net.loaders.ResetPasswordVerifyCodeLoader;
import com.zennezo.ui.EnableDependentViewTextWatcher;
import com.zennezo.ui.LoaderUtils;
import com.zennezo.ui.ResetPasswordActivity;
import com.zennezo.ui.adapter.viewholder.SnackbarUtil;
import com.zennezo.utils.CallbackUtils;
import com.zennezo.utils.LoaderResponse;
import com.zennezo.utils.ResetPasswordListener;
import com.zennezo.utils.UIUtils;
import com.zennezo.utils.spans.FontSpan;
import com.zennezo.utils.validation.InternetAccessSnackbarVerifiable;
import com.zennezo.utils.validation.ResetErrorTextInputLayoutWatcher;
import com.zennezo.utils.validation.Rule;
import com.zennezo.utils.validation.TextInputLayoutVerifiable;
import com.zennezo.utils.validation.Validator;
import com.zennezo.utils.validation.VerificationCodeFilter;
import com.zennezo.utils.validation.rules.VerificationCodeLengthRule;
import com.qualalia.view.R;

/**
 * This fragment allows user to enter verification code that this fragment
 * can automatically request and validate.
 */
public class ResetPasswordVerifyCodeFragment extends BaseFragment
		implements View.OnClickListener, TextView.OnEditorActionListener {
	
	public static final String TAG = ResetPasswordVerifyCodeFragment.class.getSimpleName();
	
	/**
	 * Bundle keys, prefixed with TAG so they stay distinct from other keys.
	 */
	public static final String EXTRA_ACCOUNT_NAME = TAG + ".ACCOUNT_NAME";
	public static final String EXTRA_CODE = TAG + ".CODE";

	/**
	 * Request and resend share mSendCodeCallbacks, and only the ID tells them apart, so that
	 * onLoadFinished can fire the matching tracking event; all three IDs must differ because the
	 * LoaderManager keys loaders by ID.
	 */
	private static final int LOADER_REQUEST_CODE_REQUEST = 1;
	private static final int LOADER_REQUEST_CODE_RESEND = LOADER_REQUEST_CODE_REQUEST + 1;
	private static final int LOADER_VERIFY_CODE = 0;

	/**
	 * Built in setupValidator, which must run after initUI because it wraps mCodeWrapper.
	 */
	public @Nullable Validator mValidator;

	public @Nullable ResetPasswordListener mListener;
	public @Nullable ProgressProvider mProgressProvider;

	public @Nullable TextInputLayout mCodeWrapper;
	public @Nullable EditText mCodeEditText;

	public @Nullable View mSubmitButton;

	/**
	 * Serves both LOADER_REQUEST_CODE_REQUEST and LOADER_REQUEST_CODE_RESEND.
	 */
	public LoaderManager.LoaderCallbacks<LoaderResponse<Boolean>> mSendCodeCallbacks =
			new LoaderManager.LoaderCallbacks<LoaderResponse<Boolean>>() {

		@Override
		@NonNull
		public Loader<LoaderResponse<Boolean>> onCreateLoader(int loaderId,
				@Nullable Bundle args) {
			setLoading(true);
			// args is never null here, because requestVerificationCode always passes a bundle
			// holding the account name.
			String accountName = args.getString(EXTRA_ACCOUNT_NAME);
			return new ResetPasswordGetCodeLoader(requireContext(), accountName);
		}

		@Override
		public void onLoadFinished(@NonNull Loader<LoaderResponse<Boolean>> loader,
				LoaderResponse<Boolean> response) {
			setLoading(false);
			// Only Boolean.TRUE with no exception counts as sent; a null or false result shows the
			// response message instead.
			if (response.getException() == null && response.getData() != null && response.getData()) {
				int id = loader.getId();
				switch (id) {
					case LOADER_REQUEST_CODE_REQUEST:
						getTrackingManager().trackVerificationCodeSent(getTrackingSection(), getTrackingScreen());
						break;
					case LOADER_REQUEST_CODE_RESEND:
						getTrackingManager().trackVerificationCodeResend(getTrackingSection());
						break;
					default:
						break;
				}
			}
			else {
				showSnackbar(response.getMessage());
			}
			// Destroying the finished loader keeps onStart from finding it and reattaching, so a
			// stale result is not delivered a second time.
			LoaderUtils.destroyLoader(LoaderManager.getInstance(ResetPasswordVerifyCodeFragment.this), loader.getId());
		}

		@Override
		public void onLoaderReset(@NonNull Loader<LoaderResponse<Boolean>> loader) {
		}
	};

	public LoaderManager.LoaderCallbacks<LoaderResponse<String>> mVerifyCodeCallbacks =
			new LoaderManager.LoaderCallbacks<LoaderResponse<String>>() {

		@Override
		@NonNull
		public Loader<LoaderResponse<String>> onCreateLoader(int loaderId,
				@Nullable Bundle args) {
			setLoading(true);
			Bundle extras = args;
			String accountName = extras.getString(EXTRA_ACCOUNT_NAME);
			String code = extras.getString(EXTRA_CODE);
			return new ResetPasswordVerifyCodeLoader(requireContext(), accountName, code);
		}

		@Override
		public void onLoadFinished(@NonNull Loader<LoaderResponse<String>> loader,
				LoaderResponse<String> response) {
			setLoading(false);
			// Success needs a non-empty string; that string replaces the profile's code for later
			// steps.
			if (response.getException() == null && !TextUtils.isEmpty(response.getData())) {
				getTrackingManager().trackVerificationCodeSuccess(getTrackingSection());
				mListener.getProfileData().code = response.getData();
				mListener.onFragmentFinished(getTag());
			}
			else {
				getTrackingManager().trackVerificationCodeError(getTrackingSection());
				// Only the server's error code decides whether the message appears on the field or
				// in a snackbar.
				showCodeError(response.getCustomErrorCode(), response.getMessage());
			}
			LoaderUtils.destroyLoader(LoaderManager.getInstance(ResetPasswordVerifyCodeFragment.this), loader.getId());
		}

		@Override
		public void onLoaderReset(@NonNull Loader<LoaderResponse<String>> loader) {
		}
	};
	
	/**
	 * restart true drops any loader with the same ID and sends a fresh request, while false
	 * reattaches to a running one. For example, the resend button passes (true, true), so loader 2
	 * is restarted.
	 */
	public final void requestVerificationCode(boolean restart, boolean resend) {
		Bundle args = new Bundle(1);
		args.putString(EXTRA_ACCOUNT_NAME, mListener.getProfileData().accountName);
		int requestId = resend ? LOADER_REQUEST_CODE_RESEND : LOADER_REQUEST_CODE_REQUEST;
		LoaderManager loaderManager = LoaderManager.getInstance(this);
		if (restart) {
			loaderManager.restartLoader(requestId, args, mSendCodeCallbacks);
		}
		else {
			loaderManager.initLoader(requestId, args, mSendCodeCallbacks);
		}
	}

	/**
	 * Codes 6, 7, 8 and 10 are shown inline on the code field with the error hint style; every
	 * other code goes to a snackbar.
	 */
	public final void showCodeError(int customErrorCode, String error) {
		switch (customErrorCode) {
			case 6:
			case 7:
			case 8:
			case 10:
				assert mCodeWrapper != null;
				mCodeWrapper.setError(error);
				mCodeWrapper.setHintTextAppearance(R.style.WTETextAppearance5_Hint_EditText_Error);
				break;
			default:
				showSnackbar(error);
				break;
		}
	}

	/**
	 * Errors are cleared first so that stale messages from an earlier attempt do not remain.
	 * restartLoader makes each submit send a new verification even if an earlier verify loader
	 * still exists.
	 */
	public final void submitCode() {
		assert mValidator != null;
		mValidator.resetAllErrors();
		if (mValidator.validate(true)) {
			Bundle args = new Bundle(2);
			assert mCodeEditText != null;
			args.putString(EXTRA_CODE, mCodeEditText.getText().toString());
			args.putString(EXTRA_ACCOUNT_NAME, mListener.getProfileData().accountName);
			LoaderManager.getInstance(this).restartLoader(LOADER_VERIFY_CODE, args, mVerifyCodeCallbacks);
		}
	}
	
	/**
	 * Title and description both depend on the mode; the account name is set in the bold font and
	 * substituted into the description template's placeholder by expandTemplate.
	 */
	public final void initUI(@NonNull View content) {
		TextView title = content.findViewById(R.id.title);
		title.setText(mListener.getProfileData().getMode() == ResetPasswordActivity.Mode.CHANGE_PASSWORD ?
				R.string.reset_password_verify_code_reset_password_title :
				R.string.reset_password_verify_code_complete_profile_title);
		String description = getString(mListener.getProfileData().getMode() == ResetPasswordActivity.Mode.CHANGE_PASSWORD ?
				R.string.reset_password_verify_code_reset_password_description :
				R.string.reset_password_verify_code_complete_profile_description);
		SpannableString emailBold = new SpannableString(mListener.getProfileData().accountName);
		emailBold.setSpan(
				new FontSpan(getContext(), R.font.montserrat_bold),
				0, emailBold.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		TextView descriptionView = content.findViewById(R.id.description);
		descriptionView.setText(SpannableStringBuilder.valueOf(TextUtils.expandTemplate(description, emailBold)));
		(mSubmitButton = content.findViewById(android.R.id.button1)).setOnClickListener(this);
		mSubmitButton.setEnabled(false);
		content.findViewById(android.R.id.button2).setOnClickListener(this);
		mCodeWrapper = content.findViewById(R.id.code_wrapper);
		assert mCodeWrapper != null;
		(mCodeEditText = content.findViewById(R.id.code)).setOnEditorActionListener(this);
		// Clears the field's error as the user types, so the error shown by showCodeError
		// disappears on the next edit.
		mCodeEditText.addTextChangedListener(new ResetErrorTextInputLayoutWatcher(mCodeWrapper, true));
		// Restricts what characters can be typed; the length itself is checked later by
		// VerificationCodeLengthRule.
		mCodeEditText.setFilters(VerificationCodeFilter.FILTERS);
		mCodeEditText.addTextChangedListener(
				new EnableDependentViewTextWatcher(mSubmitButton, mProgressProvider.getProgressCallback()));
		mCodeEditText.addTextChangedListener(mLetterSpacingWatcher);
	}
	
	public static ResetPasswordVerifyCodeFragment getInstance() {
		return new ResetPasswordVerifyCodeFragment();
	}

	@Override
	public @Nullable View onCreateView(@NonNull LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_reset_password_verify_code, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initUI(view);
		setupValidator();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mListener = CallbackUtils.getCallback(this, ResetPasswordListener.class);
		mProgressProvider = CallbackUtils.getCallback(this, ProgressProvider.class);
	}

	@Override
	public void onStart() {
		super.onStart();
		LoaderManager loaderManager = LoaderManager.getInstance(this);
		// A loader still present here has not delivered yet, since finished ones are destroyed, so
		// it is reattached with loading shown.
		Loader<?> loader = loaderManager.getLoader(LOADER_REQUEST_CODE_REQUEST);
		if (loader != null) {
			setLoading(true);
			requestVerificationCode(false, false);
		}
		loader = loaderManager.getLoader(LOADER_REQUEST_CODE_RESEND);
		if (loader != null) {
			setLoading(true);
			requestVerificationCode(false, true);
		}
		loader = loaderManager.getLoader(LOADER_VERIFY_CODE);
		if (loader != null) {
			setLoading(true);
			// Bundle.EMPTY is only safe because the loader already exists, so onCreateLoader,
			// which reads the args, is not called again.
			loaderManager.initLoader(LOADER_VERIFY_CODE, Bundle.EMPTY, mVerifyCodeCallbacks);
		}

		ResetPasswordActivity.ProfileData profileData = mListener.getProfileData();
		// The flag is set before the request so that later onStart calls, after rotation or on
		// return to the screen, do not send another email; complete-profile mode never requests
		// automatically.
		if (profileData.getMode() == ResetPasswordActivity.Mode.CHANGE_PASSWORD
				&& !profileData.isVerificationEmailRequested) {
			profileData.isVerificationEmailRequested = true;
			requestVerificationCode(false, false);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Hides the shared progress indicator so it does not stay visible after this view is gone.
		mProgressProvider.getProgressCallback().showProgress(false);
	}

	@Override
	public boolean onEditorAction(TextView editText, int actionId, KeyEvent event) {
		// IME_NULL covers the Enter key on a hardware keyboard, so it submits the same way Done
		// does; returning true consumes the event.
		if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
			UIUtils.hideSoftInput(editText);
			submitCode();
			return true;
		}
		return false;
	}
	
	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
			case android.R.id.button1:
				UIUtils.hideSoftInput(view);
				submitCode();
				break;
			case android.R.id.button2:
				UIUtils.hideSoftInput(view);
				// Resend always restarts, so pressing it again sends a new code even while an
				// earlier request is running.
				requestVerificationCode(true, true);
				break;
			default:
				break;
		}
	}

	/**
	 * Needs the views from initUI and the provider from onAttach. When loading ends, submit is
	 * enabled only if the field has text, the same rule the text watcher follows.
	 */
	public final void setLoading(boolean loading) {
		assert mProgressProvider != null;
		mProgressProvider.getProgressCallback().showProgress(loading);
		assert mCodeEditText != null;
		mCodeEditText.setEnabled(!loading);
		if (loading) {
			assert mSubmitButton != null;
			mSubmitButton.setEnabled(false);
		}
		else {
			assert mCodeEditText != null;
			assert mSubmitButton != null;
			mSubmitButton.setEnabled(!TextUtils.isEmpty(mCodeEditText.getText()));
		}
	}
	
	public final void setupValidator() {
		// Validation passes only when the code-length rule holds on the field and internet access
		// is available; otherwise the no-internet snackbar is shown.
		mValidator = new Validator(requireActivity());
		// Set text fields.
		assert mCodeWrapper != null;
		mValidator.set(new TextInputLayoutVerifiable(mCodeWrapper, false, true,
						new Rule[]{new VerificationCodeLengthRule()}),
				new InternetAccessSnackbarVerifiable(requireView(), R.string.error_no_internet));
	}
	
	public final void showSnackbar(String message) {
		SnackbarUtil.make(requireView(), message,
				Snackbar.LENGTH_LONG, R.color.secondary4_5).show();
	}

	@Override
	public @Nullable String getTrackingScreen() {
		return "Enter_code";
	}

	@Override
	public void onTrackPage() {
		getTrackingManager().trackScreenEnterCode(requireActivity(), getTrackingSection());
		// The flow label sent with the page event follows the mode: password_reset for
		// change-password, verify_identify otherwise.
		String flow = mListener.getProfileData().getMode() == ResetPasswordActivity.Mode.CHANGE_PASSWORD
				? "password_reset"
				: "verify_identify";
		getTrackingManager().trackScreenEnterCodeSnowPlow(getTrackingSection(), flow);
	}

	/**
	 * Letter spacing is in ems: 0.2 spreads out the typed digits, and 0 when empty leaves the hint
	 * at normal spacing.
	 */
	public final TextWatcher mLetterSpacingWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after){
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			assert mCodeEditText != null;
			mCodeEditText.setLetterSpacing(TextUtils.isEmpty(s) ? 0f : 0.2f);
		}
	};

}
