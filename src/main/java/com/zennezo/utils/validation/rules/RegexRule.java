/*
 * Compiles the pattern once with the given flags; empty input passes early only if
 * isEmptyAcceptable allows it.
 */
package com.zennezo.utils.validation.rules;

import android.text.TextUtils;

import com.zennezo.utils.validation.Rule;
import com.zennezo.utils.validation.VerifiableField;

import java.util.regex.Pattern;

public class RegexRule extends Rule {

    public final Pattern pattern;

    public RegexRule(String pattern, int patternFlags, int errorTextRes) {
        super(errorTextRes);
        this.pattern = Pattern.compile(pattern, patternFlags);
    }

    @Override
    public boolean apply(VerifiableField targetField) {
        String targetInput = targetField.getFieldValue().toString();
        // matches() needs the whole input to fit, unlike find(), so extra leading or trailing text
        // fails.
        return (TextUtils.isEmpty(targetInput) && isEmptyAcceptable()) || pattern.matcher(targetInput).matches();
    }
}
