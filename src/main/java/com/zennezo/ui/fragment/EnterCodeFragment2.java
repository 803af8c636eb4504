/*
 * Screen that sends a verification code to an account and checks the code the user types. Three
 * loaders on this fragment's LoaderManager carry the work. Id 0 submits the code through
 * codeLoaderCallbacks, while ids 1 and 2 request a code through resetLoaderCallbacks, with 2 used
 * for a forced resend. The host activity's ResetPasswordState supplies the mode and account name,
 * and the host's expandable state serves as the busy indicator. onStart reattaches any loader
 * still present, so results survive recreation. onAttach must run before any other method, because
 * they all cast activityCallbacks to ResetPasswordActivity.
 */
package com.zennezo.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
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

import app.forms.ErrorClearingWatcher;
import forms.InputFilters;
import app.forms.FieldValidator;
import app.forms.SnackbarErrorPresenter;
import app.forms.ValidationRule;
import helpers.IntValueHelper;
import spans.BadgeSpan;
import app.tracking4.TrackingManager;
import app.validation.SixDigitValidator;

import com.google.android.material.textfield.TextInputLayout;
import com.zennezo.R;
import com.zennezo.ui.ResetPasswordActivity;
import com.zennezo.ui.ResetPasswordState;
import com.zennezo.ui.feeding.FeedingDispatcher;
import com.zennezo.ui.feeding.FragmentCallbackHolder;
import com.zennezo.ui.feeding.TypedTextWatcher;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.Marker2;
import com.zennezo.utils.MiscHelpers;

import java.util.LinkedHashMap;

