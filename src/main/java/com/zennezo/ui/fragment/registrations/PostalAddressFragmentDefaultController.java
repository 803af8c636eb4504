package com.zennezo.ui.fragment.registrations;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.abtest.RemoteConfigReader;
import com.zennezo.ui.fragment.PostalAddressFragment;
import com.zennezo.utils.HideInputEditorActionListener;
import com.zennezo.utils.LocationUtils;

public class PostalAddressFragmentDefaultController implements RegistrationScreenController<PostalAddressFragment> {
    protected static final int MIN_CITY_LENGTH = 2;
    protected static final int MAX_CITY_LENGTH = 50;

    protected static final int MIN_STATE_LENGTH = 2;
    protected static final int MAX_STATE_LENGTH = 50;

    @Override
    public void onViewCreated(@NonNull PostalAddressFragment fragment,
                              @NonNull View view, @Nullable Bundle savedInstanceState) {
        // Add additional in-app consents for corresponding language.
        fragment.getInAppConsentProvider()
                .locale(LocationUtils.getPrimaryLocale(view.getContext()));

        fragment.getZipCodeView().setVisibility(View.GONE);

        fragment.getPostalCodeView().setVisibility(View.GONE);

        fragment.getCityView().setVisibility(View.GONE);

        fragment.getStateView().setVisibility(View.GONE);

        fragment.getAddress2().getEditText().setOnEditorActionListener(new HideInputEditorActionListener());
    }

    @Override
    public String getCreateAccountPolicyText(@NonNull Context context) {
        // Read from the remote config provider for the given context on every call; the US and
        // Canada controllers inherit this.
        return RemoteConfigReader.getProvider(context).getOnboardingConfig();
    }
}
