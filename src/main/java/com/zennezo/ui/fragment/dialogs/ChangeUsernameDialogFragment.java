/*
 * Lets the user edit an account's username in a dialog and save it to the server. The account and
 * the starting name arrive in arguments built by createArguments. The right action validates the
 * trimmed text; if the name is unchanged it completes at once, otherwise it restarts loader 0 with
 * an UpdateUsernameServerLoader. loaderCallbacks switches the progress view on and off, shows
 * failures, and on success calls onChangeComplete, which passes a fresh bundle to the action
 * callback and dismisses the dialog.
 */
package com.zennezo.ui.fragment.dialogs;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.material.textfield.TextInputLayout;
import com.zennezo.ZenneZoConfig;
import com.zennezo.net.loaders.UpdateUsernameServerLoader;
import com.zennezo.ui.LoaderUtils;
import com.zennezo.utils.FragmentUtils;
import com.zennezo.utils.LoaderResponse;
import com.zennezo.utils.UIUtils;
import com.zennezo.utils.validation.ResetErrorTextInputLayoutWatcher;
import com.zennezo.utils.validation.Rule;
import com.zennezo.utils.validation.TextInputLayoutVerifiable;
import com.zennezo.utils.validation.UsernameFilter;
import com.zennezo.utils.validation.Validator;
import com.zennezo.utils.validation.rules.LengthRule;
import com.zennezo.utils.validation.rules.UserNameRule;
import com.qualalia.view.R;

public class ChangeUsernameDialogFragment extends BaseDialogFragment2 {

	public static final String TAG =
			FragmentUtils.getTag(ChangeUsernameDialogFragment.class);

	public static final String USERNAME_KEY =
			TAG + ".USERNAME";
	public static final String ACCOUNT_KEY =
			TAG + ".ACCOUNT";

	public EditText usernameEditText;
	public TextInputLayout usernameWrapper;

	public View actionRightButton;
	public View progressView;
	public Validator validator;

	/**
	 * Tracking section and screen are stored only when they are non-empty, so reading them back
	 * gives null for null or empty input. The same builder makes the dialog arguments, the loader
	 * arguments and the result bundle.
	 */
	public static Bundle createArguments(@NonNull Account account, @NonNull String name,
										@Nullable String trackingSection, @Nullable String trackingScreen) {
		final Bundle args = new Bundle(4);
		args.putParcelable(ACCOUNT_KEY, account);
		args.putString(USERNAME_KEY, name);
		if (!TextUtils.isEmpty(trackingSection)) {
			args.putString(ZenneZoConfig.Intent.EXTRA_TRACKING_SECTION, trackingSection);
		}
		if (!TextUtils.isEmpty(trackingScreen)) {
			args.putString(ZenneZoConfig.Intent.EXTRA_TRACKING_SCREEN, trackingScreen);
		}
		return args;
	}

	public static ChangeUsernameDialogFragment getInstance(Account account, String name,
															  String trackingSection,
															  String trackingScreen) {
		ChangeUsernameDialogFragment dialogFragment = new ChangeUsernameDialogFragment();
		dialogFragment.setArguments(createArguments(account, name, trackingSection, trackingScreen));
		return dialogFragment;
	}

	/**
	 * Reports success to the action callback as a right-button click of type CHANGE_USERNAME, with
	 * a bundle that carries no tracking values, and then closes the dialog.
	 */
	public final void onChangeComplete(@NonNull Account account, @NonNull String username) {
		new StringBuilder("Change complete: ").append(username);
		DialogClickListener listener = getActionCallback();
		listener.onRightButtonClick(ChangeUsernameDialogFragment.this.getType(),
				createArguments(account, username, null, null));
		dismiss();
	}

