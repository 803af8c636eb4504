/*
 * Sets up the address capture form for Canada. setupViews hides the district and region inputs. It
 * shows the postal input with a 12-character cap and the state input, and registers validators on
 * the postal, city and state fields with the fragment's form validator. bindFormFields copies the
 * provider's city, subtitle and headline into the city, state and postal fields after the
 * superclass binding. onViewCreated only forwards to setupViews, so every listener and validator
 * is attached once for each view creation.
 */
package app.address;

import app.forms.ErrorClearingWatcher;
import app.forms.FieldValidator;
import app.forms.ValidationRule;

import app.ad.webbridge.AppHelper;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.zennezo.R;
import com.zennezo.ui.fragment.PostalAddressCaptureFragment;
import com.zennezo.utils.HideKeyboardOnEditorAction;

import java.util.Locale;

import app.consent4.InAppConsentLoader;

import app.ads2.ContentWrapper;

import app.validation.CharRule;
import app.validation.LengthValidator;

public final class CanadaPostalAddressController extends AppHelper {
    @Override
    public final void bindFragment(Fragment fragment, ContentWrapper provider) {
        bindFormFields((PostalAddressCaptureFragment) fragment, provider);
    }

    @Override
    public final void bindFormFields(PostalAddressCaptureFragment fragment, ContentWrapper provider) {
        super.bindFormFields(fragment, provider);
        AppHelper.setTextSafely(fragment.cityLayout, provider.data.settings.city);
        AppHelper.setTextSafely(fragment.stateLayout, provider.getSubtitle());
        AppHelper.setTextSafely(fragment.postalLayout, provider.getHeadline());
    }

    @Override
    public final void setupViews(PostalAddressCaptureFragment fragment, View view, Bundle savedInstanceState) {
        InAppConsentLoader addressSyncHelper = fragment.addressSyncHelper;
        // Locale.CANADA.getCountry() is "CA". The US controller passes "US" here.
        addressSyncHelper.onVendorSelected(Locale.CANADA.getCountry());
        // Both residence values are cleared because the Canadian form has no state-of-residence
        // drop-down to fill them.
        addressSyncHelper.stateOfResidence = null;
        addressSyncHelper.mailingState = null;

        fragment.districtLayout.setVisibility(View.GONE);
        fragment.regionLayout.setVisibility(View.GONE);
        // The state layout is shown again further down, so after setupViews the state input ends
        // up visible.
        fragment.stateLayout.setVisibility(View.GONE);

        TextInputLayout postalLayout = fragment.postalLayout;
        postalLayout.setVisibility(View.VISIBLE);
        // setFilters replaces any filters the EditText already had, leaving only the 12-character
        // length cap.
        postalLayout.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
        fragment.getFormValidator(fragment.getContext()).addItem(new FieldValidator(
                postalLayout,
                true,
                true,
                new ValidationRule[]{new CharRule('\0', 1)}));

        // This prefill runs only on first creation, so text restored from saved state is not
        // overwritten by the session's headline.
        if (savedInstanceState == null) {
            ContentWrapper basicInfo = fragment.getSessionHost().getUserData();
            AppHelper.setTextSafely(postalLayout, basicInfo.getHeadline());
        }

        final TextInputLayout cityLayout = fragment.cityLayout;
        cityLayout.getEditText().addTextChangedListener(new ErrorClearingWatcher(cityLayout, true, true));
        fragment.getFormValidator(fragment.getContext()).addItem(new FieldValidator(
                cityLayout,
                true,
                true,
                new ValidationRule[]{new LengthValidator(2, 50, R.string.error_city_is_required)}));

        final TextInputLayout stateLayout = fragment.stateLayout;
        stateLayout.setVisibility(View.VISIBLE);
        stateLayout.getEditText().addTextChangedListener(new ErrorClearingWatcher(stateLayout, true, true));
        // Only the state field gets this editor-action listener.
        stateLayout.getEditText().setOnEditorActionListener(new HideKeyboardOnEditorAction());
        fragment.getFormValidator(fragment.getContext()).addItem(new FieldValidator(
                stateLayout,
                true,
                true,
                new ValidationRule[]{new LengthValidator(2, 50, R.string.error_canada_state_is_required)}));
    }

    @Override
    public final void onViewCreated(PostalAddressCaptureFragment fragment, View view, Bundle savedInstanceState) {
        setupViews(fragment, view, savedInstanceState);
    }

    /**
     * The type is passed unchanged to AppHelper.
     */
    public CanadaPostalAddressController(int type) {
        super(type);
    }
}
