/*
 * Per-country behaviour for a registration fragment: onViewCreated configures the fragment's views
 * once they exist, and getCreateAccountPolicyText supplies the policy text shown for account
 * creation.
 */
package com.zennezo.ui.fragment.registrations;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public interface RegistrationScreenController<T extends Fragment> {

    void onViewCreated(@NonNull T fragment, @NonNull View view,
                       @Nullable Bundle savedInstanceState);

    String getCreateAccountPolicyText(@NonNull Context context);
}
