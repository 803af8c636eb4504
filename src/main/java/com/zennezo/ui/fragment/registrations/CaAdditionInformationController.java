/*
 * Configures the Canadian additional-info form. onViewCreated sets the in-app consents to the
 * Canada locale, hides the ZIP field, and turns the postal code field into a checked input: it is
 * shown, capped at 12 characters, given an error-reset watcher and registered with the fragment's
 * validator under the Canadian postal code rule. The field is prefilled from the registration's
 * user data. The policy text is read from the remote config provider, as in the default
 * controller, but through a different getter.
 */
package com.zennezo.ui.fragment.registrations;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputLayout;
import com.zennezo.abtest.RemoteConfigReader;
import com.zennezo.ui.fragment.AdditionInformationFragment;
import com.zennezo.utils.validation.ResetErrorTextInputLayoutWatcher;
import com.zennezo.utils.validation.Rule;
import com.zennezo.utils.validation.TextInputLayoutVerifiable;
import com.zennezo.utils.validation.rules.CanadaPostalCodeRegexRule;

import java.util.Locale;

/**
 * Canadian additional-info form: the postal code is asked for, as in the Canadian address form.
 */
public class CaAdditionInformationController extends DefaultAdditionInformationController {

    @Override
    public void onViewCreated(@NonNull AdditionInformationFragment fragment, @NonNull View view,
                              @Nullable Bundle savedInstanceState) {
        // Add additional in-app consents for corresponding language.
        fragment.getInAppConsentProvider().locale(Locale.CANADA);

        // Canada uses the postal code, so the ZIP field stays hidden and only one of the two
        // fields is shown.
        fragment.getZipCodeView().setVisibility(View.GONE);

        TextInputLayout postalCodeView = fragment.getPostalCodeView();
        postalCodeView.setVisibility(View.VISIBLE);
        // setFilters replaces any filters the field already has, so the 12-character length cap is
        // the only filter left on it.
        postalCodeView.getEditText().setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(12)
        });
        postalCodeView.getEditText().addTextChangedListener(
                new ResetErrorTextInputLayoutWatcher(postalCodeView, true, true));
        //noinspection unchecked
        fragment.getValidator(fragment.getContext())
                .add(new TextInputLayoutVerifiable(postalCodeView, true, true,
                new Rule[] {new CanadaPostalCodeRegexRule()}));
        // Prefilled only on first creation, so restored text stays.
        if (savedInstanceState == null) {
            postalCodeView.getEditText().setText(fragment.getRegisterListener().getUserData().getPostalCode());
        }
    }

    /** The Canadian create-account legal text. */
    @Override
    public String getCreateAccountPolicyText(@NonNull Context context) {
        // The provider is the same one the default controller uses; only the config getter
        // differs, and it supplies the Canadian text.
        return RemoteConfigReader.getProvider(context).getToolsConfig();
    }
}
