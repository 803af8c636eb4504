/*
 * Configures the US additional-info form. onViewCreated sets the in-app consents to the US locale,
 * hides the postal code field, and turns the ZIP field into a checked input: it is shown, capped
 * at 5 characters, given an error-reset watcher and registered with the fragment's validator. The
 * validator checks it with a ZipCodeRule set to exactly 5 characters. The field is prefilled from
 * the registration's user data. The policy text is read from the remote config provider, as in the
 * default controller, but through a different getter.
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
import com.zennezo.utils.validation.rules.ZipCodeRule;
import com.qualalia.view.R;

import java.util.Locale;

/**
 * US additional-info form: the five-digit ZIP code is asked for, as in the US address form.
 */
public class UsAdditionInformationController extends DefaultAdditionInformationController {

    @Override
    public void onViewCreated(@NonNull AdditionInformationFragment fragment, @NonNull View view,
                              @Nullable Bundle savedInstanceState) {
        // Add additional in-app consents for corresponding language.
        fragment.getInAppConsentProvider().locale(Locale.US);

        // The US form uses the ZIP code, so the postal code field stays hidden and only one of the
        // two fields is shown.
        fragment.getPostalCodeView().setVisibility(View.GONE);

        TextInputLayout zipCodeView = fragment.getZipCodeView();
        zipCodeView.setVisibility(View.VISIBLE);
        // The 5-character cap matches the ZipCodeRule's bounds of 5 to 5 below. Typing can never
        // go past what validation accepts, so a short entry such as 4 digits is the only length
        // error left.
        zipCodeView.getEditText().setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(5)
        });
        zipCodeView.getEditText().addTextChangedListener(
                new ResetErrorTextInputLayoutWatcher(zipCodeView, true, true));
        //noinspection unchecked
        fragment.getValidator(fragment.getContext())
                .add(new TextInputLayoutVerifiable(zipCodeView, true, true,
                new Rule[] {new ZipCodeRule(5, 5, R.string.error_invalid_zip_code)}));
        // Prefilled only on first creation, so restored text stays.
        if (savedInstanceState == null) {
            zipCodeView.getEditText().setText(fragment.getRegisterListener().getUserData().getZipCode());
        }
    }

    /** The US create-account legal text. */
    @Override
    public String getCreateAccountPolicyText(@NonNull Context context) {
        // The provider is the same one the default controller uses; only the config getter
        // differs, and it supplies the US text.
        return RemoteConfigReader.getProvider(context).getFeedConfig();
    }
}
