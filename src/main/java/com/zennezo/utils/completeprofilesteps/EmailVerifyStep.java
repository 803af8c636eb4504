package com.zennezo.utils.completeprofilesteps;

import androidx.annotation.NonNull;

import com.zennezo.WTEPreferences;
import com.zennezo.auth.AccountInfo;

/**
 * Done (1) once the account's e-mail is verified;
 * not done (0) otherwise, or while the profile status is unknown.
 */
public final class EmailVerifyStep extends Step {

    @Override
    public int getType() {
        return CompleteProfileStepsManager.TYPE_EMAIL_VERIFY;
    }

    @Override
    public int getState(@NonNull AccountStepsProvider provider, @NonNull AccountInfo info) {
        return RegistrationStep.profileFlag(info, WTEPreferences.User.Profile.FLAG_EMAIL_VERIFIED) ? 1 : 0;
    }
}
