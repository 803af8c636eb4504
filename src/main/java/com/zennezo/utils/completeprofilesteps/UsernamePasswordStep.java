package com.zennezo.utils.completeprofilesteps;

import androidx.annotation.NonNull;

import com.zennezo.WTEPreferences;
import com.zennezo.auth.AccountInfo;

/**
 * Done (1) once the account has a password;
 * not done (0) otherwise, or while the profile status is unknown.
 */
public final class UsernamePasswordStep extends Step {

    @Override
    public int getType() {
        return CompleteProfileStepsManager.TYPE_USERNAME_PASSWORD;
    }

    @Override
    public int getState(@NonNull AccountStepsProvider provider, @NonNull AccountInfo info) {
        return RegistrationStep.profileFlag(info, WTEPreferences.User.Profile.FLAG_HAS_PASSWORD) ? 1 : 0;
    }
}
