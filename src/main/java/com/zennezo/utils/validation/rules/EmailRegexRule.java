package com.zennezo.utils.validation.rules;

import android.text.TextUtils;
import android.util.Patterns;

import com.zennezo.utils.validation.VerifiableField;
import com.qualalia.view.R;

/**
 * An e-mail address in the platform's e-mail pattern (Patterns.EMAIL_ADDRESS). The value is
 * trimmed first, so surrounding spaces typed after an address don't fail it; an empty value
 * fails.
 */
public class EmailRegexRule extends RegexRule {

    public EmailRegexRule() {
        this(R.string.error_invalid_email);
    }

    public EmailRegexRule(int errorTextRes) {
        super(Patterns.EMAIL_ADDRESS.pattern(), 0, errorTextRes);
    }

    @Override
    public boolean apply(VerifiableField targetField) {
        Object value = targetField.getFieldValue();
        String email = value == null ? "" : value.toString().trim();
        return !TextUtils.isEmpty(email) && pattern.matcher(email).matches();
    }
}
