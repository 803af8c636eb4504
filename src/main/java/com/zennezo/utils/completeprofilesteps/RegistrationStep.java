package com.zennezo.utils.completeprofilesteps;

import androidx.annotation.NonNull;

import com.zennezo.WTEPreferences;
import com.zennezo.auth.AccountInfo;

/**
 * Done (1) once the account has a profile on the server;
 * not done (0) otherwise, or while the profile status is unknown.
 */
public final class RegistrationStep extends Step {

    @Override
    public int getType() {
        return CompleteProfileStepsManager.TYPE_REGISTRATION;
    }

    @Override
    public int getState(@NonNull AccountStepsProvider provider, @NonNull AccountInfo info) {
        return profileFlag(info, WTEPreferences.User.Profile.FLAG_EXISTS) ? 1 : 0;
    }

    /** Whether the known profile status has the flag; STATE_UNKNOWN (-1) has none. */
    public static boolean profileFlag(@NonNull AccountInfo info, int flag) {
        int flags = info.getUserProfileStatus();
        return flags != WTEPreferences.User.Profile.STATE_UNKNOWN && (flags & flag) != 0;
    }
}
