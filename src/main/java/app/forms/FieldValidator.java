/*
 * Shows the results of the InputErrorDisplay rules on a text input. getValue hands the rules the
 * EditText's text. showError and clearError send the result either to the TextInputLayout or, when
 * none was given, to the EditText's own error. Two flags change how the layout reacts.
 * manageErrorState switches the layout's error area on and off together with the error.
 * applyHintStyle swaps the hint between an error and a normal text appearance, and clearError
 * undoes what showError set.
 */
package app.forms;

import android.view.View;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.qualalia.view.R;

/**
 * A text input checked by rules. The value is the EditText's text; errors show on the
 * TextInputLayout around it, or on the EditText itself when there is no layout.
 */
public class FieldValidator extends InputErrorDisplay {
    public final TextInputLayout layout;
    public final EditText editText;
    /**
     * When true, the layout's error area is enabled only while an error shows.
     */
    public final boolean manageErrorState;
    public final boolean applyHintStyle;

    public FieldValidator(TextInputLayout layout, boolean manageErrorState, ValidationRule... rules) {
        this(layout, manageErrorState, false, rules);
    }

    public FieldValidator(TextInputLayout layout, boolean manageErrorState, boolean applyHintStyle,
                          ValidationRule... rules) {
        super(rules);
        this.layout = layout;
        // The EditText is taken from the layout once, here, so the layout must already contain its
        // EditText when the validator is built.
        this.editText = layout.getEditText();
        this.manageErrorState = manageErrorState;
        this.applyHintStyle = applyHintStyle;
    }

    public FieldValidator(EditText editText, ValidationRule... rules) {
        super(rules);
        this.layout = null;
        this.editText = editText;
        this.manageErrorState = false;
        this.applyHintStyle = false;
    }

    @Override
    public Object getValue() {
        // Returns the live Editable rather than a String copy, so a rule sees the text as it is
        // when the rule runs.
        return editText.getText();
    }

    @Override
    public View getView() {
        return editText;
    }

    @Override
    public void showErrorRes(int errorRes) {
        // The resource id is resolved through the EditText's resources, and the error is then
        // shown the same way as a text error.
        showError(editText.getResources().getText(errorRes));
    }

    @Override
    public void showError(CharSequence error) {
        if (layout == null) {
            editText.setError(error);
            return;
        }
        // The error area is enabled before the message is set; clearError disables it again, so
        // the area takes space only while an error shows.
        if (manageErrorState) {
            layout.setErrorEnabled(true);
        }
        layout.setError(error);
        if (applyHintStyle) {
            layout.setHintTextAppearance(R.style.WTETextAppearance5_Hint_EditText_Error);
        }
    }

    @Override
    public void clearError() {
        if (layout == null) {
            editText.setError(null);
            return;
        }
        // The message is removed before the error area is disabled, which reverses the order used
        // in showError.
        layout.setError(null);
        if (manageErrorState) {
            layout.setErrorEnabled(false);
        }
        if (applyHintStyle) {
            // This puts back the normal hint appearance in place of the error appearance that
            // showError applied.
            layout.setHintTextAppearance(R.style.WTETextAppearance5_Hint_EditText_Normal);
        }
    }
}
