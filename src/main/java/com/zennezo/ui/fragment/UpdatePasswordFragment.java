/*
 * A password screen inside the reset-password flow. It reads the mode, account name, code and
 * prefilled values from the state of the hosting ResetPasswordActivity. Mode 2 shows the create
 * variant without the username and legal text. Other modes show the update variant, with the
 * username field only when a remote config flag is on, and legal links chosen by country. On
 * submit it validates the fields and restarts loader 0 with the entered values; the host's
 * expandable state serves as the loading indicator. The window is kept secure from attach to
 * detach.
 */
package com.zennezo.ui.fragment;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;

import app.account.AccountHelper;
import app.consent.util.IntentActions;
import com.zennezo.R;
import com.zennezo.abtest.RemoteConfigReader;
import com.zennezo.ui.ResetPasswordActivity;
import com.zennezo.ui.ResetPasswordState;
import com.zennezo.ui.SurveyActivity;
import com.zennezo.ui.TextInputLayoutWithCustomErrorText;
import com.zennezo.ui.feeding.TypedTextWatcher;
import com.zennezo.utils.Marker2;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.MiscHelpers;
import app.forms.EmailInputFilters;
import app.forms.ErrorWatcher;
import app.forms.FieldValidator;
import app.forms.NoWhitespaceFilter;
import app.forms.AddressFieldState;
import app.forms.SnackbarErrorPresenter;
import app.forms.ValidationRule;
import app.helpers.AppHelpers;
import app.tracking4.TrackingManager;
import app.validation.CharRule;
import app.validation.LengthValidator;

import java.util.LinkedHashMap;
import uihelpers.LegalTextLayoutListener;

public class UpdatePasswordFragment extends BaseFragment implements View.OnClickListener, TextView.OnEditorActionListener {

    /**
     * Prefixed with the simple class name. ACCOUNT_KEY is used for saved state; the other three
     * are argument keys for the loader.
     */
    public static final String ACCOUNT_KEY = UpdatePasswordFragment.class.getSimpleName() + ".ACCOUNT";
    public static final String USER_NAME_KEY = UpdatePasswordFragment.class.getSimpleName() + ".USER_NAME";
    public static final String PASSWORD_KEY = UpdatePasswordFragment.class.getSimpleName() + ".PASSWORD";
    public static final String CODE_KEY = UpdatePasswordFragment.class.getSimpleName() + ".CODE";

    /**
     * Used both for a new submit and for reconnecting to a loader that survived recreation.
     */
    public final MultiCallbacks loaderCallbacks = new MultiCallbacks(this, 13);

    /**
     * Added to the password field, and to the username field when it is shown.
     */
    public final TypedTextWatcher textWatcher = new TypedTextWatcher(this, 3);

    public TextInputLayoutWithCustomErrorText userNameLayout;
    public EditText userNameEditText;
    public TextInputLayoutWithCustomErrorText passwordLayout;
    public EditText passwordEditText;
    public Button submitButton;
    public MiscHelpers validator;
    /**
     * Restored in onCreate and written back in onSaveInstanceState.
     */
    public Account account;
    public Marker2 host;
    public ExpandableStateProvider loadingController;

    public UpdatePasswordFragment() {
    }

