/*
 * Runs the screen where a signed-in user adds a child by reporting a birth: it collects the name,
 * birth date, gender, relationship and birth experience, validates the consent checkboxes, and
 * inserts the child through ChildUpdateOrInsertLoader on loader id 0. The consent form comes from
 * an InAppConsentProvider on loader id 1, whose callback feeds an InAppConsentViewController that
 * owns the checkboxes and the policy text. Two pairs of flags are merged before they reach the
 * views. The insert flags (progressEnabled, uiEnabled) and the consent flags (mConsentLoading,
 * notLoading) combine in updateProgressState and updateEnabledState. Each entry point that changes
 * data first checks authorization and asks for sign-in instead. The birth date and the consent
 * controller state survive recreation through the saved instance state.
 */
package com.zennezo.ui.fragment;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.zennezo.auth.AccountInfo;
import com.zennezo.consent.ConsentManager;
import com.zennezo.consent.InAppConsentProvider;
import com.zennezo.consent.inappconsent.ConsentConfig;
import com.zennezo.consent.inappconsent.InAppConsentViewController;
import com.zennezo.consent.inappconsent.snapshot.ConsentSnapshot;
import com.zennezo.content.ContentUtils;
import com.zennezo.content.loaders.ChildUpdateOrInsertLoader;
import com.zennezo.content.model.Child;
import com.zennezo.content.model.community.UserDataCache;
import com.zennezo.tracking.TrackingManager2;
import com.zennezo.ui.adapter.viewholder.SnackbarUtil;
import com.zennezo.ui.fragment.dialogs.ChangeBabyNameDialogFragment;
import com.zennezo.ui.fragment.dialogs.DialogClickListener;
import com.zennezo.ui.fragment.dialogs.Dialogs;
import com.zennezo.utils.FragmentUtils;
import com.zennezo.utils.LocationUtils;
import com.zennezo.utils.ResourcePair;
import com.zennezo.utils.UIUtils;
import com.zennezo.utils.UriOpenHelper;
import com.zennezo.utils.validation.Validator;
import com.qualalia.view.R;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ChildCreateFragment extends SettingsMainPregnancyChildFragment.BaseSettingsChildFragment
        implements View.OnClickListener,
        DatePickerDialogFragment.OnDateSetListenerProvider,
        DialogClickListener,
        DatePickerDialog.OnDateSetListener, View.OnTouchListener {
    /**
     * Both state keys are prefixed with this tag, so they do not clash with keys that the
     * superclass writes to the same bundle.
     */
    public static final String TAG = FragmentUtils.getTag(ChildCreateFragment.class);
    public static final String DUE_DATE_KEY = TAG + ".DUE_DATE";
    public static final String CONSENT_STATE_KEY = TAG + ".CONSENT_CONTROLLER_STATE";

    /**
     * Created in onViewCreated, so attemptSave and refreshForm check it for null before relying on
     * it.
     */
    public ChildUpdateOrInsertLoader.Helper loaderHelper;
    /**
     * Obtained in onCreate; onViewCreated then configures it and connects it.
     */
    public InAppConsentProvider mConsentProvider;

    /**
     * Birth date in epoch milliseconds. Long.MIN_VALUE marks it as unset and makes attemptSave do
     * nothing. onCreate replaces it with the current time or the saved value.
     */
    public long dueDate = Long.MIN_VALUE;

    public TextView dueDateView;
    public TextView babyNameView;
    public View dueDateParent;
    public Spinner relationshipSpinner;
    public Spinner genderSpinner;
    public Spinner birthExperienceSpinner;
    public Button saveButton;
    public View progressView;

    /**
     * Set while the child insert runs. updateProgressState ORs it with mConsentLoading to decide
     * whether the spinner shows.
     */
    public boolean progressEnabled;
    /**
     * Always the inverse of mConsentLoading; setConsentLoading keeps the two in step, and it gates
     * the enabled state together with uiEnabled.
     */
    public boolean notLoading = true;
    public boolean uiEnabled = true;
    public ViewGroup consentCheckboxesParent;
    public TextView policyPrivacyView;
    public InAppConsentViewController mConsentViewController;
    public boolean mConsentLoading;
    /**
     * Stays null until the consent provider returns a result; while it is null the save button
     * stays hidden.
     */
    public ConsentConfig mConsentConfig;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings_pregnancy_details_content_report_birth,
                container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // setupViews must run before anything below, because refreshForm and the consent
        // controller use the views it looks up.
        super.onViewCreated(view, savedInstanceState);

        setupViews(view, savedInstanceState);

        final LoaderManager loaderManager = LoaderManager.getInstance(this);
        final Context context = requireContext();
        // Loader id 0 is the child insert. The callbacks switch the form between its busy state
        // and its editable state, and they hand a saved child to the settings host.
        loaderHelper = new ChildUpdateOrInsertLoader.Helper(context, loaderManager) {

            @Override
            public void onStart(int loaderId) {
                // Only the insert loader tells the host that a birth report is starting.
                if (loaderId == 0) {
                    ChildCreateFragment.this.getSettingsHost().willReportBirth(true);
                }
                ChildCreateFragment.this.setProgressEnabled(true);
                ChildCreateFragment.this.setUiEnabled(false);
            }

            @Override
            public void onComplete(Loader<ChildUpdateOrInsertLoader.Response> loader,
                    @Nullable ChildUpdateOrInsertLoader.Response response) {
                // The save counts as a success only when a response exists and its data is
                // Boolean.TRUE; a null response or any other data is a failure.
                final boolean success = response != null &&
                        Boolean.TRUE.equals(response.getData());
                ChildCreateFragment.this.setProgressEnabled(false);
                ChildCreateFragment.this.setUiEnabled(true);
                if (success) {
                    final TrackingManager2 manager2 = ChildCreateFragment.this.getTrackingManager();
                    manager2.trackBirthDateCapture(ChildCreateFragment.this.getTrackingSection(),
                            ChildCreateFragment.this.getTrackingScreen());
                    // The loader still holds the Child that attemptSave passed in. Its local id
                    // and server uid are read from it for tracking, and the host receives it.
                    Child mChild = ((ChildUpdateOrInsertLoader) loader).getUpdate();
                    manager2.trackChildCreatedTap(ChildCreateFragment.this.getTrackingSection(),
                            ChildCreateFragment.this.getTrackingScreen(),
                            ChildCreateFragment.this.getArguments() != null
                                    ? ChildCreateFragment.this.getArguments().getString(
                                    SettingsMainPregnancyChildFragment.KEY_ADD_PREGNANCY_TACTIC_MODE) :
                                    "no_mode",
                            mChild.getLocalId(),
                            mChild.getServerUid());
                    ChildCreateFragment.this.getSettingsHost().onChildCreated(mChild);
                } else {
                    // This branch runs only on failure, so the snackbar always gets false as its
                    // outcome.
                    ChildCreateFragment.this.showSavedSnackbar(success, loaderHelper);
                }
            }
        };

        loaderHelper.setTracking(getTrackingSection(), getTrackingScreen());

        // This runs while mConsentViewController is still null. If an insert loader with id 0
        // already exists, the form starts disabled; otherwise uiEnabled stays true and nothing
        // changes.
        refreshForm();

        // Restores the checkbox state saved by onSaveInstanceState when the fragment is recreated,
        // and passes null on first creation.
        mConsentViewController = new InAppConsentViewController(
                consentCheckboxesParent,
                saveButton,
                policyPrivacyView,
                (linkView, url) -> openLink(linkView, url),
                savedInstanceState != null
                        ? (InAppConsentViewController.State) savedInstanceState.getParcelable(CONSENT_STATE_KEY)
                        : null);

        // The account, locale, callback and loader are all set before connect, so the provider's
        // first result already has everything it needs.
        mConsentProvider.account(getCached().getAccount());
        mConsentProvider.locale(LocationUtils.getPrimaryLocale(context));
        mConsentProvider.callback(mConsentCallback);
        mConsentProvider.loader(context, loaderManager, 1);
        mConsentProvider.connect();

        // Reattaches to an insert that is still in flight on id 0; startLoading then puts the form
        // back into its busy state.
        loaderHelper.reconnect(0, this::startLoading);

        getTrackingManager().trackChildCreatedPresentedTap(getTrackingScreen(),
                getTrackingSection(), getArguments() != null
                        ? getArguments().getString(SettingsMainPregnancyChildFragment.KEY_ADD_PREGNANCY_TACTIC_MODE)
                        : "no_mode");
        getTrackingManager().trackAddChildScreenView(
                getTrackingScreen(),
                getTrackingSection(),
                getArguments() != null
                        ? getArguments().getString(SettingsMainPregnancyChildFragment.KEY_ADD_PREGNANCY_TACTIC_MODE)
                        : "no_mode");
    }

    /**
     * The flag passed in is not read; any call disables the form and shows progress.
     */
    private void startLoading(Boolean loading) {
        setProgressEnabled(true);
        setUiEnabled(false);
    }

    private void openLink(View view, String url) {
        // Empty or null links are ignored. When UriOpenHelper cannot build an intent and returns
        // null, nothing is started either.
        if (!TextUtils.isEmpty(url)) {
            Context c = view.getContext();
            Intent i = UriOpenHelper.getInstance()
                    .uri(url)
                    .trackingSection(getTrackingSection())
                    .trackingScreen(getTrackingScreen())
                    .build(c);
            if (i != null) {
                c.startActivity(i);
            }
        }
    }

    public final void setupViews(@NonNull View view, @Nullable Bundle savedInstanceState) {
        TextView textView = view.findViewById(R.id.title);
        textView.setText(R.string.settings_create_child_title);
        textView = view.findViewById(R.id.description);
        textView.setText(R.string.settings_create_child_description);
        babyNameView = view.findViewById(R.id.baby_name);
        babyNameView.setOnClickListener(this);
        // The default name is set only on first creation, so recreation does not overwrite the
        // restored view state.
        if (savedInstanceState == null) {
            babyNameView.setText(AccountInfo.getDefaultBabyName(true));
        }
        final Context c = view.getContext();

        genderSpinner = view.findViewById(R.id.baby_gender_pick);

        // Each spinner item is a key and label pair built from two matching string arrays.
        // attemptSave reads the key of the selected item; the label is what the user sees.
        List<ResourcePair.SimplePair<String>> keyValues = Arrays.asList(ResourcePair.STRING.getPairs(c, R.array.baby_genders_child_keys, R.array.baby_genders_child));
        ArrayAdapter<ResourcePair.SimplePair<String>> genderAdapter = new ArrayAdapter<>(c, R.layout.spinner_item_settings, android.R.id.text1, keyValues);
        genderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        genderSpinner.setAdapter(genderAdapter);
        // The touch listener lets onTouch block the spinner from opening for users who are not
        // signed in.
        genderSpinner.setOnTouchListener(this);

        dueDateView = view.findViewById(R.id.due_date);
        dueDateParent = view.findViewById(R.id.due_date_parent);
        dueDateParent.setOnClickListener(this);

        relationshipSpinner = view.findViewById(R.id.baby_relationship_pick);
        List<ResourcePair.SimplePair<Integer>> relations = Arrays.asList(ResourcePair.INTEGER.getPairs(c, R.array.baby_relationships_keys, R.array.baby_relationships));
        ArrayAdapter<ResourcePair.SimplePair<Integer>> relationshipAdapter = new ArrayAdapter<>(c, R.layout.spinner_item_settings, android.R.id.text1, relations);
        relationshipAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        relationshipSpinner.setAdapter(relationshipAdapter);
        relationshipSpinner.setOnTouchListener(this);
        birthExperienceSpinner = view.findViewById(R.id.baby_birth_experience_pick);

        List<ResourcePair.SimplePair<Integer>> birthOptions = Arrays.asList(ResourcePair.INTEGER.getPairs(c, R.array.baby_birth_experience_keys, R.array.baby_birth_experience));
        ArrayAdapter<ResourcePair.SimplePair<Integer>> birthExperienceAdapter = new ArrayAdapter<>(c, R.layout.spinner_item_settings, android.R.id.text1, birthOptions);
        birthExperienceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        birthExperienceSpinner.setAdapter(birthExperienceAdapter);
        birthExperienceSpinner.setOnTouchListener(this);
        saveButton = view.findViewById(R.id.save);
        saveButton.setOnClickListener(this);
        progressView = view.findViewById(R.id.progress);

        consentCheckboxesParent = view.findViewById(R.id.consent_checkboxes_parent);
        policyPrivacyView = view.findViewById(R.id.policy_privacy);

        getSettingsHost().playHeaderAnimation(R.raw.create_child_logo_animation, null);
        UIUtils.getSupportActionBar(getActivity()).setTitle(R.string.title_add_child);
    }

    public final void setConsentLoading(boolean consentLoading) {
        // Runs only when the value changes, so repeated callbacks with the same state do not
        // refresh the views again.
        if (mConsentLoading != consentLoading) {
            mConsentLoading = consentLoading;
            // Consent loading disables the whole form, and the same change also switches the
            // progress indicator.
            notLoading = !consentLoading;
            updateProgressState();
            updateEnabledState();
        }
    }

    public final void showBabyNameDialog() {
        final UserDataCache cached = getCached();
        if (!cached.isAuthorized()) {
            requestAuthPrompt(2, Bundle.EMPTY);
            return;
        }
        final FragmentManager fm = getChildFragmentManager();
        final String tag = ChangeBabyNameDialogFragment.TAG;
        // Looking up the tag first keeps repeated taps from stacking several name dialogs.
        DialogFragment f = (DialogFragment) fm.findFragmentByTag(tag);
        if (f == null) {
            try {
                f = ChangeBabyNameDialogFragment.getInstance(UIUtils.getTrimmedText(babyNameView));
                // show commits a fragment transaction, which throws IllegalStateException once the
                // state has been saved; the tap is then dropped without notice.
                f.show(fm, tag);
            } catch (IllegalStateException ignored) {
            }
        }
    }

    @Override
    public DatePickerDialog.OnDateSetListener getOnDateSetListener(int requestCode) {
        // One listener serves every request code, because this screen has only one date field.
        return this;
    }

    @Override
    public void setProgressEnabled(boolean enabled) {
        // Skips the view update when the value is unchanged.
        if (progressEnabled != enabled) {
            progressEnabled = enabled;
            updateProgressState();
        }
    }

    public final void setDueDate(long dueDate) {
        this.dueDate = dueDate;
        // The field is stored before the text is formatted, so attemptSave sees the new value even
        // if formatting the text fails.
        String formattedDate = formatDueDate(dueDate);
        dueDateView.setText(formattedDate);
    }

    public final void showDueDatePicker() {
        final UserDataCache cached = getCached();
        if (!cached.isAuthorized()) {
            requestAuthPrompt(2, Bundle.EMPTY);
            return;
        }

        final FragmentManager fm = getChildFragmentManager();
        final String tag = DatePickerDialogFragment.TAG;
        DialogFragment f = (DialogFragment) fm.findFragmentByTag(tag);
        if (f == null) {
            // The picker opens on today, and its upper limit is now, so the user cannot pick a
            // future birth date. There is no lower limit.
            final Calendar c = Calendar.getInstance();
            final Bundle args = DatePickerDialogFragment.constructArgs(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
            DatePickerDialogFragment.setRange(args, Long.MIN_VALUE, c.getTimeInMillis());
            f = DatePickerDialogFragment.getInstance(args);
            f.show(fm, tag);
        }
    }

    public final void refreshForm() {
        // The form is editable only when the helper exists and no insert is registered on id 0.
        setUiEnabled(loaderHelper != null && !loaderHelper.hasLoader(0));
        setDueDate(dueDate);
    }

    @Override
    public void setUiEnabled(boolean enabled) {
        if (uiEnabled != enabled) {
            uiEnabled = enabled;
            updateEnabledState();
        }
    }

    public final void updateProgressState() {
        // Progress shows when either the insert or the consent load is busy.
        boolean active = progressEnabled || mConsentLoading;
        super.setProgressEnabled(active);
        progressView.setVisibility(active ? View.VISIBLE : View.GONE);

        // The save button is hidden while anything loads and until a consent config has arrived.
        // With active false and a config present it is VISIBLE; in every other case it is GONE.
        int updateViewVisibility = !!active || mConsentConfig == null ? View.GONE : View.VISIBLE;
        saveButton.setVisibility(updateViewVisibility);
        mConsentViewController.setProgressEnabled(active);
    }

    public final void updateEnabledState() {
        // Every control is enabled only when no insert blocks the form and no consent load is in
        // progress.
        final boolean enabled = uiEnabled && notLoading;
        super.setUiEnabled(enabled);
        dueDateParent.setEnabled(enabled);
        dueDateView.setEnabled(enabled);
        genderSpinner.setEnabled(enabled);
        babyNameView.setEnabled(enabled);
        relationshipSpinner.setEnabled(enabled);
        birthExperienceSpinner.setEnabled(enabled);
        saveButton.setEnabled(enabled);
        // Null while refreshForm runs before onViewCreated creates it; a new one has no checkboxes.
        if (mConsentViewController != null) {
            mConsentViewController.setCheckboxesEnabled(enabled);
        }
    }

    public final void attemptSave() {
        final UserDataCache cached = getCached();
        if (!cached.isAuthorized()) {
            requestAuthPrompt(2, Bundle.EMPTY);
            return;
        }

        final long birthday = dueDate;
        // This guard also covers the case where dueDate was never set.
        if (loaderHelper == null || birthday == Long.MIN_VALUE) {
            return;
        }

        final Validator validator = mConsentViewController.getValidator();
        // Errors from an earlier attempt are cleared first, so only the current check decides the
        // result and what the user sees.
        validator.resetAllErrors();
        if (!validator.validate(true)) {
            return;
        }

        // An empty trimmed name falls back to the default baby name when the Child is built.
        final String name = UIUtils.getTrimmedText(babyNameView);

        ResourcePair.SimplePair<String> genderPair = (ResourcePair.SimplePair<String>) genderSpinner.getSelectedItem();
        final String gender;
        if (genderPair != null) {
            gender = genderPair.getKey();
        } else {
            // With nothing selected, gender is stored as "unknown", and relationship and birth
            // experience fall back to 0.
            gender = "unknown";
        }
        ResourcePair.SimplePair<Integer> pair = (ResourcePair.SimplePair<Integer>) relationshipSpinner.getSelectedItem();
        final int relationShip;
        if (pair != null) {
            relationShip = pair.getKey();
        } else {
            relationShip = 0;
        }
        pair = (ResourcePair.SimplePair<Integer>) birthExperienceSpinner.getSelectedItem();
        final int birthExperience;
        if (pair != null) {
            birthExperience = pair.getKey();
        } else {
            birthExperience = 0;
        }

        try {
            // The chosen date is used as both the birthday and the expected birthday, and the
            // child is marked active and as a reported birth.
            final Child child
                    = new Child()
                    .setActive(true)
                    .setBirthday(birthday)
                    .setExpectedBirthday(birthday)
                    .setBirthExperience(birthExperience)
                    .setGender(gender)
                    .setName(ContentUtils.optString(name, AccountInfo.getDefaultBabyName(true)))
                    .setRelationship(relationShip)
                    .setReportedBirth(true)
                    .setUserReportedBirth(true);

            // The snapshot is given to the helper before insert, so it goes with this insert.
            ConsentSnapshot snapshot = mConsentViewController.buildConsentSnapshot();
            loaderHelper.setConsentSnapshot(snapshot);
            loaderHelper.insert(0, cached.getAccount(), child);
        } catch (IllegalStateException ignored) {
        }
    }

    @Override
    public void onRightButtonClick(Dialogs dialog, Bundle arguments) {
        switch (dialog) {
            case CHANGE_BABY_NAME:
                // An empty name from the dialog resets the field to the default baby name instead
                // of leaving it blank.
                babyNameView.setText(ContentUtils.optString(
                        ChangeBabyNameDialogFragment.getBabyName(arguments),
                        AccountInfo.getDefaultBabyName(true)));
                break;
        }
    }

    @Override
    public void onLeftButtonClick(Dialogs dialog, Bundle arguments) {
        // do nothing
    }

    @Override
    public void onClick(View view) {
        // Routes clicks from the name field, the date row and the save button; setupViews
        // registers this listener only on those views.
        final int id = view.getId();
        switch (id) {
            case R.id.baby_name:
                showBabyNameDialog();
                break;
            case R.id.due_date_parent:
                showDueDatePicker();
                break;
            case R.id.save:
                attemptSave();
                break;
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // The Calendar starts at the current instant, and only the year, month and day are
        // replaced, so the stored value keeps the current time of day. The month comes from
        // DatePicker and is zero-based, as Calendar expects.
        final Calendar c = Calendar.getInstance();
        c.set(year, month, dayOfMonth);
        setDueDate(c.getTimeInMillis());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored value is read back with getLong, which returns 0 when the key is absent. On
        // first creation the date defaults to the current moment.
        if (savedInstanceState != null) {
            dueDate = savedInstanceState.getLong(DUE_DATE_KEY);
        } else {
            dueDate = System.currentTimeMillis();
        }

        mConsentProvider = ConsentManager.getInstance(requireContext())
                .getInAppConsentProvider(2);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // For a user who is not signed in, swallowing ACTION_DOWN keeps the spinner from opening,
        // and ACTION_UP shows the sign-in prompt once per tap. Signed-in users get the normal
        // spinner behavior because false is returned.
        if ((motionEvent.getAction() == MotionEvent.ACTION_DOWN) && (!getCached().isAuthorized())) {
            return true;
        } else if ((motionEvent.getAction() == MotionEvent.ACTION_UP) && (!getCached().isAuthorized())) {
            requestAuthPrompt(2, Bundle.EMPTY);
            return true;
        }
        return false;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(DUE_DATE_KEY, dueDate);

        // The controller exists only after onViewCreated, so saving state before that point stores
        // only the date.
        InAppConsentViewController controller = mConsentViewController;
        if (controller != null) {
            outState.putParcelable(CONSENT_STATE_KEY, controller.getSaveInstanceState());
        }
    }

    public final InAppConsentProvider.Callback mConsentCallback = new InAppConsentProvider.Callback() {

        @Override
        public void onResult(@NotNull ConsentConfig config) {
            // The stored config lets updateProgressState show the save button the next time it
            // runs.
            mConsentConfig = config;
            mConsentViewController.bind(config);
        }

        @Override
        public void onError(@NonNull com.zennezo.consent.inappconsent.Error error) {
            mConsentViewController.onError();
            // The snackbar's Retry action calls connect on the provider again, which starts a
            // fresh consent load.
            SnackbarUtil.makeWithAction(getView(), error.getMessage(),
                    -2, R.color.secondary4_5,
                    R.string.retry,
                    ignored -> retry()).show();
        }

        @Override
        public void onLoadingStateChanged(boolean isLoading) {
            // Drives both the progress indicator and the enabled state through setConsentLoading.
            setConsentLoading(isLoading);
        }

        private void retry() {
            mConsentProvider.connect();
        }
    };
}
