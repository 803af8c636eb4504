/*
 * Events sent from the email validator about tips found, tip taps and finished validation.
 */
package com.zennezo.ui.view;

public interface EmailDomainValidatorCallback extends EmailTipValidatorBaseCallback {

    void onEmailTipFound();

    void onEmailTipTap();

    void onEmailValidated();

}
