/*
 * Sets up the address capture form for the US. setupViews hides the postal and state inputs, and
 * shows a 5-character district field, the city field and the region layout as a state drop-down
 * driven by StateOfResidenceHelper in mode 1. A residence checkbox decides where
 * addressSyncHelper.stateOfResidence comes from: when it is checked, the value is the state picked
 * in the helper, otherwise the session's imageUrl (see getResidenceState). onInitialize saves the
 * helper's code and the checkbox's visibility and checked state, and setupViews restores them.
 * setupViews must run before bindFormFields or onInitialize, because stateHelper and
 * residenceCheckBox are null until it assigns them.
 */
package app.address;

import app.forms.ErrorClearingWatcher;
import app.forms.FieldValidator;
import app.forms.ValidationRule;

import app.dispatch6.CallbackDispatcher;

import app.community.DelegatingCallback;

import app.ad.webbridge.AppHelper;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.zennezo.R;
import com.zennezo.ui.fragment.PostalAddressCaptureFragment;
import com.zennezo.utils.StateCodes;

import java.util.Locale;

import app.consent4.InAppConsentLoader;

import app.ads2.ContentWrapper;

import app.validation.PinValidator;
import app.validation.LengthValidator;

import app.sync2.ProviderUtils;

public final class UsPostalAddressController extends AppHelper {
    private static final String IS_STATE_OF_RESIDENCE_CHECKED_KEY = "PostalAddressFragmentUsController.IS_STATE_OF_RESIDENCE_CHECKED";
    private static final String IS_STATE_OF_RESIDENCE_VISIBLE_KEY = "PostalAddressFragmentUsController.IS_STATE_OF_RESIDENCE_VISIBLE";

    public StateOfResidenceHelper stateHelper;
    public TextInputLayout stateLayout;
    public CheckBox residenceCheckBox;


    @Nullable
    public static String validZipOrNull(@Nullable String input) {
        // The input is returned unchanged when it is non-empty and StateCodes.isValid accepts it,
        // otherwise the result is null. For example, "" gives null without calling isValid.
        return !TextUtils.isEmpty(input) && StateCodes.isValid(input) ? input : null;
    }

    @Override
    public final void onInitialize(Bundle outState) {
        stateHelper.saveState(outState);
        boolean isVisible = residenceCheckBox.getVisibility() == View.VISIBLE;
        // A hidden checkbox is saved as unchecked, so after a restore it comes back both hidden
        // and unchecked.
        boolean isChecked = isVisible && residenceCheckBox.isChecked();
        outState.putBoolean(IS_STATE_OF_RESIDENCE_VISIBLE_KEY, isVisible);
        outState.putBoolean(IS_STATE_OF_RESIDENCE_CHECKED_KEY, isChecked);
    }

    @Override
    public final void initFragment(PostalAddressCaptureFragment fragment, Bundle outState) {
        onInitialize(outState);
    }

    @Override
    public final void bindFragment(Fragment fragment, ContentWrapper provider) {
        bindFormFields((PostalAddressCaptureFragment) fragment, provider);
    }

    @Override
    public final void bindFormFields(PostalAddressCaptureFragment fragment, ContentWrapper provider) {
        super.bindFormFields(fragment, provider);
        AppHelper.setTextSafely(fragment.cityLayout, provider.data.settings.city);
        AppHelper.setTextSafely(fragment.districtLayout, provider.getFooter());
        String subtitle = provider.getSubtitle();
        String stateCodeOrNull = validZipOrNull(subtitle);
        String stateCode = provider.data.imageUrl;
        InAppConsentLoader addressSyncHelper = fragment.addressSyncHelper;
        // When the checkbox is hidden, the helper's state is used only if the session has no
        // imageUrl. This runs before the applyState below, so it reads the state shown before this
        // bind.
        addressSyncHelper.stateOfResidence = getResidenceState(fragment, residenceCheckBox.getVisibility() == View.VISIBLE
                ? residenceCheckBox.isChecked()
                : TextUtils.isEmpty(fragment.getSessionHost().getUserData().data.imageUrl));
        // The validated subtitle and imageUrl both go through ProviderUtils.firstNonEmpty. A value
        // applyState cannot resolve clears the drop-down.
        stateHelper.applyState(ProviderUtils.firstNonEmpty(stateCodeOrNull, stateCode));
        // The raw subtitle is kept as error text only when it is non-empty and StateCodes rejects
        // it. An empty or valid subtitle leaves the error as null.
        stateHelper.error = TextUtils.isEmpty(subtitle) || !TextUtils.isEmpty(stateCodeOrNull)
                ? null
                : subtitle;
        // The unrecognized state is shown as a hint only while the field is empty
        stateHelper.layout.setHelperText(TextUtils.isEmpty(stateHelper.input.getText()) ? stateHelper.error : null);
        // It is called last, after stateOfResidence and the drop-down have been updated.
        addressSyncHelper.onDismissed();
    }

