package com.zennezo.utils.completeprofilesteps;

import androidx.annotation.NonNull;

import com.zennezo.auth.AccountInfo;

/**
 * Done (1) once the user's birthday is set (Long.MIN_VALUE and the value above it mean unset).
 */
public final class UserBirthdayStep extends Step {

    @Override
    public int getType() {
        return CompleteProfileStepsManager.TYPE_USER_BIRTHDAY;
    }

    @Override
    public int getState(@NonNull AccountStepsProvider provider, @NonNull AccountInfo info) {
        long birthday = info.getBirthDay();
        return birthday == Long.MIN_VALUE || birthday == Long.MIN_VALUE + 1 ? 0 : 1;
    }
}
