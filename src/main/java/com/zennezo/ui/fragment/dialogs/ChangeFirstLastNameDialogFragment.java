/*
 * One fragment edits either the first or the last name, depending on the Dialogs type stored in
 * its arguments. onCreate reads the type, and onViewCreated chooses the title, hint, validation
 * rules and autofill hint from it. On first creation the field is prefilled from the stored
 * account info. The right button validates the field and, on success, reports the trimmed name
 * under EXTRA_NAME and dismisses.
 */
package com.zennezo.ui.fragment.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.auth.AccountInfo;
import com.zennezo.auth.AccountManagerHelper;
import com.zennezo.commons.utils.CompatibilityUtils;
import com.zennezo.utils.FragmentUtils;
import com.zennezo.utils.validation.FirstLastNameFilter;
import com.zennezo.utils.validation.ResetErrorTextWatcher;
import com.zennezo.utils.validation.TextVerifiable;
import com.zennezo.utils.validation.Validator;
import com.zennezo.utils.validation.rules.LengthRule;
import com.zennezo.utils.validation.rules.NameRule;
import com.qualalia.view.R;

public class ChangeFirstLastNameDialogFragment extends BaseDialogFragment2 {

    /**
     * The fromTracker flag only affects the title of the first-name variant.
     */
    public static ChangeFirstLastNameDialogFragment newInstance(@NonNull Dialogs type,
                                                                boolean fromTracker) {
        ChangeFirstLastNameDialogFragment fragment = new ChangeFirstLastNameDialogFragment();
        Bundle args = new Bundle(2);
        args.putString(EXTRA_TYPE, type.name());
        args.putBoolean(EXTRA_FROM_TRACKER, fromTracker);
        fragment.setArguments(args);
        return fragment;
    }

    public static ChangeFirstLastNameDialogFragment getFistNameInstance(boolean fromTracker) {
        return newInstance(Dialogs.CHANGE_FIRST_NAME, fromTracker);
    }

    /**
     * The flag is always false here because the last-name branch never reads it.
     */
    public static ChangeFirstLastNameDialogFragment getLastNameInstance() {
        return newInstance(Dialogs.CHANGE_LAST_NAME, false);
    }

    /**
     * Returns null for a null bundle. Hosts call this on the bundle passed to onRightButtonClick.
     */
    public static String getName(@Nullable Bundle args) {
        return args == null ? null : args.getString(EXTRA_NAME);
    }

    public static final String TAG = FragmentUtils.getTag(ChangeFirstLastNameDialogFragment.class);

    public static final String EXTRA_TYPE = TAG + ".TYPE";
    public static final String EXTRA_NAME = TAG + ".NAME";
    public static final String EXTRA_FROM_TRACKER = TAG + ".FROM_TRACKER";

    public Dialogs dialogType;

    public EditText nameField;

    public Validator validator;

    /**
     * Builds a fresh bundle that contains only the name, so the dialog's own arguments are not
     * passed to the host.
     */
    public final void submitName(@NonNull String name) {
        final Bundle args = new Bundle();
        args.putString(EXTRA_NAME, name);
        final DialogClickListener callback = getActionCallback();
        callback.onRightButtonClick(getType(), args);
        dismiss();
    }

    @Override
    public void onActionButtonRightClick(@NonNull View v) {
        // Errors are cleared before validating. A failed check leaves the dialog open with the
        // error on the field.
        validator.resetAllErrors();
        if (validator.validate(true)) {
            submitName(nameField.getText().toString().trim());
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the type written by newInstance. getType depends on this running before
        // onViewCreated.
        dialogType = Dialogs.fromName(getArguments().getString(EXTRA_TYPE));
        setUsesSoftKeyboardInput(true);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Setup name field.
        nameField = view.findViewById(android.R.id.edit);
        // Set the first/last name filters
        nameField.setFilters(FirstLastNameFilter.FILTERS);
        // Reset the error shown on the field when the text changes.
        nameField.addTextChangedListener(new ResetErrorTextWatcher(nameField));

        // Dialog title
        TextView titleView = view.findViewById(android.R.id.text1);

        validator = new Validator(view.getContext());

        String hint;
        // Any type other than CHANGE_FIRST_NAME falls to the last-name branch, so CHANGE_LAST_NAME
        // is not checked explicitly.
        if (getType() == Dialogs.CHANGE_FIRST_NAME) {
            // The flag from the arguments picks one of two title strings. A missing flag counts as
            // false.
            titleView.setText(getArguments().getBoolean(EXTRA_FROM_TRACKER, false)
                    ? R.string.dialog_title_change_first_name_settings
                    : R.string.dialog_title_change_first_name_pregnancy_tracker);
            nameField.setHint(R.string.hint_first_name);

            validator.add(new TextVerifiable(nameField,
                    new LengthRule(2, 50, true, R.string.error_first_name_length),
                    new NameRule(R.string.error_first_name_characters)));
            hint = "personGivenName";
        } else {
            titleView.setText(R.string.dialog_title_change_last_name_settings);
            nameField.setHint(R.string.hint_last_name);

            validator.add(new TextVerifiable(nameField,
                    new LengthRule(2, 50, true, R.string.error_last_name_length),
                    new NameRule(R.string.error_last_name_characters)));
            hint = "personFamilyName";
        }
        // setAutofillHints exists only from Android 8.0 (API 26), so older versions skip the
        // autofill hint.
        if (CompatibilityUtils.HAS_OREO) {
            nameField.setAutofillHints(hint);
        }

        // The prefill runs only on first creation, so after a restore the saved field text is
        // kept.
        if (savedInstanceState == null) {
            // Setup the initial value of the name field.
            final Context context = getContext();
            final AccountInfo accountInfo = AccountManagerHelper.getAccountInfo(context);
            String name = null;
            // Without an account, name stays null and the field is left empty. The stored key
            // follows the dialog type.
            if (accountInfo.hasAccount()) {
                name = accountInfo.getString(getType() == Dialogs.CHANGE_FIRST_NAME
                        ? "FirstName"
                        : "LastName", null);
            }
            // An empty stored value is skipped, leaving the hint visible.
            if (!TextUtils.isEmpty(name)) {
                nameField.setText(name);
                nameField.setSelection(nameField.length());
            }
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dialogfragment_change_first_last_name;
    }

    @Override
    public Dialogs getType() {
        return dialogType;
    }
}
