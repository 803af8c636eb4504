/*
 * Integer constants that name user-account error cases: alias and email conflicts, password reset,
 * verification, login and token exchange failures. The values are not in declaration order but
 * each is distinct. The two deprecated codes keep their numbers, so a new code must not reuse any
 * existing value, including 16 and 17.
 */
package com.zennezo.net.commands;

public final class UserErrors {

    public static final int ALIAS_ALREADY_IN_USE = 2;
    public static final int EMAIL_ALREADY_IN_USE = 1;
    public static final int RESET_PASSWORD_NOT_SUBMITTED = 10;
    public static final int RESET_PASSWORD_TOKEN_INVALID = 11;
    public static final int RESET_PASSWORD_USERNAME_WITH_PASSWORD_REQUIRED = 20;
    public static final int INVALID_EMAIL = 19;
    public static final int VERIFICATION_EXPIRED_CODE = 7;
    public static final int VERIFICATION_INVALID_TYPE = 5;
    public static final int VERIFICATION_NO_CODE = 8;
    public static final int VERIFICATION_NOT_SUBMITTED = 4;
    public static final int VERIFICATION_TOKEN_INVALID = 3;
    public static final int VERIFICATION_WRONG_CODE = 6;
    public static final int INCORRECT_PASSWORD = 12;
    public static final int EMPTY_PASSWORD = 13;
    public static final int USER_NOT_FOUND = 9;
    public static final int EMPTY_EMAIL = 14;
    public static final int USER_SKIPPED = 15;
    public static final int TOKEN_EXCHANGE_FORBIDDEN = 21;

    @Deprecated
    public static final int INVALID_CHARACTERS = 16;
    @Deprecated
    public static final int INVALID_LENGTH = 17;
    public static final int INVALID_ALIAS = 18;
}
