package com.zennezo.ui.fragment.registrations;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.ui.fragment.AdditionInformationFragment;
import com.zennezo.utils.LocationUtils;
import com.qualalia.view.R;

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
     * The create-account legal text (the remote config's default, the same in every country).
     */
    @Override
    public String getCreateAccountPolicyText(@NonNull Context context) {
        return context.getString(R.string.legal_create_account_text);
    }
}
