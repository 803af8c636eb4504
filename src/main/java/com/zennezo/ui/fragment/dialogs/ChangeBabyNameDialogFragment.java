/*
 * Edits the baby's name. The field is prefilled from the arguments unless the name is empty or a
 * placeholder. The right button runs the validator and, on success, reports the trimmed name under
 * EXTRA_BABY_NAME and dismisses. On failure the dialog stays open with the error shown. The
 * validator is created in onViewCreated, so right-button handling depends on the view having been
 * created. The left button keeps the base behaviour with null extras.
 */
package com.zennezo.ui.fragment.dialogs;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputLayout;
import com.zennezo.utils.FragmentUtils;
import com.zennezo.utils.validation.BabyNameFilter;
import com.zennezo.utils.validation.ResetErrorTextInputLayoutWatcher;
import com.zennezo.utils.validation.Rule;
import com.zennezo.utils.validation.TextInputLayoutVerifiable;
import com.zennezo.utils.validation.Validator;
import com.zennezo.utils.validation.rules.BabyNameRule;
import com.zennezo.utils.validation.rules.LengthRule;
import com.qualalia.view.R;

public class ChangeBabyNameDialogFragment extends BaseDialogFragment2 {

    public static final String TAG = FragmentUtils.getTag(ChangeBabyNameDialogFragment.class);

    public static final String EXTRA_BABY_NAME = TAG + ".babyname";

    public static ChangeBabyNameDialogFragment getInstance(@Nullable String babyName) {
        final ChangeBabyNameDialogFragment df = new ChangeBabyNameDialogFragment();
        df.setArguments(createArgs(babyName));
        return df;
    }

    /**
     * Returns null when the bundle is null. Hosts use this to read the name from the result bundle
     * passed to onRightButtonClick.
     */
    public static String getBabyName(@Nullable Bundle args) {
        return args == null ? null : args.getString(EXTRA_BABY_NAME);
    }

    /**
     * The same key is used for the input arguments and the result, so getBabyName reads either
     * one.
     */
    public static Bundle createArgs(String babyName) {
        final Bundle args = new Bundle(1);
        args.putString(EXTRA_BABY_NAME, babyName);
        return args;
    }

    public TextInputLayout nameWrapper;
    public EditText nameField;

    public Validator validator;

    /**
     * Placeholder names are rejected without regard to case. For example, "baby" or "BABY-TO-BE"
     * leave the field empty instead of prefilling it.
     */
    public final boolean isValidBabyName(String babyName) {
        return !TextUtils.isEmpty(babyName)
                && !babyName.equalsIgnoreCase("Baby-To-Be")
                && !babyName.equalsIgnoreCase("Baby");
    }

    public final void notifyResult(@NonNull String babyname) {
        new StringBuilder().append("Validation complete: ").append(babyname);
        // The result bundle replaces the base getActionRightArgs, which returns null here.
        final DialogClickListener callback = getActionCallback();
        callback.onRightButtonClick(getType(), createArgs(babyname));
        dismiss();
    }

    @Override
    public void onActionButtonRightClick(@NonNull View v) {
        // Earlier errors are cleared first, so only the current check's messages stay on the input
        // wrapper.
        validator.resetAllErrors();
        if (validator.validate(true)) {
            notifyResult(nameField.getText().toString().trim());
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate, before onResume checks it, so the soft-keyboard fix is applied on the
        // first resume.
        setUsesSoftKeyboardInput(true);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        nameWrapper = view.findViewById(R.id.baby_name_wrapper);
        // Setup the baby name field.
        nameField = view.findViewById(R.id.baby_name);
        // Set filters on the View.
        nameField.setFilters(BabyNameFilter.FILTERS);
        // Reset the error shown on the wrapper when the text changes.
        nameField.addTextChangedListener(new ResetErrorTextInputLayoutWatcher(nameWrapper, true));
        // Request focus for the name field.
        nameField.requestFocus();
        // On first creation, fill in the name passed in the arguments.
        final Bundle args = getArguments();
        // The field is prefilled only on first creation, so text the user typed survives a restore
        // from saved state.
        if (savedInstanceState == null && args != null) {
            final String babyName = args.getString(EXTRA_BABY_NAME);
            if (isValidBabyName(babyName)) {
                nameField.setText(babyName);
                // Moves the cursor to the end of the prefilled name.
                nameField.setSelection(nameField.length());
            }
        }
        // Create validator.
        validator = new Validator(getActivity());
        // Register a new view for validation.
        validator.add(new TextInputLayoutVerifiable(
                nameWrapper,
                false,
                true,
                new Rule[]{new LengthRule(0, 20, R.string.error_baby_name_length),
                        new BabyNameRule(R.string.error_baby_name)}));
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dialogfragment_change_baby_name;
    }

    @Override
    public Dialogs getType() {
        return Dialogs.CHANGE_BABY_NAME;
    }
}