    @Override
    public void onAttach(@NonNull Context activity) {
        super.onAttach(activity);

        // The attaching host has to provide both Marker2 and ExpandableStateProvider; the
        // loading indicator lives on the host.
        host = CommonUtils.requireCallbackHost(this, Marker2.class);
        loadingController = CommonUtils.requireCallbackHost(this, ExpandableStateProvider.class);

        // Cleared again in onDetach.
        CommonUtils.setSecureFlag(getActivity(), true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            account = AppHelpers.getParcelableCompat(savedInstanceState, ACCOUNT_KEY, Account.class);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.update_password_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView titleView = view.findViewById(R.id.title);
        TextView subtitleView = view.findViewById(R.id.subtitle);
        submitButton = view.findViewById(android.R.id.button1);
        userNameLayout = view.findViewById(R.id.user_name_input_layout);
        userNameEditText = view.findViewById(R.id.user_name_input);
        View legalGroup = view.findViewById(R.id.legal_group);
        // The host must be a ResetPasswordActivity, because its state.mode selects the variant.
        if (((ResetPasswordActivity) host).state.mode == 2) {
            titleView.setText(R.string.title_reset_password_create);
            subtitleView.setText(R.string.message_reset_password_create);
            submitButton.setText(R.string.button_create_password);
            legalGroup.setVisibility(View.GONE);
            userNameEditText.setVisibility(View.GONE);
        } else {
            titleView.setText(R.string.title_reset_password_forgot);
            subtitleView.setText(R.string.message_reset_password_forgot);
            submitButton.setText(R.string.button_update_password);
            if (RemoteConfigReader.getProvider(requireContext()).isSeparateUsernamePasswordEnabled()) {
                userNameEditText.setVisibility(View.VISIBLE);
                userNameEditText.setFilters(EmailInputFilters.filters);
                userNameEditText.addTextChangedListener(new ErrorWatcher(userNameLayout, R.string.eh_invalid_email, 1));
                userNameEditText.addTextChangedListener(textWatcher);
            } else {
                userNameLayout.setVisibility(View.GONE);
                userNameEditText.setVisibility(View.GONE);
            }
            legalGroup.setVisibility(View.VISIBLE);
            TextView description = view.findViewById(R.id.legal);
            description.setVisibility(View.VISIBLE);
            String htmlText = getString(R.string.button_update_password);
            Context context = requireContext();
            String country = CommonUtils.getCountryCode(context);
            // The legal link depends on the user's country.
            SurveyActivity.setTextWithLinks(
                    description, htmlText,
                    !country.equals("CA")
                            ? !country.equals("US") ? RemoteConfigReader.getProvider(context).getOnboardingConfig()
                            : RemoteConfigReader.getProvider(context).getFeedConfig()
                            : RemoteConfigReader.getProvider(context).getToolsConfig(),
                    "Initial_registration", "Create_account", null);

            LegalTextLayoutListener.watchLegalText(description);
        }
        submitButton.setOnClickListener(this);
        // Starts disabled; setLoading(false) is one path that enables it.
        submitButton.setEnabled(false);
        passwordLayout = view.findViewById(R.id.password_input_layout);
        passwordEditText = view.findViewById(R.id.password_input);
        passwordEditText.setOnEditorActionListener(this);
        // Whitespace cannot be typed into the password.
        passwordEditText.setFilters(NoWhitespaceFilter.filters);
        passwordEditText.addTextChangedListener(new ErrorWatcher(passwordLayout, R.string.eh_password_length_strong, 0));
        passwordEditText.addTextChangedListener(textWatcher);

        validator = new MiscHelpers(getContext(), 1);
        // Username rules, a length of 3 to 25 and a character rule, are added only in mode 1 with
        // the flag on.
        if (((ResetPasswordActivity) host).state.mode == 1 &&
                RemoteConfigReader.getProvider(requireContext()).isSeparateUsernamePasswordEnabled()) {
            validator.addItem(new FieldValidator(
                    userNameLayout, false, true, new ValidationRule[]{
                    new LengthValidator(3, 25, R.string.eh_user_name_length),
                    new CharRule(R.string.eh_bad_chars, 5)
            }));
        }

        // The password must have between 8 and 999 characters and also pass the other two rules.
        validator.addItem(new FieldValidator(
                passwordLayout, false, true, new ValidationRule[]{
                new AddressFieldState(R.string.eh_min_length_rule_password, null, true),
                new LengthValidator(8, 999, R.string.eh_min_length_rule_password),
                new CharRule(R.string.eh_min_length_rule_password, 4)
        }));
        // Added last, after the field validators.
        validator.addItem(new SnackbarErrorPresenter(requireView()));

        // Prefills are used once and then cleared from the host state. After recreation the
        // EditText keeps its own text instead.
        if (savedInstanceState == null) {
            ResetPasswordState state = ((ResetPasswordActivity) host).state;
            userNameEditText.setText(state.userName);
            passwordEditText.setText(state.password);
            state.userName = null;
            state.password = null;
            CommonUtils.clickErrorAction(passwordLayout);
        }

        LoaderManager loaderManager = LoaderManager.getInstance(this);
        // A request that survived recreation is reconnected, and the form stays in its loading
        // state.
        if (loaderManager.getLoader(0) != null) {
            setLoading(true);
            loaderManager.initLoader(0, Bundle.EMPTY, loaderCallbacks);
        }
    }

    @Override
    public String getLink() {
        return "create_new_password";
    }

    @Override
    public void onFirstScreenView() {
        // Mode 1 sends extra screen params, mode 2 sends none, and other modes are not tracked.
        switch (((ResetPasswordActivity) host).state.mode) {
            case 1: {
                TrackingManager tm = getTracker();
                FragmentActivity activity = requireActivity();
                String screenName = getDescription();
                LinkedHashMap<String, String> params = tm.buildScreenParams(screenName, getSubtitle());
                params.put("screen", getLabel());
                tm.trackScreenView(activity, getSubtitle(), screenName, params);
            }
            break;
            case 2: {
                TrackingManager tm = getTracker();
                FragmentActivity activity = requireActivity();
                tm.trackScreenView(activity, getSubtitle(), getDescription(), null);
            }
            break;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        CommonUtils.setSecureFlag(getActivity(), false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Collapses the host's loading indicator, so it is not left showing after the view is
        // gone.
        loadingController.getExpandableState().setExpanded(false);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == android.R.id.button1) {
            CommonUtils.hideSoftKeyboard(view);
            submitForm();
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // Both the Done action and IME_NULL, which a hardware Enter key sends, submit the form.
        if (i == EditorInfo.IME_ACTION_DONE || i == EditorInfo.IME_NULL) {
            CommonUtils.hideSoftKeyboard(textView);
            submitForm();
            return true;
        }
        return false;
    }

    public void setLoading(boolean loading) {
        // Turns the host's indicator on or off and toggles both fields and the button together.
        loadingController.getExpandableState().setExpanded(loading);
        userNameEditText.setEnabled(!loading);
        passwordEditText.setEnabled(!loading);
        submitButton.setEnabled(!loading);
    }

    public void submitForm() {
        validator.refreshAll();
        // Only valid input starts a request. Both values are trimmed, and restartLoader replaces
        // any earlier loader 0 with the new arguments.
        if (validator.validateViews(true)) {
            String userName = userNameEditText.getText().toString().trim();
            String password = passwordEditText.getText().toString().trim();

            Bundle args = new Bundle(3);
            // The account is rebuilt from the account name in the host state, not taken from the
            // account field.
            args.putParcelable(IntentActions.ACCOUNT_EXTRA, AccountHelper.createAccount(((ResetPasswordActivity) host).state.accountName));
            args.putString(USER_NAME_KEY, userName);
            args.putString(PASSWORD_KEY, password);
            String code = ((ResetPasswordActivity) host).state.code;
            args.putString(CODE_KEY, code);

            LoaderManager loaderManager = LoaderManager.getInstance(this);
            loaderManager.restartLoader(0, args, loaderCallbacks);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable(ACCOUNT_KEY, account);
    }

    @Override
    public String getSubtitle() {
        return "Update_password";
    }

    @Override
    public void onScreenTracked() {
        // Modes 1 and 2 send the same event; other modes send nothing.
        switch (((ResetPasswordActivity) host).state.mode) {
            case 1:
            case 2: {
                TrackingManager tm = getTracker();
                tm.sendEvent("registration_update_password_screen_view",
                        TrackingManager.buildPageViewParams(this), null);
            }
            break;
        }
    }

    @Override
    public String getLabel() {
        return "937a07c09f744f759c023abaa7b4dbc9";
    }
}
