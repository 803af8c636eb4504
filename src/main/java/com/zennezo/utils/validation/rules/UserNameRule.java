/*
 * Accepts 3 to 25 letters, digits, underscores or hyphens, case-insensitively; spaces fail, and so
 * does empty input unless isEmptyAcceptable allows it.
 */
package com.zennezo.utils.validation.rules;

import java.util.regex.Pattern;

public class UserNameRule extends RegexRule {

    public static final int MIN_USER_NAME = 3;
    public static final int MAX_USER_NAME = 25;

    public UserNameRule(int errorTextRes) {
        super("^[a-z0-9_-]{" + MIN_USER_NAME + "," + MAX_USER_NAME + "}$", Pattern.CASE_INSENSITIVE, errorTextRes);
    }
}