public class EnterCodeFragment2 extends BaseFragment
        implements View.OnClickListener, TextView.OnEditorActionListener {
    /**
     * Bundle key for the typed code in the loader 0 arguments.
     */
    public static final String CODE_KEY = EnterCodeFragment2.class.getSimpleName() + ".CODE";

    /**
     * Bundle key for the account name, used in the arguments for all three loaders.
     */
    public static final String ACCOUNT_NAME_KEY =
            EnterCodeFragment2.class.getSimpleName() + ".ACCOUNT_NAME";

    /**
     * Host-provided state, toggled by setBusy and collapsed in onDestroyView.
     */
    @Nullable
    public ExpandableStateProvider viewModel;

    @Nullable
    public View submitButton;

    @Nullable
    public EditText codeEditText;

    public final TypedTextWatcher codeTextWatcher = new TypedTextWatcher(this, 5);

    @Nullable
    public Marker2 activityCallbacks;

    @Nullable
    public MiscHelpers authHelper;

    @Nullable
    public TextInputLayout inputLayout;

    /**
     * Handles results of loader 0, the code submission.
     */
    @NonNull
    public final FeedingDispatcher codeLoaderCallbacks = new FeedingDispatcher(this, 15);

    /**
     * Handles results of loaders 1 and 2, the code requests.
     */
    @NonNull
    public final FragmentCallbackHolder resetLoaderCallbacks = new FragmentCallbackHolder(this, 16);


    @NonNull
    @Override
    public final String getLink() {
        // A nonzero ordinal of the mode gives the send-code link, and ordinal 0 gives the
        // enter-code link.
        if (IntValueHelper.ordinal(((ResetPasswordActivity) activityCallbacks).state.mode) != 0) {
            return "send_code";
        }
        return "enter_code";
    }

    @Override
    public final String getLabel() {
        // Picks the label by the same ordinal test as getLink.
        if (IntValueHelper.ordinal(((ResetPasswordActivity) activityCallbacks).state.mode) != 0) {
            return "a3bccd401fb240d5b41cf5ac10012a77";
        }
        return "fada75299e044a48bd4e92984eecdbfa";
    }

    @NonNull
    @Override
    public final String getSubtitle() {
        return "Enter_code";
    }

    @Override
    public final void onFirstScreenView() {
        getTracker().trackScreenView(requireActivity(), getSubtitle(), getDescription(), null);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Fails unless the host implements both interfaces. Later code also casts
        // activityCallbacks to ResetPasswordActivity, so the host must be that activity.
        activityCallbacks = CommonUtils.requireCallbackHost(this, Marker2.class);
        viewModel = CommonUtils.requireCallbackHost(this, ExpandableStateProvider.class);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public final void onScreenTracked() {
        // Mode 1 sends the registration event with an internal tactic and the page fields. Every
        // other mode sends the reset-password event with the default page-view parameters.
        final int mode = ((ResetPasswordActivity) activityCallbacks).state.mode;
        final String tacticName = mode == 2 ? "password_reset" : "verify_identify";
        if (mode == 1) {
            TrackingManager tracker = getTracker();
            LinkedHashMap map = new LinkedHashMap<>();
            map.put("internal_tactic", tacticName);
            TrackingManager.putPageFields(map, this);
            tracker.sendEvent("registration_enter_code_screen_view", map, null);
            return;
        }
        getTracker().sendEvent("registration_reset_password_entry_code_screen_view",
                TrackingManager.buildPageViewParams(this), null);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_enter_code, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        // Mode 2 selects the enter-code title and text, and any other mode selects the send-code
        // ones.
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.txt_title)).setText(
                ((ResetPasswordActivity) activityCallbacks).state.mode == 2
                        ? R.string.sign_in_password_reset_enter_code_title
                        : R.string.sign_in_password_reset_send_code_title
        );
        // The template's ^1 placeholder is replaced by the account name, which
        // TextUtils.expandTemplate inserts with its badge span intact.
        final String template = getString(
                ((ResetPasswordActivity) activityCallbacks).state.mode == 2
                        ? R.string.sign_in_password_reset_enter_code
                        : R.string.sign_in_password_reset_send_code
        );
        final String accountName =
                ((ResetPasswordActivity) activityCallbacks).state.accountName;
        SpannableString name = new SpannableString(accountName);
        Context context = getContext();
        name.setSpan(
                new BadgeSpan(context, R.attr.app_secondaryTextColor),
                0,
                name.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        );
        ((TextView) view.findViewById(R.id.text)).setText(TextUtils.expandTemplate(template, name));
        // The submit button starts disabled; a later text watcher is given the button and the
        // expandable state.
        submitButton = view.findViewById(android.R.id.button1);
        submitButton.setOnClickListener(this);
        submitButton.setEnabled(false);
        view.findViewById(android.R.id.button2).setOnClickListener(this);
        inputLayout = view.findViewById(R.id.code_layout);
        codeEditText = view.findViewById(R.id.code);
        codeEditText.setOnEditorActionListener(this);
        // Watchers are added in order: error clearing on the input layout, then the watcher bound
        // to the submit button and busy state, then codeTextWatcher.
        codeEditText.addTextChangedListener(new ErrorClearingWatcher(inputLayout, false, true));
        codeEditText.setFilters(InputFilters.CODE_FILTERS);
        codeEditText.addTextChangedListener(
                new androidx.leanback.widget.E_2(submitButton, viewModel.getExpandableState()));
        codeEditText.addTextChangedListener(codeTextWatcher);

        // Initialize form helper and presenter
        authHelper = new MiscHelpers(requireActivity(), 1);
        // Validation of the code field uses the SixDigitValidator rule, and errors are shown in a
        // snackbar on this fragment's view.
        authHelper.setItems(
                new FieldValidator(
                        inputLayout,
                        false,
                        true,
                        new ValidationRule[]{new SixDigitValidator()}
                ),
                new SnackbarErrorPresenter(requireView())
        );
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Collapses the busy state so the host does not stay busy after this view is gone.
        viewModel.getExpandableState().setExpanded(false);
    }

    @Override
    public void onClick(@NonNull View v) {
        // Button 1 submits the code. Button 2 resends, restarting loader 2 so an older result is
        // discarded.
        switch (v.getId()) {
            case android.R.id.button1: {
                CommonUtils.hideSoftKeyboard(v);
                this.submitCode();
                break;
            }
            case android.R.id.button2: {
                CommonUtils.hideSoftKeyboard(v);
                this.startCodeRequest(true, true);
                break;
            }
        }
    }

    @Override
    public boolean onEditorAction(@NonNull TextView v, int actionId, KeyEvent event) {
        // IME_NULL covers the enter key, so both the keyboard's Done action and enter submit the
        // code.
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
            CommonUtils.hideSoftKeyboard(v);
            this.submitCode();
            return true;
        }

        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // initLoader on an id that already exists reuses that loader and redelivers its result to
        // the new callbacks, so work begun before recreation finishes here. Each branch marks the
        // screen busy first.
        final LoaderManager lm = LoaderManager.getInstance(this);
        if (lm.getLoader(1) != null) {
            setBusy(true);
            this.startCodeRequest(false, false);
        }

        if (lm.getLoader(2) != null) {
            setBusy(true);
            this.startCodeRequest(false, true);
        }

        if (lm.getLoader(0) != null) {
            setBusy(true);
            lm.initLoader(0, Bundle.EMPTY, codeLoaderCallbacks);
        }

        ResetPasswordState state = ((ResetPasswordActivity) activityCallbacks).state;
        // In mode 2, the code is requested once per reset flow. The flag lives in the activity's
        // shared state, so coming back to this screen does not send a second code.
        if (state.mode == 2 && !state.requested) {
            state.requested = true;
            this.startCodeRequest(false, false);
        }
    }

    /**
     * restart forces a new load, and without it an existing loader is reused. force picks loader 2
     * over 1.
     */
    public final void startCodeRequest(boolean restart, boolean force) {
        final String accountName =
                ((ResetPasswordActivity) activityCallbacks).state.accountName;
        Bundle args = new Bundle(1);
        args.putString(ACCOUNT_NAME_KEY, accountName);
        int id = force ? 2 : 1;
        LoaderManager lm = LoaderManager.getInstance(this);
        if (restart) {
            lm.restartLoader(id, args, resetLoaderCallbacks);
        } else {
            lm.initLoader(id, args, resetLoaderCallbacks);
        }
    }

    /**
     * While busy, input and submit are disabled. Afterwards submit is enabled only if the field
     * holds text, so an empty field keeps it off.
     */
    public final void setBusy(boolean busy) {
        viewModel.getExpandableState().setExpanded(busy);
        codeEditText.setEnabled(!busy);
        if (busy) {
            submitButton.setEnabled(false);
        } else {
            submitButton.setEnabled(!TextUtils.isEmpty(codeEditText.getText()));
        }
    }

    public final void submitCode() {
        // Validators are refreshed before validation. Only valid input starts a request, and
        // restartLoader makes each submission a new load rather than a replay of an earlier
        // result.
        authHelper.refreshAll();
        if (authHelper.validateViews(true)) {
            Bundle args = new Bundle(2);
            args.putString(CODE_KEY, codeEditText.getText().toString());
            final String accountName =
                    ((ResetPasswordActivity) activityCallbacks).state.accountName;
            args.putString(ACCOUNT_NAME_KEY, accountName);
            LoaderManager.getInstance(this).restartLoader(0, args, codeLoaderCallbacks);
        }
    }
}
