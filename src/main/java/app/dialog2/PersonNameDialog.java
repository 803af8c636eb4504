/*
 * Dialog for editing the person's first or last name, chosen by the type stored in its arguments.
 * Type 21 means the first name; any other value, with a default of 15, means the last name. The
 * title, hint, validation messages and autofill hint follow that choice. On first creation the
 * field is prefilled from the stored account profile. A valid, trimmed name is returned under
 * `ARG_NAME` with the same type code.
 */
package app.dialog2;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.zennezo.R;
import com.zennezo.utils.MiscHelpers;

import app.account.AccountProfile;
import app.account.AccountUtil;
import app.forms.FieldValidator;
import app.forms.PersonNameFilter;
import app.forms.ValidationRule;
import app.forms.WeakTextWatcher;
import app.validation.CharRule;
import app.validation.LengthValidator;

public class PersonNameDialog extends DialogBase {
    public static final String ARG_FROM_TRACKER;
    public static final String ARG_TYPE;
    public EditText nameInput;
    public MiscHelpers inputValidator;
    public static final String ARG_NAME;
    /**
     * Read in `onCreate` and returned by `getType`, so results and cancellations carry the type
     * the dialog was opened with.
     */
    public int type;
    /**
     * `fromTracker` affects only which first-name title is shown.
     */
    public static PersonNameDialog newInstance(int type, boolean fromTracker) {
        PersonNameDialog fragment = new PersonNameDialog();
        Bundle args = new Bundle(2);
        args.putInt(ARG_TYPE, type);
        args.putBoolean(ARG_FROM_TRACKER, fromTracker);
        fragment.setArguments(args);
        return fragment;
    }
    @Override // app.dialog2.DialogBase
    public final int getLayoutId() {
        return R.layout.dialog_edit_person_name;
    }
    @Override // app.dialog2.DialogBase
    public final int getType() {
        return type;
    }
    @Override // app.dialog2.DialogBase
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing type falls back to 15, which takes the last-name branch.
        type = getArguments().getInt(ARG_TYPE, 15);
        softInputAdjusted = true;
    }
    @Override // app.dialog2.DialogBase
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        int nameErrorHintRes;
        super.onViewCreated(view, savedInstanceState);
        this.nameInput = view.findViewById(android.R.id.edit);
        nameInput.setFilters(PersonNameFilter.filters);
        // Unlike the other dialogs, the watcher here is attached to the `EditText` and not to the
        // layout.
        nameInput.addTextChangedListener(new WeakTextWatcher(nameInput));
        TextView titleText = view.findViewById(android.R.id.text1);
        inputValidator = new MiscHelpers(view.getContext(), 1);
        // `TextInputLayout` wraps its `EditText` in an inner frame, so the layout is the
        // grandparent. A layout that changes this nesting throws here.
        ViewParent nameParent = nameInput.getParent().getParent();
        if (!(nameParent instanceof TextInputLayout)) {
            throw new IllegalStateException("No TextInputLayout wrapper found");
        }
        TextInputLayout inputLayout = (TextInputLayout) nameParent;
        int returnedType = type;
        String autofillHint;
        // Type 21 edits the first name, any other type the last name
        if (returnedType == 21) {
            // The tracker flag only changes the title; the rules and the hint are the same.
            titleText.setText(getArguments().getBoolean(ARG_FROM_TRACKER, false) ? R.string.person_first_name_dialog_title2 : R.string.person_first_name_dialog_title1);
            nameErrorHintRes = R.string.person_first_name_hint;
            int first_name_error = R.string.first_name_error_message;
            int first_name_dialog_validation_message = R.string.first_name_dialog_validation_message;
            inputLayout.setHint(nameErrorHintRes);

            // Both branches register one field check: length bounds 2 and 50 plus a character
            // rule, each with its own branch message.
            inputValidator.addItem(new FieldValidator(nameInput, new ValidationRule[]{ new LengthValidator(2, 50, first_name_error, null, true),
                        new CharRule(first_name_dialog_validation_message, 3) }));
            autofillHint = "personGivenName";
        } else {
            titleText.setText(R.string.person_last_name_dialog_title);
            nameErrorHintRes = R.string.person_last_name_hint;
            int last_name_error = R.string.last_name_error_message;
            int last_name_dialog_validation_message = R.string.last_name_dialog_validation_message;
            inputLayout.setHint(nameErrorHintRes);
            inputValidator.addItem(new FieldValidator(nameInput, new ValidationRule[]{ new LengthValidator(2, 50, last_name_error, null, true),
                        new CharRule(last_name_dialog_validation_message, 3)}));
            autofillHint = "personFamilyName";
        }
        // The hint tells autofill services to offer the matching name part.
        nameInput.setAutofillHints(autofillHint);
        // Prefills only when the dialog is new, so restored user input is not replaced.
        if (savedInstanceState == null) {
            AccountProfile profile = AccountUtil.getProfile(view.getContext());
            String name;
            if (profile.hasAccount()) {
                // Reads "FirstName" for type 21 and "LastName" otherwise; without an account the
                // field stays empty.
                name = profile.getString(returnedType == 21 ? "FirstName" : "LastName", null);
            } else {
                name = null;
            }
            if (!TextUtils.isEmpty(name)) {
                nameInput.setText(name);
                nameInput.setSelection(nameInput.length());
            }
        }
    }
    @Override // app.dialog2.DialogBase
    public final void onNegativeClick(View view) {
        inputValidator.refreshAll();
        if (inputValidator.validateViews(true)) {
            // The trimmed text is sent, so surrounding spaces never reach the host.
            String inputed = nameInput.getText().toString().trim();
            Bundle bundle = new Bundle();
            bundle.putString(ARG_NAME, inputed);
            // The result is sent with the same type code, so the host knows which name changed.
            listener.onResultReceived(this.type, bundle);
            dismiss();
        }
    }
    static {
        // Keys are prefixed with the class name, for example "app.dialog2.PersonNameDialog.NAME".
        String name = PersonNameDialog.class.getName();
        ARG_TYPE = name.concat(".TYPE");
        ARG_NAME = name.concat(".NAME");
        ARG_FROM_TRACKER = name.concat(".FROM_TRACKER");
    }
}
