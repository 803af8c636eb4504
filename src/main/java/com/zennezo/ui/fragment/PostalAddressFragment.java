/*
 * Collects a user's first and last name, street address, city, state, zip or postal code and age
 * group, with place autocomplete for the street, city and state fields, then saves them through a
 * loader. onAttach gets the host callbacks and the consent provider, onCreate reads the arguments,
 * and onViewCreated binds the views, attaches the suggestion adapters, builds the validator and
 * consent controller, connects the consent provider and restores any saved state. attemptSave
 * validates the form, snapshots the host's shared RegisterUserData, writes the form values into it
 * and starts loader 2. On success the listener is told and the screen finishes; on failure, skip
 * or back press the snapshot is written back. Two flags decide the progress state: one driven by
 * the consent provider and one by the save loader.
 */
package com.zennezo.ui.fragment;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.SparseArrayCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.zennezo.abtest.RemoteConfigReader;
import com.zennezo.abtest.AddressCaptureContent;
import com.zennezo.address.AddressSuggestion;
import com.zennezo.address.Attribution;
import com.zennezo.address.Autocomplete;
import com.zennezo.address.Place;
import com.zennezo.address.PlaceResolveLoader;
import com.zennezo.address.PlacesProvider;
import com.zennezo.address.PlacesProviderFactory;
import com.zennezo.address.Resolver;
import com.zennezo.auth.AccountManagerHelper;
import com.zennezo.consent.ConsentManager;
import com.zennezo.consent.InAppConsentProvider;
import com.zennezo.consent.inappconsent.ConsentConfig;
import com.zennezo.consent.inappconsent.InAppConsentViewController;
import com.zennezo.content.WTEContract;
import com.zennezo.content.model.RegisterUserData;
import com.zennezo.net.loaders.SavePostalAddressLoader;
import com.zennezo.ui.AddressCaptureType;
import com.zennezo.ui.ChangActionBarStateCallback;
import com.zennezo.ui.CustomSnackbar;
import com.zennezo.ui.LoaderUtils;
import com.zennezo.ui.RegisterMode;
import com.zennezo.ui.adapter.AddressSuggestionAdapter;
import com.zennezo.ui.adapter.viewholder.AddressAttributionHolder;
import com.zennezo.ui.adapter.viewholder.SnackbarUtil;
import com.zennezo.ui.fragment.registrations.RegistrationScreenController;
import com.zennezo.ui.fragment.registrations.ScreenControllersFactory;
import com.zennezo.ui.view.DelayedAutoCompleteTextView;
import com.zennezo.utils.CallbackUtils;
import com.zennezo.utils.ClickableSpanCallback;
import com.zennezo.utils.LoaderResponse;
import com.zennezo.utils.RegisterListener;
import com.zennezo.utils.ResourcePair;
import com.zennezo.utils.StringUtils;
import com.zennezo.utils.UIUtils;
import com.zennezo.utils.UriOpenHelper;
import com.zennezo.utils.prompts.PostalAddressPrompt;
import com.zennezo.utils.validation.FirstLastNameFilter;
import com.zennezo.utils.validation.InternetAccessSnackbarVerifiable;
import com.zennezo.utils.validation.ResetErrorTextInputLayoutWatcher;
import com.zennezo.utils.validation.Rule;
import com.zennezo.utils.validation.TextInputLayoutVerifiable;
import com.zennezo.utils.validation.Validator;
import com.zennezo.utils.validation.rules.LengthRule;
import com.zennezo.utils.validation.rules.NameRule;
import com.zennezo.utils.validation.rules.OptionalLengthRule;
import com.qualalia.view.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import com.zennezo.tracking.Trackable;

public class PostalAddressFragment extends BaseFragment implements View.OnClickListener, Trackable {

    /**
     * Every bundle key below starts with the class name, so they cannot clash with other entries
     * in the same Bundle.
     */
    public static final String CLASS_NAME = PostalAddressFragment.class.getName();

    /**
     * Three keys, one for each autocomplete field, hold each suggestion adapter's saved Bundle.
     * onSaveInstanceState writes them and setupAutocomplete reads them back.
     */
    public static final String ADAPTER_STATE_ADDRESS_KEY = CLASS_NAME + ".ADAPTER_STATE_ADDRESS";

    public static final String ADAPTER_STATE_CITY_KEY = CLASS_NAME + ".ADAPTER_STATE_CITY";

    public static final String ADAPTER_STATE_STATE_KEY = CLASS_NAME + ".ADAPTER_STATE_STATE";

    /**
     * These two limits are passed to the rules for both name fields and both address lines, so all
     * four use the same bounds of 2 and 50.
     */
    public static final int MIN_ADDRESS_LENGTH = 2;

    public static final int MAX_ADDRESS_LENGTH = 50;

    /**
     * Keeps savedAddressState across recreation, so a save that is still running can be rolled
     * back after a configuration change.
     */
    public static final String OLD_DATA_KEY = CLASS_NAME + ".OLD_DATA";

    /**
     * Key inside the loader argument bundle. createUserDataBundle writes it and onCreateLoader
     * reads it for loader 2.
     */
    public static final String USER_DATA_KEY = CLASS_NAME + ".KEY_USER_DATA";

    public static final String CONSENT_CONTROLLER_STATE_KEY =
            CLASS_NAME + ".CONSENT_CONTROLLER_STATE";

    /**
     * Loader id handed to the consent provider. The save loader in this class uses id 2.
     */
    public static final int LAST_LOADER_ID = 3;
    /**
     * The capture type is stored as its enum name and read back with
     * AddressCaptureType.safeValueOf in onCreate.
     */
    public static final String CAPTURE_TYPE_KEY = CLASS_NAME + ".CAPTURE_TYPE";

