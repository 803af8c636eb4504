/*
 * Shows a fixed helper text under a text layout. Once the input is long enough, it checks the text
 * against length and character rules and switches the helper appearance to a second style only
 * when they pass. Every edit first puts back the neutral styles, so a passing style never outlives
 * the text that earned it.
 */
package app.forms;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;

import com.zennezo.ui.TextInputLayoutWithCustomErrorText;
import com.zennezo.utils.MiscHelpers;

import app.ui.widgets.NoOpTextWatcher;
import app.validation.CharRule;
import app.validation.LengthValidator;

public final class HelperTextWatcher extends NoOpTextWatcher {

    public final int mode;
    public final TextInputLayoutWithCustomErrorText layout;
    public final String helperText;

    public CompositeErrorPresenter popup;

    public MiscHelpers validator;

    public HelperTextWatcher(TextInputLayoutWithCustomErrorText layout, int hintStringRes, int mode) {
        this.mode = mode;
        this.layout = layout;
        helperText = layout.getResources().getString(hintStringRes);
        layout.setHelperText(helperText);
        layout.setHelperTextTextAppearance(2132084206);
        layout.setHintTextAppearance(2132084203);
        layout.refreshDrawableState();
    }

    @Override
    public void afterTextChanged(Editable s) {
        int kind = mode;
        String token = s.toString();
        TextInputLayoutWithCustomErrorText layout = this.layout;
        layout.setHelperText(helperText);
        layout.setHelperTextTextAppearance(2132084206);
        layout.setHintTextAppearance(2132084203);
        layout.refreshDrawableState();
        // Below the minimum length, for example "ab" in any mode other than 0, validation is
        // skipped and the neutral styles stay.
        if (!TextUtils.isEmpty(token) && token.length() >= (kind == 0 ? 8 : 3)) {
            Context context = layout.getContext();
            // The rules and validator are made on the first edit that is long enough and are then
            // reused; mode 0 needs 8 to 999 characters with CharRule(0, 4), other modes 3 to 25
            // with CharRule(0, 5).
            if (validator == null) {
                ValidationRule[] rules;
                switch (kind) {
                    case 0: {
                        rules = new ValidationRule[]{
                                new LengthValidator(8, 999, 0),
                                new CharRule(0, 4),
                        };
                        break;
                    }
                    default:
                        rules = new ValidationRule[]{
                                new LengthValidator(3, 25, 0),
                                new CharRule(0, 5)
                        };
                }
                popup = new CompositeErrorPresenter(rules);
                validator = new MiscHelpers(context, 1);
                validator.addItem(popup);
            }
            // Hands the text to the rules through the presenter's value.
            popup.source = token;
            // A failing check leaves the neutral styles applied at the top of the method.
            if (validator.validateViews(false)) {
                layout.setHelperTextTextAppearance(2132084205);
                layout.setHintTextAppearance(2132084203);
                layout.refreshDrawableState();
            }
            return;
        }
        layout.setHelperTextTextAppearance(2132084206);
        layout.setHintTextAppearance(2132084203);
        layout.refreshDrawableState();
    }
}
