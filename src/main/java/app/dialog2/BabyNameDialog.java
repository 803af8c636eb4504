/*
 * Dialog that edits the baby's name and returns the trimmed text under `ARG_BABY_NAME` as result
 * type 11. Arguments carry the current name. Placeholder names are left out so the user starts
 * with an empty field. A length rule and a pattern rule must pass before the result is sent.
 */
package app.dialog2;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.zennezo.R;
import com.zennezo.utils.MiscHelpers;

import app.forms.ErrorClearingWatcher;
import app.forms.FieldValidator;
import app.forms.UsernameFilter;
import app.forms.ValidationRule;
import app.validation.CharRule;
import app.validation.LengthValidator;

public class BabyNameDialog extends DialogBase {
    public static final String ARG_BABY_NAME;
    public MiscHelpers inputValidator;
    public EditText nameInput;
    public TextInputLayout nameLayout;

    /**
     * Null-safe reader for result or argument bundles. It returns null when the bundle or its key
     * is missing.
     */
    public static String getBabyName(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        return bundle.getString(ARG_BABY_NAME);
    }

    /**
     * The name is stored even when null; `onViewCreated` then finds it empty and leaves the field
     * blank.
     */
    public static BabyNameDialog newInstance(String str) {
        BabyNameDialog babyNameDialog = new BabyNameDialog();
        Bundle bundle = new Bundle(1);
        bundle.putString(ARG_BABY_NAME, str);
        babyNameDialog.setArguments(bundle);
        return babyNameDialog;
    }

    @Override // app.dialog2.DialogBase
    public final int getLayoutId() {
        return R.layout.dialog_edit_babyname;
    }

    @Override // app.dialog2.DialogBase
    public final int getType() {
        return 11;
    }

    @Override // app.dialog2.DialogBase
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Lets `DialogBase.onResume` make the window focusable and force the keyboard open.
        this.softInputAdjusted = true;
    }

    @Override // app.dialog2.DialogBase
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.nameLayout = (TextInputLayout) view.findViewById(R.id.name_layout);
        EditText editText = (EditText) view.findViewById(R.id.name_edittext);
        this.nameInput = editText;
        // The input filters are applied before any prefill. Text set with `setText` also passes
        // through the filters.
        editText.setFilters(UsernameFilter.filters);
        this.nameInput.addTextChangedListener(new ErrorClearingWatcher(this.nameLayout, false, true));
        this.nameInput.requestFocus();
        Bundle arguments = getArguments();
        String string = null;
        // Reads the argument only on first creation, so a restored field keeps what the user
        // typed.
        if (bundle == null && arguments != null) {
            string = arguments.getString(ARG_BABY_NAME);
        }
        // Placeholder names are not prefilled
        if (!TextUtils.isEmpty(string) && !string.equalsIgnoreCase("Baby-To-Be") && !string.equalsIgnoreCase("Baby")) {
            this.nameInput.setText(string);
            EditText input = this.nameInput;
            input.setSelection(input.length());
        }
        MiscHelpers validator = new MiscHelpers(getActivity(), 1);
        this.inputValidator = validator;
        // The pattern allows lowercase letters, digits, whitespace, underscore and hyphen, up to
        // 20 characters. For example, "mia_2" matches but "Mia!" does not.
        validator.addItem(new FieldValidator(this.nameLayout, false, true, new ValidationRule[]{new LengthValidator(0, 20, R.string.name_empty_error), new CharRule("^[a-z0-9\\s_-]{0,20}$", 2, R.string.name_correct_validation_message, null)}));
    }

    @Override // app.dialog2.DialogBase
    public final void onNegativeClick(View view) {
        this.inputValidator.refreshAll();
        if (this.inputValidator.validateViews(true)) {
            String babyName = this.nameInput.getText().toString().trim();
            ResultCallback resultCallback = this.listener;
            Bundle bundle = new Bundle(1);
            bundle.putString(ARG_BABY_NAME, babyName);
            // Uses the same type code as `getType`, so the host matches this result to the dialog.
            resultCallback.onResultReceived(11, bundle);
            dismiss();
        }
    }
    static {
        // Gives the key "app.dialog2.BabyNameDialog.babyname".
        String name = BabyNameDialog.class.getName();
        ARG_BABY_NAME = name.concat(".babyname");
    }
}
