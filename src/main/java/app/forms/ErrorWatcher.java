/*
 * Keeps a fixed hint shown in a text layout's error slot and restyles it as the user types. Each
 * edit rechecks the text against length and character rules, then switches the error and hint
 * appearances between a passing pair and a failing pair. The constructor runs the same check on
 * the current text before registering for the layout's error callback, so the styling is right
 * from the start.
 */
package app.forms;

import android.content.Context;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.zennezo.ui.ScreenCallbacks;
import com.zennezo.ui.TextInputLayoutWithCustomErrorText;
import com.zennezo.utils.MiscHelpers;

import app.validation.CharRule;
import app.validation.LengthValidator;

/**
 * Input field error state watcher.
 */
final public class ErrorWatcher implements TextWatcher, ScreenCallbacks {
    /**
     * 0 selects the 8 to 999 length rule with CharRule(0, 4); any other value selects 3 to 25 with
     * CharRule(0, 5).
     */
    public final int mode;
    public final TextInputLayoutWithCustomErrorText layout;
    public final String hint;
    public CompositeErrorPresenter popup;
    public MiscHelpers validator;

    public ErrorWatcher(TextInputLayoutWithCustomErrorText layout, int hintStringRes, int mode) {
        this.mode = mode;
        Resources resources = layout.getResources();
        hint = resources.getString(hintStringRes);
        this.layout = layout;
        updateError();
        String token = layout.getEditText().getText().toString();
        validate(token);
        layout.setOnErrorListener(this);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        updateError();
        String token = s.toString();
        validate(token);
    }

    public final void validate(String token) {
        boolean isValid;

        TextInputLayoutWithCustomErrorText layout = this.layout;
        switch (mode) {
            case 0:
                Context context = layout.getContext();
                // Built once on the first check and reused; only the text in popup.source changes
                // between calls.
                if (validator == null) {
                    popup = new CompositeErrorPresenter(new ValidationRule[]{
                            new LengthValidator(8, 999, 0),
                            new CharRule(0, 4)
                    });
                    validator = new MiscHelpers(context, 1);
                    validator.addItem(popup);
                }
                // The presenter, built without a view, reports this string to the rules as its
                // value.
                popup.source = token;
                isValid = validator.validateViews(false);
                break;
            default:
                Context context2 = layout.getContext();
                if (validator == null) {
                    popup = new CompositeErrorPresenter(new ValidationRule[]{
                            new LengthValidator(3, 25, 0),
                            new CharRule(0, 5)
                    });
                    validator = new MiscHelpers(context2, 1);
                    validator.addItem(popup);
                }
                popup.source = token;
                isValid = validator.validateViews(false);
                break;
        }
        int style;
        int defStyle;
        // Both styles change together; a passing check picks the first pair and a failing one the
        // second.
        if (isValid) {
            style = 2132084312;
            defStyle = 2132084203;
        } else {
            style = 2132084311;
            defStyle = 2132084200;
        }
        layout.setErrorTextAppearance(style);
        layout.setHintTextAppearance(defStyle);
        layout.refreshDrawableState();
    }

    public final void updateError() {
        TextInputLayoutWithCustomErrorText layout = this.layout;
        // The error is compared first, so an unchanged error is not set again on every keystroke.
        if (!TextUtils.equals(layout.getError(), hint)) {
            layout.setError(hint);
        }
    }
}
