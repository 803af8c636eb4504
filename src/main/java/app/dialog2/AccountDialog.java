/*
 * Edit dialog for the account's username, with a length rule and a character rule that are checked
 * before saving. If the entered name differs from the one passed in, the dialog restarts loader 0
 * with the new arguments; `loaderCallbacks` then handles that work. If the name is unchanged, the
 * dialog reports result type 10 straight to the host and closes.
 */
package app.dialog2;

import android.accounts.Account;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.loader.app.LoaderManager;

import com.google.android.material.textfield.TextInputLayout;
import com.zennezo.R;
import com.zennezo.utils.MiscHelpers;

import app.consent.util.IntentActions;
import app.forms.EmailInputFilters;
import app.forms.ErrorClearingWatcher;
import app.forms.FieldValidator;
import app.forms.ValidationRule;
import app.helpers.AppHelpers;
import app.validation.CharRule;
import app.validation.LengthValidator;

public class AccountDialog extends DialogBase {
    /**
     * Keys are built from the class name in the static block, so `ARG_ACCOUNT` is
     * "app.dialog2.AccountDialog.ACCOUNT". They are final but assigned there, so they are set
     * before any instance exists.
     */
    public static final String ARG_ACCOUNT;
    public static final String ARG_USERNAME;
    public View progressView;
    public final androidx.webkit.internal.i_2 loaderCallbacks;
    public Button saveButton;
    public MiscHelpers inputValidator;
    public TextInputLayout inputLayout;
    public EditText nameInput;

    /**
     * Builds both the dialog's arguments and the loader's arguments. The account and username are
     * always stored. The tag and service are added only when they are non-empty, so a null or ""
     * value leaves its key absent and later `getString` returns null.
     */
    public static Bundle buildArguments(Account account, String str, String str2, String str3) {
        Bundle bundle = new Bundle(4);
        bundle.putParcelable(ARG_ACCOUNT, account);
        bundle.putString(ARG_USERNAME, str);
        if (!TextUtils.isEmpty(str2)) {
            bundle.putString(IntentActions.EXTRA_TAG, str2);
        }
        if (!TextUtils.isEmpty(str3)) {
            bundle.putString(IntentActions.EXTRA_SERVICE, str3);
        }
        return bundle;
    }

    @Override // app.dialog2.DialogBase
    public final int getLayoutId() {
        return R.layout.dialog_edit_account;
    }

    @Override // app.dialog2.DialogBase
    public final int getType() {
        return 10;
    }

    public AccountDialog() {
        // The same callbacks object is passed to both `initLoader` and `restartLoader`, so a
        // reattached loader and a restarted one report to one place.
        this.loaderCallbacks = new androidx.webkit.internal.i_2(this, 25);
    }

    @Override // app.dialog2.DialogBase
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Makes `DialogBase.onResume` clear the non-focusable flags and show the keyboard for the
        // name field.
        this.softInputAdjusted = true;
    }

    @Override // app.dialog2.DialogBase
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // The base class wires the negative button to `onNegativeClick`, which is the save action
        // here; this field only keeps a second reference to it.
        this.saveButton = this.negativeButton;
        this.progressView = view.findViewById(R.id.progressbar);
        this.inputLayout = (TextInputLayout) view.findViewById(R.id.name_layout);
        EditText editText = (EditText) view.findViewById(R.id.name_edittext);
        this.nameInput = editText;
        editText.setFilters(EmailInputFilters.filters);
        this.nameInput.addTextChangedListener(new ErrorClearingWatcher(this.inputLayout, false, true));
        Bundle arguments = getArguments();
        // Prefills only on first creation. After a restore the `EditText` brings back its own
        // text, and prefilling again would overwrite the user's edits.
        if (bundle == null && arguments != null) {
            String string = arguments.getString(ARG_USERNAME);
            if (!TextUtils.isEmpty(string)) {
                this.nameInput.setText(string);
                EditText input = this.nameInput;
                // Puts the cursor after the prefilled name.
                input.setSelection(input.length());
            }
        }
        MiscHelpers validator = new MiscHelpers(getActivity(), 1);
        this.inputValidator = validator;
        // Registers one field check that pairs a length rule (3, 25) with a character rule;
        // `validateViews` later runs them on the name layout.
        validator.addItem(new FieldValidator(this.inputLayout, false, true, new ValidationRule[]{new LengthValidator(3, 25, R.string.username_empty_error), new CharRule(R.string.username_correct_validation_message, 5)}));
        // Reattach to a username update that is still running
        LoaderManager loaderManager = LoaderManager.getInstance(this);
        // `initLoader` is called only when loader 0 already exists. This avoids starting a new
        // update just because the view was rebuilt.
        if (loaderManager.getLoader(0) != null) {
            loaderManager.initLoader(0, getArguments(), this.loaderCallbacks);
        }
    }

    @Override // app.dialog2.DialogBase
    public final void onNegativeClick(View view) {
        this.inputValidator.refreshAll();
        // `refreshAll` runs first so the check uses the field's current text.
        if (this.inputValidator.validateViews(true)) {
            String userName = this.nameInput.getText().toString().trim();
            Bundle arguments = getArguments();
            String initUserName = arguments.getString(ARG_USERNAME);
            String tag = arguments.getString(IntentActions.EXTRA_TAG);
            String service = arguments.getString(IntentActions.EXTRA_SERVICE);
            Account account = AppHelpers.getParcelableCompat(arguments, ARG_ACCOUNT, Account.class);
            // The trimmed input is compared with the original, so "bob " against "bob" counts as
            // unchanged and skips the loader.
            if (!userName.equals(initUserName)) {
                LoaderManager.getInstance(this).restartLoader(0, buildArguments(account, userName, tag, service), this.loaderCallbacks);
            } else {
                // Tag and service are passed as null here, so this result bundle holds only the
                // account and username.
                this.listener.onResultReceived(10, buildArguments(account, userName, null, null));
                dismiss();
            }
        }
    }
    static {
        String name = AccountDialog.class.getName();
        ARG_USERNAME = name.concat(".USERNAME");
        ARG_ACCOUNT = name.concat(".ACCOUNT");
    }
}
