/*
 * Requires exactly six characters after trimming, so " 123456 " passes; which characters they are
 * is not checked.
 */
package com.zennezo.utils.validation.rules;

import com.qualalia.view.R;

public class VerificationCodeLengthRule extends LengthRule {

    public static final int CODE_LENGTH = 6;

    public VerificationCodeLengthRule() {
        super(CODE_LENGTH, CODE_LENGTH, true, R.string.reset_password_verify_code_error_length);
    }
}
