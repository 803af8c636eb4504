package com.zennezo.ui.fragment.registrations;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.abtest.RemoteConfigReader;
import com.zennezo.ui.fragment.AdditionInformationFragment;
import com.zennezo.utils.LocationUtils;

/**
 * Additional-info form for countries without a specific controller: in-app consents for the
 * device's language, and neither the ZIP nor the postal code field.
 */
public class DefaultAdditionInformationController
        implements RegistrationScreenController<AdditionInformationFragment> {

    @Override
    public void onViewCreated(@NonNull AdditionInformationFragment fragment, @NonNull View view,
                              @Nullable Bundle savedInstanceState) {
        // Add additional in-app consents for corresponding language.
        fragment.getInAppConsentProvider().locale(LocationUtils.getPrimaryLocale(view.getContext()));

        fragment.getZipCodeView().setVisibility(View.GONE);
        fragment.getPostalCodeView().setVisibility(View.GONE);
    }

    /**
     * The international create-account legal text, as the address form's.
     */
    @Override
    public String getCreateAccountPolicyText(@NonNull Context context) {
        return RemoteConfigReader.getProvider(context).getOnboardingConfig();
    }
}