    @Override
    public final void setupViews(final PostalAddressCaptureFragment fragment, View view, Bundle savedInstanceState) {
        InAppConsentLoader addressSyncHelper = fragment.addressSyncHelper;
        addressSyncHelper.onVendorSelected(Locale.US.getCountry());

        ContentWrapper basicInfo = fragment.getSessionHost().getUserData();
        // An invalid or empty session subtitle leaves mailingState as null.
        addressSyncHelper.mailingState = validZipOrNull(basicInfo.getSubtitle());

        fragment.postalLayout.setVisibility(View.GONE);
        fragment.stateLayout.setVisibility(View.GONE);

        TextInputLayout districtLayout = fragment.districtLayout;
        districtLayout.setVisibility(View.VISIBLE);
        // setFilters replaces any existing filters, leaving a 5-character cap on the district
        // input.
        districtLayout.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
        districtLayout.getEditText().addTextChangedListener(new ErrorClearingWatcher(districtLayout, true, true));
        fragment.getFormValidator(fragment.getContext()).addItem(new FieldValidator(
                districtLayout,
                true,
                true,
                new ValidationRule[]{new PinValidator()}));

        // These defaults mean that on first creation the checkbox starts hidden and unchecked.
        boolean isStateVisible = false;
        boolean isStateChecked = false;
        if (savedInstanceState == null) {
            AppHelper.setTextSafely(districtLayout, basicInfo.getFooter());
        } else {
            isStateChecked = savedInstanceState.getBoolean(IS_STATE_OF_RESIDENCE_CHECKED_KEY);
            isStateVisible = savedInstanceState.getBoolean(IS_STATE_OF_RESIDENCE_VISIBLE_KEY);
        }

        final TextInputLayout cityLayout = fragment.cityLayout;
        cityLayout.getEditText().addTextChangedListener(new ErrorClearingWatcher(cityLayout, true, true));
        fragment.getFormValidator(fragment.getContext()).addItem(new FieldValidator(
                cityLayout,
                true,
                true,
                new ValidationRule[]{new LengthValidator(2, 50, R.string.error_city_is_required)}));

        // The region layout is the state input layout itself; the helper finds it by its own id.
        this.stateLayout = fragment.regionLayout;
        stateLayout.setVisibility(View.VISIBLE);

        this.residenceCheckBox = fragment.useAsMailingCheckBox;
        // 2131428615 is the view id of the region layout, the state input layout
        StateOfResidenceHelper stateHelper = new StateOfResidenceHelper(
                1,
                stateLayout,
                2131428615,
                fragment.getFormValidator(view.getContext()),
                new DelegatingCallback(fragment, 10));
        this.stateHelper = stateHelper;
        String initialStateName;
        // On first creation the state comes from session data. On restore it comes from the key
        // saveState wrote, using this helper's mode so the key matches.
        if (savedInstanceState == null) {
            ContentWrapper current = fragment.getSessionHost().getUserData();
            // The outer validZipOrNull also covers the imageUrl fallback, so a value StateCodes
            // rejects yields null.
            initialStateName = validZipOrNull(ProviderUtils.firstNonEmpty(validZipOrNull(current.getSubtitle()), current.data.imageUrl));
        } else {
            initialStateName = savedInstanceState.getString(StateOfResidenceHelper.STATE_KEY_PREFIX + stateHelper.mode);
        }
        // This runs before the listener is set below, so the initial state reaches
        // onPurposeSelected but not the CallbackDispatcher.
        stateHelper.applyState(initialStateName);
        // The checked state is set before the change listener is installed, so restoring it does
        // not trigger ConsentCheckedListener.
        residenceCheckBox.setChecked(isStateChecked);
        residenceCheckBox.setVisibility(isStateVisible ? View.VISIBLE : View.GONE);
        // Same rule as in bindFormFields. Here it runs after applyState, so it reads the restored
        // or prefilled state.
        addressSyncHelper.stateOfResidence = getResidenceState(fragment, residenceCheckBox.getVisibility() == View.VISIBLE
                ? residenceCheckBox.isChecked()
                : TextUtils.isEmpty(fragment.getSessionHost().getUserData().data.imageUrl));
        stateHelper.listener = new CallbackDispatcher(1, this, fragment);
        residenceCheckBox.setOnCheckedChangeListener(new ConsentCheckedListener(this, 0, addressSyncHelper, fragment));
    }

    @Override
    public final void onViewCreated(PostalAddressCaptureFragment fragment, View view, Bundle savedInstanceState) {
        setupViews(fragment, view, savedInstanceState);
    }

    @Nullable
    public final String getResidenceState(PostalAddressCaptureFragment fragment, boolean isChecked) {
        // The checked branch can still return null when the drop-down text matches no entry.
        return isChecked
                ? StateOfResidenceHelper.getStateName(stateLayout)
                : fragment.getSessionHost().getUserData().data.imageUrl;
    }

    /**
     * The type is passed unchanged to AppHelper.
     */
    public UsPostalAddressController(int type) {
        super(type);
    }
}