    /**
     * Holds the Parcelable AddressCaptureContent whose title and subtitle bindViews shows when the
     * capture type is REGISTRATION.
     */
    public static final String REGISTRATION_AB_TEST_STATE_KEY = CLASS_NAME + ".REGISTRATION_AB_TEST_STATE";

    /**
     * Duration of the attribution snackbar. showAttributions also tells the holder whether this
     * equals LENGTH_INDEFINITE.
     */
    public int snackbarDuration = Snackbar.LENGTH_INDEFINITE;

    /**
     * Passed to AddressAttributionHolder.bind for the attribution snackbar.
     */
    public boolean snackbarActionable = true;

    public TextView skipButtonView;
    public TextInputLayout firstNameWrapper;
    public EditText firstNameField;
    public TextInputLayout lastNameWrapper;
    public EditText lastNameField;
    public TextInputLayout address1Wrapper;
    public DelayedAutoCompleteTextView address1Field;
    public TextInputLayout address2Wrapper;
    public EditText address2Field;
    public TextInputLayout zipCodeWrapper;
    public EditText zipCodeField;
    public TextInputLayout postalCodeWrapper;
    public EditText postalCodeField;
    public TextInputLayout cityWrapper;
    public DelayedAutoCompleteTextView cityField;
    public TextInputLayout stateWrapper;
    public DelayedAutoCompleteTextView stateField;
    public Spinner ageSpinner;

    public ViewGroup consentCheckboxesParent;

    public TextView policyPrivacyView;

    /**
     * Created lazily by getValidator and filled by setupValidator.
     */
    public Validator validator;
    /**
     * Mirrors the consent provider's loading state through setInProgress. isProgressEnabled ORs it
     * with progressEnabledFlag, which the save loader sets, so either flag keeps the form
     * disabled.
     */
    public boolean inProgressFromCallback;
    public boolean progressEnabledFlag;
    /**
     * Read from remote config in onCreate. It must be set before onViewCreated calls
     * setupAutocomplete, which hands it to the three fields.
     */
    public long filterDelay;
    public PlacesProvider placesProvider;
    /**
     * One resolve helper per place type, keyed 0 for street and 1 for city. The capacity of 2
     * matches the only types that ever resolve a place.
     */
    public final SparseArrayCompat<PlaceResolveLoader.Helper> placeResolveHelpers =
            new SparseArrayCompat<>(2);

    public @Nullable
    AddressCaptureType captureType;
    public @Nullable
    RegisterMode registerMode;
    /**
     * Copy of the user data taken just before attemptSave overwrites it. It is null when there is
     * nothing to roll back.
     */
    public AddressSnapshot savedAddressState;

    /**
     * Set in onAttach from the host. The code uses it without a null check.
     */
    public @NonNull
    RegisterListener registrationListener;
    public @NonNull
    ProgressProvider progressProvider;

    public RegistrationScreenController<PostalAddressFragment> screenController;
    public @Nullable
    ChangActionBarStateCallback actionBarStateCallback;
    public TextView titleView;
    public TextView subtitleView;
    public Button saveButton;
    public View progressView;
    /**
     * Read from the arguments. bindViews dereferences it only when the capture type is
     * REGISTRATION.
     */
    public @NonNull
    AddressCaptureContent addressCaptureContent;

    public InAppConsentViewController consentController;
    public InAppConsentProvider consentProvider;
    /**
     * Null until the consent callback's onResult. While it is null, updateProgressState keeps the
     * save button invisible.
     */
    public ConsentConfig consentConfig;

    /**
     * Opens links tapped in the attribution snackbar through openUri.
     */
    public final ClickableSpanCallback spanCallback = (view, url) -> openUri(view, url);

    public PostalAddressFragment() {
        super();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        // Each host callback is looked up through CallbackUtils. The consent provider is picked by
        // the type number from getInAppConsentType.
        super.onAttach(context);
        actionBarStateCallback = CallbackUtils.getCallback(this, ChangActionBarStateCallback.class);
        registrationListener = CallbackUtils.getCallback(this, RegisterListener.class);
        progressProvider = CallbackUtils.getCallback(this, ProgressProvider.class);
        screenController = ScreenControllersFactory.getInstance(PostalAddressFragment.class, context);
        consentProvider = ConsentManager.getInstance(requireContext())
                .getInAppConsentProvider(getInAppConsentType());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // captureType and registerMode are only set when arguments exist. Without them both
            // stay null and bindViews falls through to the default title.
            addressCaptureContent = args.getParcelable(REGISTRATION_AB_TEST_STATE_KEY);
            captureType = AddressCaptureType.safeValueOf(args.getString(CAPTURE_TYPE_KEY));
            registerMode = getRegistrationListener().getRegistrationMode();
        }
        // Read whether or not arguments exist, so the autocomplete throttle is always configured.
        filterDelay = RemoteConfigReader.getProvider(requireContext()).getRegPostalAddressAutocompleteSuggestionsThrottleMs();
    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_postal_address_updated, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bindViews must run first, because setupAutocomplete and setupValidator use the fields it
        // finds.
        bindViews(view);
        final Context context = view.getContext();
        setupAutocomplete(context, savedInstanceState);

        screenController.onViewCreated(this, view, savedInstanceState);

        setupValidator();

        // A back press restores the snapshot and tracks a skip, like the skip button, but it does
        // not call finish itself.
        addOnBackPressedCallback(this::skipAndResetUserData);
        // On recreation the controller gets its saved state from CONSENT_CONTROLLER_STATE_KEY; on
        // first creation it gets null.
        consentController = new InAppConsentViewController(
                consentCheckboxesParent,
                saveButton,
                policyPrivacyView,
                this::openConsentLink,
                savedInstanceState != null ?
                        (InAppConsentViewController.State) savedInstanceState.getParcelable(CONSENT_CONTROLLER_STATE_KEY) : null);

