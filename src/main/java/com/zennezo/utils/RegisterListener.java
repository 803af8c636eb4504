/*
 * Callbacks a registration host gives its screens: reading the mode, user data and location, plus
 * requests to log in, verify account creation, show login, handle an address, note a due-date
 * change or finish a fragment by tag.
 */
package com.zennezo.utils;

import android.location.Location;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.model.RegisterUserData;
import com.zennezo.ui.RegisterMode;

public interface RegisterListener {
    @Nullable RegisterMode getRegistrationMode();

    @NonNull
    RegisterUserData getUserData();

    @Nullable Location getLocation();

    void onRequestLogin(@Nullable String email, @Nullable String username);
    
    void onRequestVerifyCreateAccount(@Nullable RegisterUserData userData);

    void showLogin(@Nullable Bundle userData);

    void onAddress(@NonNull RegisterUserData userData);

    void onDueDateChanged();

    void onFragmentFinished(String tag);
}
