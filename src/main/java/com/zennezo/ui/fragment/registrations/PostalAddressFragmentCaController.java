/*
 * Sets up the postal address registration screen for Canada: consents use the Canadian locale, the
 * zip code field is hidden, and the postal code and province fields are made visible. Postal code,
 * city and province each get a rule set added to the fragment's validator as a
 * TextInputLayoutVerifiable. The postal code is pre-filled from the stored user data only on first
 * creation. The state field is relabelled as a province and its editor action gets a
 * HideInputEditorActionListener.
 */
package com.zennezo.ui.fragment.registrations;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputLayout;
import com.zennezo.ui.fragment.PostalAddressFragment;
import com.zennezo.utils.HideInputEditorActionListener;
import com.zennezo.utils.validation.ResetErrorTextInputLayoutWatcher;
import com.zennezo.utils.validation.Rule;
import com.zennezo.utils.validation.TextInputLayoutVerifiable;
import com.zennezo.utils.validation.rules.CanadaPostalCodeRegexRule;
import com.zennezo.utils.validation.rules.LengthRule;
import com.qualalia.view.R;

import java.util.Locale;

public class PostalAddressFragmentCaController extends PostalAddressFragmentDefaultController {

    @Override
    public void onViewCreated(@NonNull PostalAddressFragment fragment, @NonNull View view,
                              @Nullable Bundle savedInstanceState) {
        // Add additional in-app consents for corresponding language.
        fragment.getInAppConsentProvider().locale(Locale.CANADA);

        // super.onViewCreated is not called, so this method alone decides which fields show; here
        // the postal code field stands in for the US zip code.
        fragment.getZipCodeView().setVisibility(View.GONE);

        fragment.getStateView().setVisibility(View.GONE);

        TextInputLayout postalCodeView = fragment.getPostalCodeView();
        postalCodeView.setVisibility(View.VISIBLE);
        // Caps raw input at 12 characters; CanadaPostalCodeRegexRule then decides whether the
        // content is valid.
        postalCodeView.getEditText().setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(12)
        });

        {
            //noinspection unchecked
            fragment.getValidator(fragment.getContext())
                    .add(new TextInputLayoutVerifiable(postalCodeView, true, true,
                    new Rule[] {new CanadaPostalCodeRegexRule()}));

            // Pre-fill only on first creation, so a recreated screen keeps what the user typed
            // instead of the stored value.
            if (savedInstanceState == null) {
                postalCodeView.getEditText().setText(fragment.getRegistrationListener()
                        .getUserData().getPostalCode());
            }
        }

        // City length must fall within MIN_CITY_LENGTH and MAX_CITY_LENGTH, 2 and 50 in the base
        // class, and a failure shows error_invalid_city.
        TextInputLayout cityView = fragment.getCityView();
        cityView.getEditText().addTextChangedListener(
                new ResetErrorTextInputLayoutWatcher(fragment.getCityView(),
                        true, true));
        {
            //noinspection unchecked
            fragment.getValidator(fragment.getContext())
                    .add(new TextInputLayoutVerifiable(cityView, true, true,
                    new Rule[] {new LengthRule(MIN_CITY_LENGTH, MAX_CITY_LENGTH,
                    R.string.error_invalid_city)}));
        }

        TextInputLayout stateView = fragment.getStateView();
        stateView.setVisibility(View.VISIBLE);
        // The same state field is relabelled for Canada, and its rule below shows
        // error_invalid_province rather than the US state message.
        stateView.setHint(fragment.getString(R.string.prompt_province));
        stateView.getEditText().addTextChangedListener(
                new ResetErrorTextInputLayoutWatcher(fragment.getStateView(),
                        true, true));
        stateView.getEditText().setOnEditorActionListener(new HideInputEditorActionListener());
        {
            //noinspection unchecked
            fragment.getValidator(fragment.getContext())
                    .add(new TextInputLayoutVerifiable(stateView, true, true,
                    new Rule[] {new LengthRule(MIN_STATE_LENGTH, MAX_STATE_LENGTH,
                    R.string.error_invalid_province)}));
        }
    }
}
