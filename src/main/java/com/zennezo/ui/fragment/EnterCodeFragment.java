/*
 * Shows a screen where the user types a code, with a description naming the account from the host
 * activity's state. The host must be a ResetPasswordActivity, because every mode and account
 * lookup casts hostProvider to it. state.mode chooses the label, link and tracking event. Submit
 * or the keyboard's done action validates the field and starts loader 0 with the code and account
 * name, handled by resultCallback. The other button switches the host to mode 3 and opens the
 * screen for a code that never arrived.
 */
package com.zennezo.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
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

import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputLayout;
import com.zennezo.R;
import com.zennezo.ui.ResetPasswordActivity;
import com.zennezo.ui.feeding.TypedTextWatcher;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.MiscHelpers;
import com.zennezo.utils.Marker2;

import app.forms.ErrorClearingWatcher;
import app.forms.FieldValidator;
import forms.InputFilters;
import app.forms.SnackbarErrorPresenter;
import app.forms.ValidationRule;
import spans.BadgeSpan;
import app.tracking4.TrackingManager;
import app.validation.SixDigitValidator;
import helpers.IntValueHelper;

import java.util.LinkedHashMap;

public class EnterCodeFragment extends BaseFragment implements
        View.OnClickListener, TextView.OnEditorActionListener {

    /**
     * Bundle keys prefixed with the class's simple name, filled in submitCode for the loader.
     */
    public static final String ACCOUNT_NAME_KEY =
            EnterCodeFragment.class.getSimpleName() + ".ACCOUNT_NAME";
    public static final String CODE_KEY =
            EnterCodeFragment.class.getSimpleName() + ".CODE";

    public Marker2 hostProvider;
    public ExpandableStateProvider loadingController;
    public TextInputLayout codeInputLayout;
    public EditText codeEditText;
    public View submitButton;

    public MiscHelpers inputValidator;

    public final TypedTextWatcher codeTextWatcher = new TypedTextWatcher(this, 4);

    /**
     * Handed to initLoader in submitCode to receive the loader's result.
     */
    public final com.lansano.otpublishers.headless.UI.fragment.d_2 resultCallback =
            new com.lansano.otpublishers.headless.UI.fragment.d_2(this, 29);

    /**
     * While on, the host's expandable state is expanded and input is locked. When switched off,
     * submit is enabled only if the field has text, so an empty field keeps it disabled.
     */
    public static void setLoading(EnterCodeFragment self, boolean on) {
        self.loadingController.getExpandableState().setExpanded(on);
        self.codeEditText.setEnabled(!on);
        if (on) {
            self.submitButton.setEnabled(false);
        } else {
            self.submitButton.setEnabled(!TextUtils.isEmpty(self.codeEditText.getText()));
        }
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // Both host references are resolved here, so onViewCreated and the click handlers depend
        // on attach having run first.
        this.hostProvider = CommonUtils.requireCallbackHost(this, Marker2.class);
        this.loadingController = CommonUtils.requireCallbackHost(this, ExpandableStateProvider.class);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.enter_code_fragment, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Collapses the host's expandable state so it does not stay expanded after this view is
        // gone.
        this.loadingController.getExpandableState().setExpanded(false);
    }

    @Override
    public final void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        String descriptionTemplate = getString(R.string.parental_code_sent_message);
        String email = ((ResetPasswordActivity) hostProvider).state.accountName;
        Spannable boldEmail = new SpannableString(email);
        Context context = getContext();
        // The span covers the whole account name. TextUtils.expandTemplate then puts it in place
        // of the template's ^1 placeholder and keeps the span.
        boldEmail.setSpan(
                new BadgeSpan(context, 2131296261),
                0,
                boldEmail.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        ((TextView) view.findViewById(R.id.description)).setText(
                TextUtils.expandTemplate(descriptionTemplate, boldEmail));
        submitButton = view.findViewById(android.R.id.button1);
        submitButton.setOnClickListener(this);
        // Submit starts disabled, even before any text is typed.
        submitButton.setEnabled(false);

        view.findViewById(android.R.id.button2)
                .setOnClickListener(this);
        codeInputLayout = view.findViewById(R.id.verification_code_label);
        codeEditText = view.findViewById(R.id.verification_code);
        codeEditText.setOnEditorActionListener(this);
        TextInputLayout layout = codeInputLayout;
        codeEditText.addTextChangedListener(new ErrorClearingWatcher(layout, false, true));
        // Filters run before the text-change watchers, so the watchers only see text the filters
        // allowed.
        codeEditText.setFilters(InputFilters.CODE_FILTERS);
        codeEditText.addTextChangedListener(
                new androidx.leanback.widget.E_2(submitButton,
                        loadingController.getExpandableState()));
        codeEditText.addTextChangedListener(codeTextWatcher);

        // The helper holds one FieldValidator for the code layout with a single SixDigitValidator
        // rule, and shows errors through a SnackbarErrorPresenter on this fragment's view.
        MiscHelpers helper = new MiscHelpers(requireActivity(), 1);
        this.inputValidator = helper;
        helper.setItems(
                new FieldValidator(
                        codeInputLayout,
                        false,
                        true,
                        new ValidationRule[]{new SixDigitValidator()}),
                new SnackbarErrorPresenter(requireView()));
    }

    @Override
    public final String getLabel() {
        int currentState = ((ResetPasswordActivity) hostProvider).state.mode;
        // Ordinal 0 of the mode gets the first label; every other ordinal gets the second.
        switch (IntValueHelper.ordinal(currentState)) {
            case 0:
                return "fada75299e044a48bd4e92984eecdbfa";
            default:
                return "a3bccd401fb240d5b41cf5ac10012a77";
        }
    }

    @Override
    public final String getLink() {
        int currentState = ((ResetPasswordActivity) hostProvider).state.mode;
        // Ordinal 0 links to enter_code and any other ordinal to send_code.
        switch (IntValueHelper.ordinal(currentState)) {
            case 0:
                return "enter_code";
            default:
                return "send_code";
        }
    }

    @Override
    public final String getSubtitle() {
        return "Enter_code";
    }

    @Override
    public final void onFirstScreenView() {
        getTracker().trackScreenView(requireActivity(), "Enter_code", getDescription(), null);
    }

    @Override
    public final void onScreenTracked() {
        
        int currentState =
                ((ResetPasswordActivity) hostProvider).state.mode;
        // Mode 2 maps to password_reset and every other mode to verify_identify.
        String item =
                (currentState == 2) ? "password_reset" :
                        "verify_identify";
        // Mode 1 sends the registration event with internal_tactic plus the page fields. Every
        // other mode sends the reset-password event with plain page-view parameters.
        if (currentState == 1) {
            TrackingManager tracker = getTracker();
            LinkedHashMap<String, String> params = new LinkedHashMap<>();
            params.put("internal_tactic", item);
            TrackingManager.putPageFields(params, this);
            tracker.sendEvent(
                    "registration_enter_code_screen_view",
                    params,
                    null);
        } else {
            TrackingManager tracker = getTracker();
            tracker.sendEvent(
                    "registration_reset_password_entry_code_screen_view",
                    TrackingManager.buildPageViewParams(this),
                    null);
        }
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            // Sets mode 3 and footer 3 first. The flag 1 passed to popBackStack is
            // FragmentManager's inclusive flag, so the VERIFY_CODE entry itself is popped along
            // with everything above it. Only then is the haven't-received-code screen shown.
            case android.R.id.button2: {
                CommonUtils.hideSoftKeyboard(v);
                ResetPasswordActivity activity = (ResetPasswordActivity) hostProvider;
                activity.state.mode = 3;
                activity.setFooterVisibility(3);
                activity.getSupportFragmentManager()
                        .popBackStack(ResetPasswordActivity.VERIFY_CODE, 1);
                activity.showFragment(ResetPasswordActivity.HAVENT_RECEIVED_CODE);
                break;
            }
            case android.R.id.button1: {
                CommonUtils.hideSoftKeyboard(v);
                submitCode();
                break;
            }
        }
    }

    /**
     * refreshAll runs before validateViews(true); if validation fails, nothing is sent. initLoader
     * with id 0 keeps an existing loader 0 and its earlier arguments instead of creating a new
     * one.
     */
    public final void submitCode() {
        MiscHelpers inputValidator = this.inputValidator;
        inputValidator.refreshAll();
        if (inputValidator.validateViews(true)) {
            Bundle args = new Bundle(2);
            String code = codeEditText.getText().toString();
            args.putString(CODE_KEY, code);
            String email = ((ResetPasswordActivity) hostProvider).state.accountName;
            args.putString(ACCOUNT_NAME_KEY, email);
            androidx.loader.app.LoaderManager.getInstance(this)
                    .initLoader(
                            0,
                            args,
                            resultCallback);
        }
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // IME_NULL also arrives for a hardware Enter key. Returning true consumes the action so
        // the keyboard does not handle it again.
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
            CommonUtils.hideSoftKeyboard(v);
            submitCode();
            return true;
        }
        return false;
    }
}
