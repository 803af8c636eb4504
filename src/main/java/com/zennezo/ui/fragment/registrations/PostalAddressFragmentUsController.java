/*
 * Sets up the postal address registration screen for the United States: consents use Locale.US and
 * the postal code field is hidden. The zip code, city and state fields each get validation rules
 * on the fragment's validator, and the zip code is pre-filled from the stored user data only on
 * first creation. The state field is made visible and its editor action gets a
 * HideInputEditorActionListener. This replaces the base setup rather than extending it, and reuses
 * only the inherited length limits and policy text.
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
import com.zennezo.utils.validation.rules.LengthRule;
import com.zennezo.utils.validation.rules.ZipCodeRule;
import com.qualalia.view.R;

import java.util.Locale;

public class PostalAddressFragmentUsController extends PostalAddressFragmentDefaultController {

    @Override
    public void onViewCreated(@NonNull PostalAddressFragment fragment, @NonNull View view,
                              @Nullable Bundle savedInstanceState) {
        // Add additional in-app consents for corresponding language.
        fragment.getInAppConsentProvider().locale(Locale.US);

        fragment.getPostalCodeView().setVisibility(View.GONE);

        TextInputLayout zipCodeView = fragment.getZipCodeView();
        zipCodeView.setVisibility(View.VISIBLE);
        // The filter drops input past five characters, so a sixth digit typed is discarded;
        // ZipCodeRule is given 5 for both of its numeric arguments.
        zipCodeView.getEditText().setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(5)
        });
        zipCodeView.getEditText().addTextChangedListener(
                new ResetErrorTextInputLayoutWatcher(zipCodeView,
                        true, true));
        {
            //noinspection unchecked
            fragment.getValidator(fragment.getContext())
                    .add(new TextInputLayoutVerifiable(zipCodeView, true, true,
                    new Rule[] {new ZipCodeRule(5, 5, R.string.error_invalid_zip_code)}));

            // Only on first creation, so a recreated screen keeps the user's edits instead of the
            // stored zip code.
            if (savedInstanceState == null) {
                zipCodeView.getEditText().setText(fragment.getRegistrationListener()
                        .getUserData().getZipCode());
            }
        }

        {
            // City visibility is not set here, so the field keeps whatever visibility it already
            // has, unlike the state field below.
            TextInputLayout cityView = fragment.getCityView();
            cityView.getEditText().addTextChangedListener(
                    new ResetErrorTextInputLayoutWatcher(fragment.getCityView(),
                            true, true));
            //noinspection unchecked
            fragment.getValidator(fragment.getContext())
                    .add(new TextInputLayoutVerifiable(cityView, true, true,
                    new Rule[] {new LengthRule(PostalAddressFragmentDefaultController.MIN_CITY_LENGTH,
                    PostalAddressFragmentDefaultController.MAX_CITY_LENGTH,
                    R.string.error_invalid_city)}));
        }

        {
            // The state rule shows error_invalid_state, while Canada shows the province message
            // for this same field.
            TextInputLayout stateView = fragment.getStateView();
            stateView.setVisibility(View.VISIBLE);
            stateView.getEditText().addTextChangedListener(
                    new ResetErrorTextInputLayoutWatcher(fragment.getStateView(),
                            true, true));
            stateView.getEditText().setOnEditorActionListener(new HideInputEditorActionListener());
            //noinspection unchecked
            fragment.getValidator(fragment.getContext())
                    .add(new TextInputLayoutVerifiable(stateView, true, true,
                    new Rule[] {new LengthRule(PostalAddressFragmentDefaultController.MIN_STATE_LENGTH,
                    PostalAddressFragmentDefaultController.MAX_STATE_LENGTH,
                    R.string.error_invalid_state)}));
        }
    }

}