        LoaderManager loaderManager = LoaderManager.getInstance(this);
        Account account = AccountManagerHelper.getInstance(context).getLastAccount();
        // Account, callback and loader are all given to the provider before connect().
        // consentCallback is a field initializer, so it already exists at this point.
        consentProvider.account(account);
        consentProvider.callback(consentCallback);
        consentProvider.loader(context, loaderManager, LAST_LOADER_ID);
        consentProvider.connect();
        // Only a fresh screen preselects the default age group. A recreated one keeps the restored
        // spinner and instead restores the snapshot and its loaders.
        if (savedInstanceState == null) {
            preselectDefaultAgeGroup();
        } else {
            savedAddressState = savedInstanceState.getParcelable(OLD_DATA_KEY);
            // Place types 0 and 1 are reconnected because only street and city clicks start a
            // resolve; state clicks never do.
            getPlaceResolveHelper(
                    context,
                    loaderManager,
                    0
            ).reconnect();
            getPlaceResolveHelper(
                    context,
                    loaderManager,
                    1
            ).reconnect();
            // A loader with id 2 that survived recreation means a save was running. initLoader
            // with an existing id reattaches the callbacks without calling onCreateLoader, so the
            // null bundle is never read. Progress is re-enabled so the form stays locked until
            // onLoadFinished.
            Loader<?> loader = loaderManager.getLoader(2);
            if (loader != null) {
                setProgressEnabled(true);
                loaderManager.initLoader(2, null, loaderCallbacks);
            }
        }
    }

    private void bindViews(@NonNull View root) {
        titleView = root.findViewById(R.id.title);
        subtitleView = root.findViewById(R.id.sub_title);
        skipButtonView = root.findViewById(R.id.skip);
        skipButtonView.setOnClickListener(this);

        saveButton = root.findViewById(R.id.save);
        saveButton.setOnClickListener(this);

        // Title choice: REGISTRATION uses the A/B content and hides empty texts, TTC mode uses the
        // TTC strings, and any other case uses the defaults. This depends on onCreate having set
        // captureType and registerMode.
        if (captureType == AddressCaptureType.REGISTRATION) {
            setTextOrHide(titleView, addressCaptureContent.getTitle());
            setTextOrHide(subtitleView, addressCaptureContent.getSubtitle());
        } else if (registerMode == RegisterMode.TTC) {
            titleView.setText(R.string.postal_address_capture_ttc_default_title);
            subtitleView.setText(R.string.postal_address_capture_ttc_default_desc);
        } else {
            titleView.setText(R.string.postal_address_capture_default_title);
            subtitleView.setText(R.string.postal_address_capture_default_desc);
        }

        firstNameWrapper = root.findViewById(R.id.first_name_wrapper);
        firstNameField = root.findViewById(R.id.first_name);
        lastNameWrapper = root.findViewById(R.id.last_name_wrapper);
        lastNameField = root.findViewById(R.id.last_name);

        address1Wrapper = root.findViewById(R.id.address1_wrapper);
        address1Field = root.findViewById(R.id.address1);
        address2Wrapper = root.findViewById(R.id.address2_wrapper);
        address2Field = root.findViewById(R.id.address2);
        zipCodeWrapper = root.findViewById(R.id.zip_code_wrapper);
        zipCodeField = root.findViewById(R.id.zip_code);
        postalCodeWrapper = root.findViewById(R.id.postal_code_wrapper);
        postalCodeField = root.findViewById(R.id.postal_code);
        cityWrapper = root.findViewById(R.id.city_wrapper);
        cityField = root.findViewById(R.id.city);
        stateWrapper = root.findViewById(R.id.state_wrapper);
        stateField = root.findViewById(R.id.state);
        ageSpinner = root.findViewById(R.id.spinner);

        // Each watcher clears its wrapper's error as the user edits. City and state get no such
        // watcher here.
        firstNameField.addTextChangedListener(
                new ResetErrorTextInputLayoutWatcher(firstNameWrapper, true, true));
        lastNameField.addTextChangedListener(
                new ResetErrorTextInputLayoutWatcher(lastNameWrapper, true, true));
        address1Field.addTextChangedListener(
                new ResetErrorTextInputLayoutWatcher(address1Wrapper, true, true));
        address2Field.addTextChangedListener(
                new ResetErrorTextInputLayoutWatcher(address2Wrapper, true, true));
        zipCodeField.addTextChangedListener(
                new ResetErrorTextInputLayoutWatcher(zipCodeWrapper, true, true));
        postalCodeField.addTextChangedListener(
                new ResetErrorTextInputLayoutWatcher(postalCodeWrapper, true, true));
        // Both name fields share the same input filters.
        firstNameField.setFilters(FirstLastNameFilter.FILTERS);
        lastNameField.setFilters(FirstLastNameFilter.FILTERS);

        // Setup spinner adapter
        final Context context = root.getContext();
        // The same array supplies both keys and labels for the pairs. attemptSave stores the
        // selected pair's key, and selectAgeGroup matches on the pair's toString.
        final List<ResourcePair.SimplePair<String>> ageRanges =
                Arrays.asList(ResourcePair.STRING.getPairs(context, R.array.age_range, R.array.age_range));
        final ArrayAdapter<ResourcePair.SimplePair<String>> adapter =
                new ArrayAdapter<>(
                        context,
                        R.layout.spinner_item_registration,
                        android.R.id.text1,
                        ageRanges
                );
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ageSpinner.setAdapter(adapter);
        // Clears any selection without animation. On first creation preselectDefaultAgeGroup then
        // picks the default.
        ageSpinner.setSelection(Spinner.INVALID_POSITION, false);

        progressView = root.findViewById(R.id.progress);
        consentCheckboxesParent = root.findViewById(R.id.consent_checkboxes_parent);
        policyPrivacyView = root.findViewById(R.id.policy_privacy);
    }

    /**
     * Used by spanCallback for attribution links. If the builder returns no Intent, nothing is
     * started.
     */
    private void openUri(@NonNull View view, @NonNull String url) {
        Intent intent = UriOpenHelper.getInstance()
                .uri(url)
                .trackingProvider(this)
                .build(requireContext());
        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // One entry per autocomplete field, then the snapshot. The consent state is saved only if
        // onViewCreated has already built the controller.
        saveAdapterState(outState, ADAPTER_STATE_ADDRESS_KEY, address1Field);
        saveAdapterState(outState, ADAPTER_STATE_CITY_KEY, cityField);
        saveAdapterState(outState, ADAPTER_STATE_STATE_KEY, stateField);
        outState.putParcelable(OLD_DATA_KEY, savedAddressState);
        if (consentController != null) {
            outState.putParcelable(CONSENT_CONTROLLER_STATE_KEY, consentController.getSaveInstanceState());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        actionBarStateCallback.onChangActionBarState(R.string.app_name);
    }

    @Override
    public void onTrackPage() {
        // Sends a screen view with the register mode and capture type, then a prompt-appearance
        // event.
        getTrackingManager().trackScreenPostalAddress(
                getActivity(),
                getTrackingSection(),
                registerMode,
                captureType
        );
        getTrackingManager().trackPostalAddressPromptAppearance(getTrackingSection());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Skip rolls back any written data and passes false to finish, so the address prompt
            // stays enabled.
            case R.id.skip:
                resetUserData(getRegistrationListener().getUserData());
                getTrackingManager().trackSkipPostalAddressCapture(getTrackingSection());
                UIUtils.hideSoftInput(v);
                finish(false);
                break;
            case R.id.save:
                // The keyboard is hidden before validation, so error messages and snackbars are
                // not covered by it.
                UIUtils.hideSoftInput(v);
                attemptSave();
                break;
        }
    }

    @NonNull
    public RegisterListener getRegistrationListener() {
        return registrationListener;
    }

    public TextView getSkipButtonView() {
        return skipButtonView;
    }

    public TextInputLayout getFirstNameView() {
        return firstNameWrapper;
    }

    public TextInputLayout getLastNameView() {
        return lastNameWrapper;
    }

    public TextInputLayout getAddress1() {
        return address1Wrapper;
    }

    public TextInputLayout getAddress2() {
        return address2Wrapper;
    }

    public TextInputLayout getZipCodeView() {
        return zipCodeWrapper;
    }

    public TextInputLayout getPostalCodeView() {
        return postalCodeWrapper;
    }

    public TextInputLayout getCityView() {
        return cityWrapper;
    }

    public TextInputLayout getStateView() {
        return stateWrapper;
    }

    public Spinner getAgeView() {
        return ageSpinner;
    }

    public Button getSaveButton() {
        return saveButton;
    }

    /**
     * The UI is refreshed only when the value actually changes.
     */
    private void setInProgress(final boolean flag) {
        if (inProgressFromCallback != flag) {
            inProgressFromCallback = flag;
            updateProgressState();
        }
    }

    /**
     * Returns the same instance on every call after the first.
     */
    public Validator getValidator(Context context) {
        if (validator == null) {
            validator = new Validator(context);
        }
        return validator;
    }

    /**
     * Same rollback and tracking as the skip button, without hiding the keyboard or calling
     * finish.
     */
    private boolean skipAndResetUserData() {
        resetUserData(getRegistrationListener().getUserData());
        getTrackingManager().trackSkipPostalAddressCapture(getTrackingSection());
        return false;
    }

    /**
     * A null or empty link is ignored. The Intent carries this screen's tracking section and
     * screen and is started from the view's context.
     */
    private void openConsentLink(@NonNull View view, @Nullable String link) {
        if (!TextUtils.isEmpty(link)) {
            final Context context = view.getContext();
            Intent intent = UriOpenHelper.getInstance()
                    .uri(link)
                    .trackingSection(getTrackingSection())
                    .trackingScreen(getTrackingScreen())
                    .build(context);
            if (intent != null) {
                context.startActivity(intent);
            }
        }
    }

    private @NonNull Bundle createUserDataBundle(@NonNull RegisterUserData userData) {
        Bundle data = new Bundle(1);
        data.putParcelable(USER_DATA_KEY, userData);
        return data;
    }

    /**
     * Linear scan comparing each item's toString with age. For example, if item 2 of four matches,
     * the spinner selects 2 and returns true; with no match the selection is left unchanged and it
     * returns false.
     */
    @SuppressWarnings("UnusedReturnValue")
    public final boolean selectAgeGroup(final @NonNull String age) {
        final Adapter adapter = ageSpinner.getAdapter();
        final int n = adapter.getCount();
        for (int i = 0; i < n; i++) {
            if (TextUtils.equals(age, adapter.getItem(i).toString())) {
                ageSpinner.setSelection(i);
                return true;
            }
        }
        return false;
    }

    // autocomplete logic

    public static @Nullable
    View findNextFocusable(@NonNull View v) {
        // Collects every focusable view under the root in FOCUS_DOWN order and returns the one
        // after v. For example, with [first, last, address1, address2] and v being address1 at
        // index 2, it returns address2. If v is at index 3 (lastIndex) or not in the list, it
        // returns null.
        final ArrayList<View> focusables = v.getRootView().getFocusables(View.FOCUS_DOWN);
        final int n = focusables.size();
        final int lastIndex = n - 1;
        for (int i = 0; i < n; i++) {
            View f = focusables.get(i);
            if (f == v && i < lastIndex) {
                return focusables.get(i + 1);
            }
        }
        return null;
    }

    public final void setupAutocomplete(@NonNull Context context, @Nullable Bundle savedInstanceState) {
        placesProvider = PlacesProviderFactory.getInstance(context);
        // The street suggestions need 3 characters, while city and state need 2. Each adapter's
        // third argument (0, 1 or 2) is the same number used as the place type on click.
        address1Field.setThreshold(3);
        address1Field.setFilterDelay(filterDelay);
        AddressSuggestionAdapter addressSuggestionAdapter = new AddressSuggestionAdapter(
                context,
                placesProvider,
                0
        );
        // The saved state is restored before setAdapter, so the field starts with its earlier
        // suggestions already in place.
        restoreAdapterState(
                savedInstanceState,
                ADAPTER_STATE_ADDRESS_KEY,
                addressSuggestionAdapter
        );
        address1Field.setAdapter(addressSuggestionAdapter);
        address1Field.setOnItemClickListener(this::onAddress1ItemClick);

        cityField.setThreshold(2);
        cityField.setFilterDelay(filterDelay);
        AddressSuggestionAdapter cityAdapter = new AddressSuggestionAdapter(
                context,
                placesProvider,
                1
        );
        restoreAdapterState(
                savedInstanceState,
                ADAPTER_STATE_CITY_KEY,
                cityAdapter
        );
        cityField.setAdapter(cityAdapter);
        cityField.setOnItemClickListener(this::onCityItemClick);

        stateField.setThreshold(2);
        stateField.setFilterDelay(filterDelay);
        AddressSuggestionAdapter stateAdapter = new AddressSuggestionAdapter(
                context,
                placesProvider,
                2
        );
        restoreAdapterState(savedInstanceState, ADAPTER_STATE_STATE_KEY, stateAdapter);
        stateField.setAdapter(stateAdapter);
        stateField.setOnItemClickListener(this::onStateItemClick);
    }

    private void onAddress1ItemClick(AdapterView<?> parent, View view, int position, long id) {
        onAutocompleteSuggestionClick(address1Field, parent, position);
    }

    private void onCityItemClick(AdapterView<?> parent, View view, int position, long id) {
        onAutocompleteSuggestionClick(cityField, parent, position);
    }

    private void onStateItemClick(AdapterView<?> parent, View view, int position, long id) {
        onAutocompleteSuggestionClick(stateField, parent, position);
    }

    public void onAutocompleteSuggestionClick(
            @NonNull AutoCompleteTextView view,
            @NonNull AdapterView<?> parent,
            final int position
    ) {
        // With n items only positions 0 to n-2 are handled. For example, with n = 4, position 3
        // returns right away.
        final Adapter adapter = parent.getAdapter();
        final int n = adapter.getCount();
        if (position >= n - 1) {
            // Clicks on the last item are ignored
            return;
        }

        getTrackingManager().trackPostalAddressAutocomplete(getTrackingSection());
        UIUtils.hideSoftInput(view);
        // Focus moves to the next focusable view, so the dropdown closes and typing continues in
        // the following field.
        view.clearFocus();

        View next = findNextFocusable(view);
        if (next != null) {
            next.requestFocus();
        }

        final int placeType;
        AddressSuggestion addressSuggestion = (AddressSuggestion) adapter.getItem(position);
        // Null when the field's adapter is not an AddressSuggestionAdapter. In that case, or when
        // the item is null, nothing is resolved.
        final Autocomplete autocomplete = getAutocomplete2(view);
        if (addressSuggestion != null && autocomplete != null) {
            boolean getPlace = true;
            switch (view.getId()) {
                case R.id.address1:
                    placeType = 0;
                    break;
                case R.id.city:
                    placeType = 1;
                    break;
                // A state pick only updates the autocomplete with the chosen suggestion. No place
                // lookup follows, so no prefill or attribution happens.
                case R.id.state:
                    placeType = 2;
                    autocomplete.invalidate(addressSuggestion);
                    getPlace = false;
                    break;
                // Only the street, city and state fields are supported. Any other view id throws.
                default:
                    throw new IllegalArgumentException(
                            "Unsupported view with id: " +
                                    view.getResources().getResourceName(view.getId())
                    );
            }
            if (getPlace) {
                // A new Resolver is made for each click and handed to the helper for this place
                // type.
                Resolver resolver = placesProvider.newResolver();
                LoaderManager loaderManager = LoaderManager.getInstance(this);
                getPlaceResolveHelper(
                        view.getContext(),
                        loaderManager,
                        placeType
                ).load(resolver, autocomplete, addressSuggestion);
            }
        }
    }

    @Nullable
    public final Autocomplete getAutocomplete2(@NonNull AutoCompleteTextView view) {
        ListAdapter adapter = view.getAdapter();
        return adapter instanceof AddressSuggestionAdapter ?
                ((AddressSuggestionAdapter) adapter).getAutocomplete() :
                null;
    }

    public final @NonNull
    PlaceResolveLoader.Helper getPlaceResolveHelper(
            Context context,
            LoaderManager loaderManager,
            int placeType) {
        // The first call for a place type creates its helper with that call's context and loader
        // manager, and later calls reuse it. The helper's onPlace ignores a null place and
        // otherwise forwards to onPrefillPlace.
        PlaceResolveLoader.Helper helper = placeResolveHelpers.get(placeType);
        if (helper == null) {
            helper = new PlaceResolveLoader.Helper(context, loaderManager, placeType) {
                @Override
                public void onPlace(int placeType, @Nullable Place place) {
                    if (place != null) {
                        onPrefillPlace(placeType, place);
                    }
                }
            };
            placeResolveHelpers.put(placeType, helper);
        }
        return helper;
    }

    public final void restoreAdapterState(
            @Nullable Bundle savedState,
            @NonNull String key,
            @NonNull AddressSuggestionAdapter adapter) {
        // Passes null when there is no saved state or no bundle under the key, as on first
        // creation.
        Bundle adapterSave = savedState == null ? null : savedState.getBundle(key);
        adapter.onRestoreInstanceState(adapterSave);
    }

    public final void saveAdapterState(
            @NonNull Bundle outState,
            @NonNull String key,
            @Nullable AutoCompleteTextView view) {
        if (view != null) {
            final ListAdapter adapter = view.getAdapter();
            // Only AddressSuggestionAdapter state is saved. A null view or another adapter type
            // writes nothing.
            if (adapter instanceof AddressSuggestionAdapter) {
                Bundle adapterSave = new Bundle(1);
                ((AddressSuggestionAdapter) adapter).onSaveInstanceState(adapterSave);
                outState.putBundle(key, adapterSave);
            }
        }
    }

    public void onPrefillPlace(int placeType, @NonNull Place place) {
        switch (placeType) {
            // Street resolve: the postal code goes into the zip field if its wrapper is VISIBLE,
            // otherwise into the postal code field, and then city and state are filled. City
            // resolve fills only the state. Attributions are shown for every place type.
            case 0:
                final String postalCode = place.getPostalCode();
                if (zipCodeWrapper.getVisibility() == View.VISIBLE) {
                    setTextIfPresent(zipCodeField, postalCode);
                } else {
                    setTextIfPresent(postalCodeField, postalCode);
                }
                setTextIfPresent(cityField, place.getCity());
                setTextIfPresent(stateField, place.getRegion());
                break;
            case 1:
                setTextIfPresent(stateField, place.getRegion());
                break;
        }
        showAttributions(place.getAttribution());
    }

    public static void setTextIfPresent(@Nullable TextView view, @Nullable String text) {
        // Empty text leaves the current value alone. On AutoCompleteTextView, setText(text, false)
        // skips filtering, so a prefilled value does not open a new suggestion list.
        if (view != null && !TextUtils.isEmpty(text)) {
            if (view instanceof AutoCompleteTextView) {
                ((AutoCompleteTextView) view).setText(text, false);
            } else {
                view.setText(text);
            }
        }
    }

    /**
     * Joins the attribution texts with newlines, so ["A", "B"] becomes "A\nB". A null or empty
     * list, or a joined text that is empty, shows no snackbar.
     */
    public final void showAttributions(@Nullable List<Attribution> attributions) {
        String attributionText = null;
        if (attributions != null && !attributions.isEmpty()) {
            final StringBuilder sb = new StringBuilder();
            boolean first = true;
            for (Attribution a : attributions) {
                if (!first) {
                    sb.append("\n");
                }
                sb.append(a.getText());
                first = false;
            }
            attributionText = sb.toString();
        }
        if (!TextUtils.isEmpty(attributionText)) {
            final CustomSnackbar snackbar = CustomSnackbar.make(
                    getView(),
                    R.layout.view_snackbar_address_attribution,
                    snackbarDuration
            );
            AddressAttributionHolder.bind(
                    snackbar,
                    snackbarActionable,
                    snackbarDuration == Snackbar.LENGTH_INDEFINITE,
                    attributionText,
                    spanCallback
            );
            snackbar.show();
        }
    }

    /**
     * Rules are added for the two names and the two address lines, plus a connectivity check. This
     * method adds no rule for zip, postal code, city or state.
     */
    public void setupValidator() {
        validator = getValidator(getContext());

        // Both name fields get a length rule with an extra true flag plus a character rule, and
        // each has its own error strings.
        validator.add(new TextInputLayoutVerifiable(
                firstNameWrapper,
                true,
                true,
                new Rule[] {
                        new LengthRule(
                                MIN_ADDRESS_LENGTH,
                                MAX_ADDRESS_LENGTH,
                                true,
                                R.string.error_first_name_length
                        ),
                        new NameRule(R.string.error_first_name_characters)
                }));

        validator.add(new TextInputLayoutVerifiable(
                lastNameWrapper,
                true,
                true,
                new Rule[] {
                        new LengthRule(
                                MIN_ADDRESS_LENGTH,
                                MAX_ADDRESS_LENGTH,
                                true,
                                R.string.error_last_name_length
                        ),
                        new NameRule(R.string.error_last_name_characters)
                }));

        validator.add(
                new TextInputLayoutVerifiable(
                        address1Wrapper,
                        true,
                        true,
                        new Rule[] {
                                new LengthRule(
                                        MIN_ADDRESS_LENGTH,
                                        MAX_ADDRESS_LENGTH,
                                        R.string.error_invalid_postal_address
                                )
                        }
                )

        );

        // The second address line uses OptionalLengthRule with the same bounds and message as the
        // first line.
        validator.add(
                new TextInputLayoutVerifiable(
                        address2Wrapper,
                        true,
                        true,
                        new Rule[] {
                                new OptionalLengthRule(
                                        MIN_ADDRESS_LENGTH,
                                        MAX_ADDRESS_LENGTH,
                                        R.string.error_invalid_postal_address
                                )
                        }
                )
        );

        // Added last; it reports a missing connection through a snackbar on the fragment view.
        validator.add(new InternetAccessSnackbarVerifiable(getView(), R.string.error_no_internet));
    }

    public void preselectDefaultAgeGroup() {
        // The default is the string age_range_1, matched against the spinner items' text.
        final String defGroup = getString(R.string.age_range_1);
        selectAgeGroup(defGroup);
    }

    public void attemptSave() {
        // A save is refused while the host reports progress. This covers a save already started
        // and consent loading that goes through setInProgress.
        if (progressProvider.getProgressCallback().inProgress()) {
            return;
        }

        validator.resetAllErrors();
        final Validator consentValidator = consentController.getValidator();
        consentValidator.resetAllErrors();
        // Field validation runs first, and its result is passed into the consent validator. The
        // save continues only if both pass.
        boolean syncValid = validator.validate(true);
        if (!consentValidator.validate(syncValid)) {
            syncValid = false;
        }
        if (!syncValid) {
            return;
        }

        RegisterUserData data = getRegistrationListener().getUserData();

        // The snapshot is taken before any setter runs, so resetUserData can restore the exact
        // values the host held.
        savedAddressState = AddressSnapshot.fromUserData(data);

        final String firstName = UIUtils.getTrimmedText(firstNameField);
        final String lastName = UIUtils.getTrimmedText(lastNameField);
        final String zipCode = UIUtils.getTrimmedText(zipCodeField);
        // Only the postal code is normalized. The zip and the other fields are just trimmed.
        final String postalCode =
                StringUtils.normalizePostcode(UIUtils.getTrimmedText(postalCodeField));
        final String address1 = UIUtils.getTrimmedText(address1Field);
        final String address2 = UIUtils.getTrimmedText(address2Field);
        final String city = UIUtils.getTrimmedText(cityField);
        final String state = UIUtils.getTrimmedText(stateField);

        data.setFirstName(firstName);
        data.setLastName(lastName);
        data.setAddress1(address1);
        data.setAddress2(address2);
        data.setCity(city);
        data.setState(state);
        data.setZipCode(zipCode);
        data.setPostalCode(postalCode);

        // This assumes the spinner has a selection. The first launch preselects one through
        // preselectDefaultAgeGroup.
        @SuppressWarnings("unchecked")
        ResourcePair.SimplePair<String> selectedAgeGroup =
                (ResourcePair.SimplePair<String>) ageSpinner.getSelectedItem();
        data.setAgeGroup(selectedAgeGroup.getKey());

        // The address status is derived from the street, city and state values just written.
        data.setAddressStatus(WTEContract.AddressStatus.getAddressStatus(address1, city, state));

        // Track only values that differ from the previously stored ones
        if (!TextUtils.isEmpty(zipCode) && !zipCode.equals(savedAddressState.zipCode)) {
            getTrackingManager().trackZipCodeCapture(getTrackingSection());
        }

        if (!TextUtils.isEmpty(postalCode) && !postalCode.equals(savedAddressState.postalCode)) {
            getTrackingManager().trackPostalCodeCapture(getTrackingSection());
        }
        data.setConsentSnapshot(consentController.buildConsentSnapshot());

        // initLoader builds a new loader only when id 2 has none. onLoadFinished destroys it, so
        // each later save starts one with fresh data.
        LoaderManager.getInstance(this)
                .initLoader(2, createUserDataBundle(data), loaderCallbacks);
    }

    /**
     * Like setInProgress, the UI is refreshed only on an actual change.
     */
    public void setProgressEnabled(boolean flag) {
        if (progressEnabledFlag != flag) {
            progressEnabledFlag = flag;
            updateProgressState();
        }
    }

    public boolean isProgressEnabled() {
        return progressEnabledFlag || inProgressFromCallback;
    }

    /**
     * Pushes the combined state to the host's progress callback, the local spinner, every input,
     * both buttons and the consent controller.
     */
    public void updateProgressState() {
        final boolean inProgress = isProgressEnabled();
        progressProvider.getProgressCallback().showProgress(inProgress);
        progressView.setVisibility(inProgress ? View.VISIBLE : View.GONE);
        boolean enabled = !inProgress;
        firstNameWrapper.setEnabled(enabled);
        lastNameWrapper.setEnabled(enabled);
        address1Wrapper.setEnabled(enabled);
        address2Wrapper.setEnabled(enabled);
        zipCodeWrapper.setEnabled(enabled);
        postalCodeWrapper.setEnabled(enabled);
        cityWrapper.setEnabled(enabled);
        stateWrapper.setEnabled(enabled);
        ageSpinner.setEnabled(enabled);
        saveButton.setEnabled(enabled);
        // The save button is shown only when the form is idle and a consent config has arrived.
        // INVISIBLE keeps its layout space so the screen does not jump.
        saveButton.setVisibility(enabled && consentConfig != null ? View.VISIBLE : View.INVISIBLE);
        skipButtonView.setEnabled(enabled);

        consentController.setProgressEnabled(inProgress);
        consentController.setCheckboxesEnabled(enabled);
    }

    /**
     * An empty text hides the view. A non-empty text is set, but visibility is not changed.
     */
    public final void setTextOrHide(TextView tv, String s) {
        if (TextUtils.isEmpty(s)) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setText(s);
        }
    }

    /**
     * Handles only loader id 2, the save loader.
     */
    public final LoaderManager.LoaderCallbacks<LoaderResponse<Boolean>> loaderCallbacks =
            new LoaderManager.LoaderCallbacks<LoaderResponse<Boolean>>() {
                @Override
                public @NonNull
                Loader<LoaderResponse<Boolean>> onCreateLoader(
                        int id, @Nullable Bundle bundle) {
                    // Progress is turned on as the loader is built. The user data comes from the
                    // bundle made by createUserDataBundle.
                    if (id == 2) {
                        setProgressEnabled(true);
                        RegisterUserData userData = bundle.getParcelable(USER_DATA_KEY);
                        return new SavePostalAddressLoader(
                                requireContext(),
                                userData,
                                getTrackingScreen(),
                                getTrackingSection(),
                                captureType
                        );
                    }
                    return null;
                }

                @Override
                public void onLoadFinished(
                        @NonNull Loader<LoaderResponse<Boolean>> loader,
                        LoaderResponse<Boolean> response) {
                    final int id = loader.getId();
                    if (id == 2) {
                        // The loader is destroyed after each result, so the same outcome is not
                        // delivered again and the next save gets a new loader.
                        setProgressEnabled(false);
                        LoaderUtils.destroyLoader(LoaderManager.getInstance(PostalAddressFragment.this), id);
                        RegisterUserData userData = getRegistrationListener().getUserData();
                        // Only an explicit TRUE counts as success. A null or FALSE result goes to
                        // the rollback branch and shows the response message.
                        if (Boolean.TRUE.equals(response.getData())) {
                            getRegistrationListener().onAddress(userData);
                            finish(true);
                        } else {
                            // Roll back the unsaved fields
                            resetUserData(userData);
                            final Context context = requireContext();
                            UIUtils.longToast(context, response.getMessage());
                        }
                    }
                }

                @Override
                public void onLoaderReset(@NonNull Loader<LoaderResponse<Boolean>> loader) {

                }
            };

    /**
     * Does nothing without a snapshot. After applying it, the snapshot is cleared so a second call
     * cannot reapply stale values.
     */
    public void resetUserData(@NonNull RegisterUserData userData) {
        if (savedAddressState != null) {
            savedAddressState.applyToUserData(userData);
            savedAddressState = null;
        }
    }

    public void finish(boolean success) {
        // Only a successful save disables the postal address prompt. The listener is told in both
        // cases, identified by this fragment's tag.
        if (success) {
            new PostalAddressPrompt(getContext()).disable();
        }
        getRegistrationListener().onFragmentFinished(getTag());
    }

    @Nullable
    @Override
    public String getTrackingSection() {
        // Fixed section and screen names passed to tracking calls, loaders and link Intents.
        return "Initial_registration";
    }

    @Nullable
    @Override
    public String getTrackingScreen() {
        return "Postal_address";
    }

    @Nullable
    @Override
    public String getTrackingSubSource() {
        return null;
    }

    /**
     * The capture type is stored as its enum name, matching the safeValueOf read in onCreate.
     */
    public static Bundle prepareArgs(
            @Nullable AddressCaptureContent addressCaptureContent,
            @Nullable AddressCaptureType captureType
    ) {
        Bundle args = new Bundle(2);
        args.putParcelable(REGISTRATION_AB_TEST_STATE_KEY, addressCaptureContent);
        args.putString(CAPTURE_TYPE_KEY, captureType.name());
        return args;
    }

    /**
     * Holds the ten address and profile fields so they can be restored into RegisterUserData and
     * kept across recreation as a Parcelable.
     */
    public static final class AddressSnapshot implements Parcelable {
        public static final Creator<AddressSnapshot> CREATOR = new Creator<AddressSnapshot>() {
            @Override
            public AddressSnapshot createFromParcel(Parcel in) {
                return new AddressSnapshot(in);
            }

            @Override
            public AddressSnapshot[] newArray(int size) {
                return new AddressSnapshot[size];
            }
        };

        public String zipCode;
        public String postalCode;
        public String firstName;
        public String lastName;
        public String address1;
        public String address2;
        public String city;
        public String state;
        public String ageGroup;
        public int addressStatus;

        public AddressSnapshot() {
        }

        /**
         * Copies each field from the user data. applyToUserData writes the same ten fields back.
         */
        public static AddressSnapshot fromUserData(@NonNull RegisterUserData userData) {
            AddressSnapshot snapshot = new AddressSnapshot();

            snapshot.zipCode = userData.getZipCode();
            snapshot.postalCode = userData.getPostalCode();
            snapshot.firstName = userData.getFirstName();
            snapshot.lastName = userData.getLastName();
            snapshot.address1 = userData.getAddress1();
            snapshot.address2 = userData.getAddress2();
            snapshot.city = userData.getCity();
            snapshot.state = userData.getState();
            snapshot.ageGroup = userData.getAgeGroup();
            snapshot.addressStatus = userData.getAddressStatus();

            return snapshot;
        }

        public void applyToUserData(@NonNull RegisterUserData userData) {
            userData.setZipCode(zipCode);
            userData.setPostalCode(postalCode);
            userData.setFirstName(firstName);
            userData.setLastName(lastName);
            userData.setAddress1(address1);
            userData.setAddress2(address2);
            userData.setCity(city);
            userData.setState(state);
            userData.setAgeGroup(ageGroup);
            userData.setAddressStatus(addressStatus);
        }

        /**
         * The read order must match writeToParcel exactly: nine strings, zip first, then the
         * status int.
         */
        public AddressSnapshot(Parcel in) {
            zipCode = in.readString();
            postalCode = in.readString();
            firstName = in.readString();
            lastName = in.readString();
            address1 = in.readString();
            address2 = in.readString();
            city = in.readString();
            state = in.readString();
            ageGroup = in.readString();
            addressStatus = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(zipCode);
            dest.writeString(postalCode);
            dest.writeString(firstName);
            dest.writeString(lastName);
            dest.writeString(address1);
            dest.writeString(address2);
            dest.writeString(city);
            dest.writeString(state);
            dest.writeString(ageGroup);
            dest.writeInt(addressStatus);
        }
    }

    /**
     * Connects the consent provider to the screen. onResult stores the config and binds the
     * controller. onError shows an indefinite snackbar whose retry action calls connect() again.
     * onLoadingStateChanged feeds setInProgress.
     */
    public final InAppConsentProvider.Callback consentCallback = new InAppConsentProvider.Callback() {

        @Override
        public void onResult(@NotNull ConsentConfig config) {
            consentConfig = config;
            consentController.bind(config);
        }

        @Override
        public void onError(final @NonNull com.zennezo.consent.inappconsent.Error error) {
            consentController.onError();
            SnackbarUtil.makeWithAction(
                    getView(),
                    error.getMessage(),
                    Snackbar.LENGTH_INDEFINITE,
                    R.color.secondary4_5,
                    R.string.retry,
                    this::retry
            ).show();
        }

        private void retry(View v) {
            consentProvider.connect();
        }

        @Override
        public void onLoadingStateChanged(boolean inProgress) {
            setInProgress(inProgress);
        }
    };

    public InAppConsentProvider getInAppConsentProvider() {
        return consentProvider;
    }

    public ViewGroup getConsentCheckboxesParent() {
        return consentCheckboxesParent;
    }

    /**
     * The consent type number onAttach uses to pick the provider from ConsentManager.
     */
    public int getInAppConsentType() {
        return 5;
    }
}
