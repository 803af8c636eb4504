package com.zennezo.utils.validation.rules;

/**
 * A password without whitespace: the account service keeps passwords as typed, and spaces are
 * the one thing its sign-in forms can't tell apart from a mistype. Length is LengthRule's job
 * (8 to 30 where it is used). An error resource of -1 means the caller shows its own text.
 */
public class PasswordRegexRule extends RegexRule {

    public static final String PATTERN = "^\\S+$";

    public PasswordRegexRule(int errorTextRes) {
        super(PATTERN, 0, errorTextRes);
    }
}