	@Override
	public void onActionButtonRightClick(View v) {
		// User confirmed the change. Start uploading it to the server.
		validator.resetAllErrors();

		// validate applies the length and username rules set up in onViewCreated. If validation
		// fails, nothing is sent.
		if (validator.validate(true)) {
			String username = usernameEditText.getText().toString().trim();
			Bundle args = getArguments();
			String oldUsername =  args.getString(USERNAME_KEY);
			String trackingSection = args.getString(ZenneZoConfig.Intent.EXTRA_TRACKING_SECTION);
			String trackingScreen = args.getString(ZenneZoConfig.Intent.EXTRA_TRACKING_SCREEN);
			Account account = args.getParcelable(ACCOUNT_KEY);
			// The comparison uses the trimmed text. For example, typing " anna " when the stored
			// name is "anna" skips the server call and completes immediately.
			if (!username.equals(oldUsername)) {
				// restartLoader drops any earlier loader with id 0, so a repeated tap sends the
				// current text instead of reusing an older result.
				LoaderManager manager = LoaderManager.getInstance(ChangeUsernameDialogFragment.this);
				manager.restartLoader(0,
						createArguments(account, username, trackingSection, trackingScreen),
						loaderCallbacks);
			} else {
				// Nothing changed.
				onChangeComplete(account, username);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setUsesSoftKeyboardInput(true);
	}

	@Override
	public int getLayoutRes() {
		return R.layout.dialogfragment_change_username;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		actionRightButton = getActionRightButton();

		progressView = view.findViewById(R.id.progress);

		usernameWrapper = view.findViewById(R.id.username_wrapper);
		usernameEditText = view.findViewById(R.id.username);

		usernameEditText.setFilters(UsernameFilter.FILTERS);
		usernameEditText.addTextChangedListener(new ResetErrorTextInputLayoutWatcher(usernameWrapper, true));

		Bundle args = getArguments();
		// The field is prefilled only on first creation. After the fragment is recreated, the
		// EditText keeps what the user had typed.
		if (savedInstanceState == null && args != null) {
			CharSequence username = args.getString(USERNAME_KEY);
			if (!TextUtils.isEmpty(username)) {
				usernameEditText.setText(username);
				// Set cursor to the end of text
				usernameEditText.setSelection(usernameEditText.length());
			}
		}

		// The field must pass a LengthRule with bounds 3 and 25 and the UserNameRule. The
		// validator is rebuilt on every view creation because it holds the new wrapper view.
		validator = new Validator(getActivity());
		validator.add(new TextInputLayoutVerifiable(usernameWrapper,
				false,
				true,
				new Rule[]{new LengthRule(3,
						25,
						R.string.error_username_length),
				new UserNameRule(R.string.error_username)}));

		LoaderManager manager = LoaderManager.getInstance(this);
		Loader<LoaderResponse<String>> loader =
				manager.getLoader(0);

		// An existing loader means a save was running when the view was recreated. initLoader
		// reattaches the callbacks so that its result still reaches this dialog, and it starts no
		// new request.
		if (loader != null) {
			manager.initLoader(0,
					getArguments(),
					loaderCallbacks);
		}
	}

	/**
	 * Swaps the right button and the progress view. INVISIBLE keeps both in the layout, so the
	 * dialog does not resize. The method does nothing until onViewCreated has found both views.
	 */
	public final void setProgressEnabled(boolean enabled) {
		if (actionRightButton != null && progressView != null) {
			actionRightButton.setVisibility(enabled ? View.INVISIBLE : View.VISIBLE);
			progressView.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
		}
	}

	public final LoaderManager.LoaderCallbacks<LoaderResponse<String>> loaderCallbacks =
			new LoaderManager.LoaderCallbacks<LoaderResponse<String>>() {

		@Override
		public Loader<LoaderResponse<String>> onCreateLoader(int id, Bundle args) {
			setProgressEnabled(true);
			if (id == 0) {
				Context context = getActivity();
				UpdateUsernameServerLoader loader = new UpdateUsernameServerLoader(
						context,
						(Account) args.getParcelable(ACCOUNT_KEY),
						args.getString(USERNAME_KEY));
				String trackingSection =  args.getString(ZenneZoConfig.Intent.EXTRA_TRACKING_SECTION);
				String trackingScreen = args.getString(ZenneZoConfig.Intent.EXTRA_TRACKING_SCREEN);
				loader.setTracking(trackingSection,trackingScreen);
				return loader;
			}
			return null;
		}

		@Override
		public void onLoadFinished(Loader<LoaderResponse<String>> loader, LoaderResponse<String> response) {
			setProgressEnabled(false);
			String username = response.getData();
			// A null name or an exception counts as a failure. Custom error codes 2 and 18 are
			// shown on the field itself with an error hint style; any other failure is shown as a
			// long toast, and the dialog stays open.
			if (username == null || response.getException() != null) {
				int code = response.getCustomErrorCode();
				if (code == 2 ||
						code == 18) {
					usernameWrapper.setError(response.getMessage());
					// Change text color for error
					usernameWrapper.setHintTextAppearance(R.style.WTETextAppearance5_Hint_EditText_Error);
				} else {
					UIUtils.longToast(getContext(), response.getMessage());
				}
			} else {
				UpdateUsernameServerLoader updateUsernameServerLoader =
						(UpdateUsernameServerLoader) loader;

				onChangeComplete(updateUsernameServerLoader.getAccount(), username);
			}
			// The loader is done, destroy it
			if (getHost() != null) {
				LoaderManager mgr = LoaderManager.getInstance(ChangeUsernameDialogFragment.this);
				LoaderUtils.destroyLoader(mgr, loader.getId());
			}
		}

		@Override
		public void onLoaderReset(Loader<LoaderResponse<String>> loader) {
		}
	};

	@Override
	public Dialogs getType() {
		return Dialogs.CHANGE_USERNAME;
	}

	@Nullable
	public static String getUsername(@Nullable Bundle args) {
		return args == null ? null : args.getString(USERNAME_KEY);
	}
}
