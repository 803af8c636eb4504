package com.zennezo.ui.view;

import androidx.annotation.Nullable;

/**
 * EmailDomainValidator passes true from validateEmail and false for quiet loads on focus loss or
 * restore.
 */
public interface EmailTipLoaderCallback extends EmailTipValidatorBaseCallback {

    /**
     * Receives email tip
     *
     * @param emailTip        The tip provided
     * @param validatingEmail If true indicates that the tip was loaded while validating the email
     */
    void onEmailTipLoaded(@Nullable String emailTip, boolean validatingEmail);

}
