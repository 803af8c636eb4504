package com.zennezo.utils.validation.rules;

import com.zennezo.utils.validation.VerifiableField;

import java.util.regex.Pattern;

public class NameRule extends RegexRule {

    public static final int MIN_NAME_LENGTH = 2;
    public static final int MAX_NAME_LENGTH = 50;

    private static final String pattern = "(?s).*[()!@#$%^&*;:'\\\"?><\\\\|\\]\\[{}].*";

    public NameRule(int errorTextRes) {
        super(pattern, Pattern.CASE_INSENSITIVE, errorTextRes);
    }

    @Override
    public boolean apply(VerifiableField targetField) {
        // Inverts RegexRule: passes when the input contains none of the punctuation characters.
        // Empty input accepted by RegexRule is rejected here.
        return !super.apply(targetField);
    }
}
