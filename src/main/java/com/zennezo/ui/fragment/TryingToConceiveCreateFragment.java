/*
 * Lets a signed-in user start a trying-to-conceive record: they pick a conception period month, a
 * conception type and, optionally, a birthday, accept consents, then save. Consent configuration
 * comes from an InAppConsentProvider that runs on loader id 1. It is bound into an
 * InAppConsentViewController, which also validates the checkboxes and builds the consent snapshot.
 * Saving runs loader id 0, which batches a record command and, when the birthday differs from the
 * account's, a user update; the outcome goes to the settings host and to tracking. Progress is
 * shown while either the save or the consent load is running, and controls are enabled only when
 * both are idle.
 */
package com.zennezo.ui.fragment;

import android.accounts.Account;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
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

import com.google.android.material.snackbar.Snackbar;
import com.zennezo.ZenneZoConfig;
import com.zennezo.auth.AccountInfo;
import com.zennezo.consent.ConsentManager;
import com.zennezo.consent.InAppConsentProvider;
import com.zennezo.consent.inappconsent.ConsentConfig;
import com.zennezo.consent.inappconsent.InAppConsentViewController;
import com.zennezo.consent.inappconsent.snapshot.ConsentSnapshot;
import com.zennezo.content.WTEContract;
import com.zennezo.content.commands.ChangeTryingToConceiveModeCommand;
import com.zennezo.content.commands.UpdateCommand;
import com.zennezo.content.model.TryingToConceive;
import com.zennezo.content.model.community.UserDataCache;
import com.zennezo.net.commands.UserInsertHelper;
import app.loaders.TypedLoader;
import com.zennezo.tracking.TrackingManager2Helper;
import com.zennezo.ui.LoaderUtils;
import com.zennezo.ui.adapter.viewholder.SnackbarUtil;
import com.zennezo.ui.fragment.dialogs.DialogClickListener;
import com.zennezo.ui.fragment.dialogs.Dialogs;
import com.zennezo.ui.fragment.dialogs.UserBirthdayPickerDialogFragment;
import com.zennezo.ui.view.WheelDatePicker;
import com.zennezo.utils.DateTrimmer;
import com.zennezo.utils.FragmentUtils;
import com.zennezo.utils.LoaderResponse;
import com.zennezo.utils.LocationUtils;
import com.zennezo.utils.ResourcePair;
import com.zennezo.utils.UIUtils;
import com.zennezo.utils.UriOpenHelper;
import com.zennezo.utils.spans.CenterImageSpan;
import com.zennezo.utils.validation.Validator;
import com.qualalia.view.R;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Implements two kinds of date listener: the platform DatePickerDialog callback writes the
 * birthday, and the wheel picker callback writes the conception period start. The date clear
 * listener marks the birthday as deliberately cleared.
 */
public class TryingToConceiveCreateFragment extends SettingsMainTryingToConceiveFragment.TryingToConceiveBaseFragment
        implements
            View.OnClickListener,
            DatePickerDialogFragment.OnDateSetListenerProvider,
            DialogClickListener,
            DatePickerDialog.OnDateSetListener,
            View.OnTouchListener,
            MonthYearWheelDatePickerDialogFragment.OnDateSetListener,
            MonthYearWheelDatePickerDialogFragment.OnDateSetListenerProvider,
            UserBirthdayPickerDialogFragment.DateClearListener {

    public static final String FRAGMENT_TAG = FragmentUtils.getTag(TryingToConceiveCreateFragment.class);
    /**
     * KEY_USER_BIRTHDAY is read by onCreate from saved state and by the save loader from its args.
     * KEY_RECORD and KEY_CONSENT_SNAPSHOT go only into loader args. The remaining keys go only
     * into saved state.
     */
    public static final String KEY_USER_BIRTHDAY = FRAGMENT_TAG + ".USER_BIRTHDAY";
    public static final String KEY_CONCEPTION_PERIOD_START = FRAGMENT_TAG + ".CONCEPTION_PERIOD_START";
    public static final String KEY_INITIAL_PLACE = FRAGMENT_TAG + ".KEY_INITIAL_PLACE";
    public static final String KEY_RECORD = FRAGMENT_TAG + ".RECORD";
    public static final String KEY_CONSENT_SNAPSHOT = FRAGMENT_TAG + ".CONSENT_SNAPSHOT";
    public static final String KEY_CONSENT_CONTROLLER_STATE = FRAGMENT_TAG + ".CONSENT_CONTROLLER_STATE";

    /**
     * Fragment argument key, read once in onCreate when there is no saved state; after that the
     * value is carried by KEY_INITIAL_PLACE.
     */
    public static final String EXTRA_INITIAL_PLACE = FRAGMENT_TAG + ".EXTRA_INITIAL_PLACE";

    // Marker for a birthday explicitly cleared by the user
    private static final long BIRTHDAY_CLEARED = Long.MIN_VALUE + 1;

    // Views
    public TextView userBirthdayText;
    public View userBirthdayParent;
    public TextView conceptionPeriodStartText;
    public View conceptionPeriodStartParent;
    public Spinner conceptionTypeSpinner;
    public Button saveButton;
    public ViewGroup consentCheckboxesParent;
    public TextView policyPrivacyView;
    public View progressView;

    public Calendar calendar;
    /**
     * Long.MIN_VALUE means "not set" for both dates. BIRTHDAY_CLEARED is a different value, so a
     * deliberate clear can be told apart from never having picked a birthday.
     */
    public long userBirthday = Long.MIN_VALUE;
    public long conceptionPeriodStart = Long.MIN_VALUE;
    public String initialPlace;

    /**
     * progressEnabled tracks the save request and consentLoading tracks the consent fetch;
     * updateProgressState shows progress while either is true. uiEnabled and notLoading are ANDed
     * in updateEnabledState, so controls come back only when both the save and the consent load
     * are idle.
     */
    public boolean progressEnabled;
    public boolean consentLoading;
    public boolean notLoading = true;
    public boolean uiEnabled = true;

    // Provider
    public InAppConsentProvider consentProvider;
    // Config
    public ConsentConfig consentConfig;
    // View Controller
    public InAppConsentViewController consentViewController;

    /**
     * Registered with the provider in onViewCreated, and every branch touches
     * consentViewController, which is created in that same method.
     */
    public final InAppConsentProvider.Callback consentCallback = new InAppConsentProvider.Callback() {

        @Override
        public void onResult(@NotNull ConsentConfig consent) {
            // The stored config decides save button visibility in updateProgressState; while it is
            // null the button stays hidden.
            TryingToConceiveCreateFragment.this.consentConfig = consent;
            TryingToConceiveCreateFragment.this.consentViewController.bind(consent);
        }

        @Override
        public void onError(@NonNull com.zennezo.consent.inappconsent.Error e) {
            // The error text is shown in an indefinite snackbar whose retry action calls connect
            // again on the same provider.
            TryingToConceiveCreateFragment.this.consentViewController.onError();
            // Show retry button
            SnackbarUtil.makeWithAction(TryingToConceiveCreateFragment.this.getView(), e.getMessage(),
                            Snackbar.LENGTH_INDEFINITE,
                            R.color.secondary4_5,
                            R.string.retry,
                            this::retryConnect
                    )
                    .show();
        }

        @Override
        public void onLoadingStateChanged(boolean isLoading) {
            // Goes through setConsentLoading, which ignores a repeat of the current state.
            TryingToConceiveCreateFragment.this.setConsentLoading(isLoading);
        }

        private void retryConnect(View v) {
            TryingToConceiveCreateFragment.this.consentProvider.connect();
        }
    };

    public final LoaderManager.LoaderCallbacks<Object> loaderCallbacks =
            new LoaderManager.LoaderCallbacks<Object>() {
                @NonNull
                @Override
                public Loader<Object> onCreateLoader(int id, @Nullable Bundle args) {
                    // Only id 0 is created through these callbacks. The consent provider is given
                    // id 1 for its own loader, so the two never share a LoaderManager slot.
                    switch (id) {
                        case 0: {
                            // The form is locked here as well, so a save started from attemptSave
                            // stays locked until onLoadFinished unlocks it.
                            setProgressEnabled(true);
                            setUiEnabled(false);

                            // args always comes from attemptSave. When onViewCreated reattaches
                            // with null args, initLoader reuses the existing loader and does not
                            // call this method.
                            Account account = args.getParcelable(ZenneZoConfig.Intent.EXTRA_ACCOUNT);
                            UserDataCache cached = getCached();
                            long userId = cached.getLocalUserId();

                            @SuppressWarnings("ConstantConditions")
                            ConsentSnapshot consentSnapshot =
                                    args.getParcelable(KEY_CONSENT_SNAPSHOT);

                            // The record command is added to the batch first, which is why
                            // onLoadFinished reads the record from results.get(0).
                            ChangeTryingToConceiveModeCommand ttc =
                                    TtcRecordCommands.getInstance(
                                            account,
                                            (TryingToConceive) args.getParcelable(KEY_RECORD),
                                            true);
                            ttc.consentSnapshot = consentSnapshot;
                            UpdateCommand userUpdateCommand = null;
                            // The birthday is read back with the same unset default. A user update
                            // is queued only when it differs from the account's stored birthday,
                            // so an unchanged birthday saves just the record.
                            long birthday = args.getLong(KEY_USER_BIRTHDAY, Long.MIN_VALUE);
                            if (birthday != getAccountInfo().getBirthDay()) {
                                ContentValues cv = new ContentValues(2);
                                // The unset value Long.MIN_VALUE is written as a null Birthdate;
                                // any other value is stored as a number.
                                cv.put("Birthdate", birthday == Long.MIN_VALUE ? null : Long.valueOf(birthday));
                                cv.put("mSyncStatusId", Integer.valueOf(1));
                                UserInsertHelper.Status status = new UserInsertHelper.Status(cached.getAccount());
                                status.success = true;
                                status.isUserChanged = true;
                                userUpdateCommand =
                                        new UpdateCommand(WTEContract.signByAccount(Uri.withAppendedPath(
                                                WTEContract.User.CONTENT_URI,
                                                String.valueOf(userId)),
                                                account),
                                                cv,
                                                null,
                                                null);
                            }

                            TypedLoader loader = TtcRecordCommands.newBatchLoader(requireContext(), true);
                            TtcRecordCommands.add(loader, ttc);
                            if (userUpdateCommand != null) {
                                TtcRecordCommands.add(loader, userUpdateCommand);
                            }
                            return loader;
                        }
                        default: {
                            return null;
                        }
                    }
                }

                @Override
                public void onLoadFinished(@NonNull Loader<Object> loader,
                                           Object data) {
                    // success is computed once; it gates result parsing, add-record tracking and
                    // the failure toast.
                    final boolean success = TtcRecordCommands.isSuccess(data);
                    TryingToConceive ttc = null;
                    final int loaderId = loader.getId();
                    switch (loaderId) {
                        case 0: {
                            if (success && TtcRecordCommands.getResults(data) != null) {
                                final List<Bundle> results = TtcRecordCommands.getResults(data);
                                ttc = TtcRecordCommands.getRecord(results.get(0));
                                // Any result with an update count of exactly 1 counts as the
                                // birthday update having applied. The break keeps it to one
                                // tracking event per save. trackBirthdayChange reads the current
                                // userBirthday field, not the value sent in args.
                                for (Bundle result : results) {
                                    if (UpdateCommand.getUpdateCount(result) == 1) {
                                        trackBirthdayChange();
                                        break;
                                    }
                                }
                            }
                            // The host is told on failure too, in which case ttc is still null.
                            getSettingsHost().onTryingToConceiveCreated(ttc);
                            if (success) {
                                getTrackingManager().trackAddTtcFeed(
                                        TrackingManager2Helper.getTTCMethodName(ttc),
                                        initialPlace
                                );
                            }
                            break;
                        }
                    }
                    // attemptSave refuses to run while loader 0 exists, so destroying it here is
                    // what allows another save. It also stops onViewCreated from reattaching to a
                    // finished request after recreation.
                    LoaderUtils.destroyLoader(LoaderManager.getInstance(TryingToConceiveCreateFragment.this), loaderId);
                    if (!success) {
                        UIUtils.shortToast(requireContext(), "Operation failed");
                    }
                    // The UI unlocks on both success and failure.
                    setProgressEnabled(false);
                    setUiEnabled(true);
                }

                @Override
                public void onLoaderReset(@NonNull Loader<Object> loader) {
                }
            };

    /**
     * Turns a picked date into the first day of that month. dayOfMonth is ignored and replaced by
     * the calendar's actual minimum (1 for a Gregorian calendar), so picking the 17th gives the
     * 1st of the same month and year. The passed Calendar is mutated, so the shared calendar field
     * keeps this value afterwards.
     */
    public static long toMonthStartMillis(@NonNull Calendar calendar, int year, int month, int dayOfMonth) {
        calendar.set(year, month, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
        DateTrimmer.trimToDay(calendar);
        return calendar.getTimeInMillis();
    }

    /**
     * Applies the same month-start normalization, starting from an instant. The Calendar ends up
     * set to the returned value, which prepareConceptionDatePickerArgs relies on before it steps
     * back ten years.
     */
    public static long getMonthStartMillis(@NonNull Calendar calendar, long millis) {
        calendar.setTimeInMillis(millis);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
        DateTrimmer.trimToDay(calendar);
        return calendar.getTimeInMillis();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.calendar = Calendar.getInstance();
        // Restored state takes priority over account data, so an edited but unsaved birthday
        // survives recreation.
        if (savedInstanceState != null) {
            this.userBirthday = savedInstanceState.getLong(KEY_USER_BIRTHDAY);
            this.conceptionPeriodStart = savedInstanceState.getLong(KEY_CONCEPTION_PERIOD_START);
            this.initialPlace = savedInstanceState.getString(KEY_INITIAL_PLACE);
        } else {
            AccountInfo accountInfo = getAccountInfo();
            // Without an account the birthday stays at Long.MIN_VALUE, the unset state.
            if (accountInfo.hasAccount()) {
                this.userBirthday = accountInfo.getBirthDay();
            }
            Bundle arguments = getArguments();
            if (arguments != null) {
                initialPlace = arguments.getString(EXTRA_INITIAL_PLACE);
            }
        }
        this.consentProvider = ConsentManager.getInstance(requireContext())
                .getInAppConsentProvider(3);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound first: the controller takes the checkbox container, save button and
        // privacy text, and refreshViews writes into the date texts.
        bindViews(view, savedInstanceState);
        LoaderManager loaderManager = LoaderManager.getInstance(this);
        this.consentViewController = new InAppConsentViewController(
                consentCheckboxesParent,
                saveButton,
                policyPrivacyView,
                this::openLink,
                savedInstanceState != null
                        ? (InAppConsentViewController.State) savedInstanceState.getParcelable(KEY_CONSENT_CONTROLLER_STATE)
                        : null
        );
        // Must run after the controller exists, because enabling passes through
        // consentViewController.setCheckboxesEnabled.
        refreshViews();
        this.consentProvider.account(getCached().getAccount());
        Context context = requireContext();
        this.consentProvider.locale(LocationUtils.getPrimaryLocale(context));
        // The callback is set before connect, so the first result and loading changes reach this
        // fragment.
        this.consentProvider.callback(this.consentCallback);
        this.consentProvider.loader(context, loaderManager, /*id=*/1);
        this.consentProvider.connect();
        // A save loader that survived recreation is reattached with null args. The LoaderManager
        // reuses it, and its result still arrives in loaderCallbacks to finish the save.
        if (loaderManager.getLoader(0) != null) {
            setProgressEnabled(true);
            setUiEnabled(false);
            loaderManager.initLoader(0, null, this.loaderCallbacks);
        }
    }

    public final void bindViews(@NonNull View view, @Nullable Bundle savedInstanceState) {
        TextView tv;
        Context context = view.getContext();
        tv = view.findViewById(com.comscore.R.id.title);
        tv.setText(R.string.settings_trying_to_conceive_create_title);
        Drawable hearts = UIUtils.getDrawable(context, R.drawable.ic_hearts_2);
        // A drawable needs bounds before a span can draw it; the intrinsic size keeps the icon at
        // its natural dimensions.
        hearts.setBounds(0, 0, hearts.getIntrinsicWidth(), hearts.getIntrinsicHeight());
        // The single character is only a placeholder that CenterImageSpan draws over.
        // expandTemplate then puts this span into the template's first placeholder.
        SpannableString heartsSymbol = new SpannableString(".");
        heartsSymbol.setSpan(new CenterImageSpan(hearts),
                0,
                heartsSymbol.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tv = view.findViewById(R.id.description);
        CharSequence descText = TextUtils.expandTemplate(
                context.getText(R.string.settings_trying_to_conceive_create_description_template),
                heartsSymbol);
        tv.setText(descText);
        this.userBirthdayText = view.findViewById(R.id.user_birthday);
        this.userBirthdayParent = view.findViewById(R.id.user_birthday_parent);
        this.userBirthdayParent.setOnClickListener(this);
        this.conceptionPeriodStartText = view.findViewById(R.id.conception_period_start);
        this.conceptionPeriodStartParent = view.findViewById(R.id.conception_period_start_parent);
        this.conceptionPeriodStartParent.setOnClickListener(this);
        Spinner spinner = view.findViewById(R.id.conception_type_pick);
        this.conceptionTypeSpinner = spinner;
        // Spinner items are key/label pairs built from two parallel arrays; attemptSave reads the
        // Integer key of the selected pair as the conception type.
        List<?> spinnerItems =
                Arrays.asList(
                        ResourcePair.INTEGER.getPairs(
                                context,
                                R.array.conception_type_unknown_keys,
                                R.array.conception_type_unknown
                        )
                );
        ArrayAdapter<?> spinnerAdapter =
                new ArrayAdapter<>(context, R.layout.spinner_item_settings, android.R.id.text1, spinnerItems);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerAdapter);
        // With this touch listener, onTouch can stop the spinner from opening for a user who is
        // not authorized.
        spinner.setOnTouchListener(this);
        this.progressView = view.findViewById(R.id.progress);
        this.saveButton = view.findViewById(R.id.save);
        this.saveButton.setOnClickListener(this);
        this.consentCheckboxesParent = view.findViewById(R.id.consent_checkboxes_parent);
        this.policyPrivacyView = view.findViewById(R.id.policy_privacy);
        getSettingsHost().playHeaderAnimation(R.raw.trying_to_conceive_create_animation, /*listener=*/null);
        //noinspection ConstantConditions
        UIUtils.getSupportActionBar(requireActivity())
                .setTitle(R.string.title_trying_to_conceive_create);
    }

    /**
     * Called from the consent callback. notLoading is kept as the inverse so updateEnabledState
     * can AND it with uiEnabled. Only an actual change updates progress and enabled state.
     */
    public final void setConsentLoading(boolean isLoading) {
        if (this.consentLoading != isLoading) {
            this.consentLoading = isLoading;
            this.notLoading = !isLoading;
            updateProgressState();
            updateEnabledState();
        }
    }

    /**
     * Handles links from the consent views through UriOpenHelper, tagged with this screen's
     * tracking section and screen. An empty url or a null intent does nothing.
     */
    private void openLink(@NonNull View v, @Nullable String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Context context = v.getContext();
        Intent intent = UriOpenHelper.getInstance()
                .uri(url)
                .trackingSection(getTrackingSection())
                .trackingScreen(getTrackingScreen())
                .build(context);
        if (intent != null) {
            context.startActivity(intent);
        }
    }


    /**
     * Unauthorized users get an auth prompt instead of the picker. The tag lookup stops a second
     * dialog from opening when one is already attached to the child FragmentManager. The initial
     * date falls back to the account birthday while none has been picked here.
     */
    public final void showBirthdayPicker() {
        UserDataCache cached = getCached();
        if (!cached.isAuthorized()) {
            requestAuthPrompt(0, Bundle.EMPTY);
            return;
        }
        FragmentManager fm = getChildFragmentManager();
        DialogFragment f = (DialogFragment) fm.findFragmentByTag(UserBirthdayPickerDialogFragment.TAG);
        if (f == null) {
            long birthday =
                    this.userBirthday != Long.MIN_VALUE
                            ? this.userBirthday
                            : getAccountInfo().getBirthDay();
            f = UserBirthdayPickerDialogFragment.getInstance(birthday);
            f.show(fm, UserBirthdayPickerDialogFragment.TAG);
        }
    }

    public final void showConceptionPeriodPicker() {
        UserDataCache cached = getCached();
        // Unlike the birthday picker and attemptSave, this returns without showing an auth prompt.
        if (!cached.isAuthorized()) {
            return;
        }
        FragmentManager fm = getChildFragmentManager();
        DialogFragment f = (DialogFragment) fm.findFragmentByTag(MonthYearWheelDatePickerDialogFragment.TAG);
        if (f == null) {
            f = MonthYearWheelDatePickerDialogFragment.getInstance(
                    prepareConceptionDatePickerArgs(
                            this.calendar,
                            conceptionPeriodStart));
            f.show(fm, MonthYearWheelDatePickerDialogFragment.TAG);
        }
    }

    /**
     * The initial month is the saved start or, if unset, the current month. The allowed range runs
     * from the start of the month ten years back to the start of the current month. Trace: after
     * maxDate the calendar sits on the current month start, and subtracting ten years then
     * normalizing gives that same month ten years earlier as minDate. The Calendar argument is
     * left changed.
     */
    @NonNull
    public static Bundle prepareConceptionDatePickerArgs(
            @NonNull Calendar calendar,
            long conceptionPeriodStart) {
        // Pick actual time
        long currentTime = System.currentTimeMillis();
        calendar.setTimeInMillis(conceptionPeriodStart == Long.MIN_VALUE ? currentTime : conceptionPeriodStart);
        Bundle args = MonthYearWheelDatePickerDialogFragment.constructArgs(
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
        long maxDate = getMonthStartMillis(calendar, currentTime);
        calendar.add(Calendar.YEAR, -10);
        long minDate = getMonthStartMillis(calendar, calendar.getTimeInMillis());
        MonthYearWheelDatePickerDialogFragment.setRange(args, minDate, maxDate);
        return args;
    }

    /**
     * Each date setter updates both the field and its text, so the view always matches the stored
     * value; refreshViews reapplies both.
     */
    public final void setUserBirthday(long birthday) {
        this.userBirthday = birthday;
        this.userBirthdayText.setText(formatBirthday(birthday));
    }

    public final void trackBirthdayChange() {
        // A cleared birthday and a picked birthday are tracked as different events; an unset
        // birthday tracks nothing.
        if (this.userBirthday == BIRTHDAY_CLEARED) {
            getTrackingManager().trackUserBirthDateClear(getTrackingSection(), getTrackingScreen());
        } else if (this.userBirthday != Long.MIN_VALUE){
            getTrackingManager().trackUserBirthDateCapture(getTrackingSection(), getTrackingScreen());
        }
    }

    public final void setConceptionPeriodStart(long date) {
        this.conceptionPeriodStart = date;
        this.conceptionPeriodStartText.setText(formatConceptionDate(date));
    }

    /**
     * The form starts disabled when a save loader already exists. setUiEnabled acts only on a
     * change, so with no loader and uiEnabled still true this changes nothing.
     */
    public final void refreshViews() {
        LoaderManager lm = LoaderManager.getInstance(this);
        Loader<?> loader = lm.getLoader(0);
        setUiEnabled(loader == null);
        setUserBirthday(this.userBirthday);
        setConceptionPeriodStart(this.conceptionPeriodStart);
    }
    /**
     * Enable / disable UI depending on uiEnabled && notLoading state.
     */
    public final void updateEnabledState() {
        // The base class and every control, including the consent checkboxes, get the combined
        // flag. Save button visibility is handled separately in updateProgressState.
        final boolean enabled = this.uiEnabled && this.notLoading;
        super.setUiEnabled(enabled);
        this.userBirthdayParent.setEnabled(enabled);
        this.userBirthdayText.setEnabled(enabled);
        this.conceptionPeriodStartParent.setEnabled(enabled);
        this.conceptionPeriodStartText.setEnabled(enabled);
        this.conceptionTypeSpinner.setEnabled(enabled);
        this.saveButton.setEnabled(enabled);
        this.consentViewController.setCheckboxesEnabled(enabled);
    }

    /**
     * Checks run in this order: sign-in, then a save already in flight, then consent validation
     * after clearing earlier errors. Failing any check returns with nothing started.
     */
    @SuppressWarnings("ConstantConditions")
    public final void attemptSave() {
        UserDataCache cached = getCached();
        if (!cached.isAuthorized()) {
            requestAuthPrompt(0, Bundle.EMPTY);
            return;
        }
        LoaderManager lm = LoaderManager.getInstance(this);
        Loader<?> loader = lm.getLoader(0);
        if (loader != null) {
            return;
        }
        Validator validator = consentViewController.getValidator();
        validator.resetAllErrors();
        if (!validator.validate(/*focus*/true)) {
            return;
        }
        ResourcePair.SimplePair spinnerItem =
                (ResourcePair.SimplePair) conceptionTypeSpinner.getSelectedItem();
        // With no selection the conception type falls back to 0.
        int conceptionType =
                spinnerItem != null ? ((Integer) spinnerItem.getKey()).intValue() : 0;
        TryingToConceive ttc = new TryingToConceive()
                .setActive(true)
                .setStartDate(this.conceptionPeriodStart)
                .setConceptionType(conceptionType);
        ConsentSnapshot consentSnapshot = consentViewController.buildConsentSnapshot();
        // These four entries are exactly what onCreateLoader reads for id 0. The birthday is
        // always sent, and the loader decides whether it differs from the account value.
        Bundle args = new Bundle(4);
        args.putParcelable(KEY_RECORD, ttc);
        args.putParcelable(ZenneZoConfig.Intent.EXTRA_ACCOUNT, cached.getAccount());
        args.putLong(KEY_USER_BIRTHDAY, this.userBirthday);
        args.putParcelable(KEY_CONSENT_SNAPSHOT, consentSnapshot);
        // Because loader 0 was checked to be absent, initLoader creates it through onCreateLoader,
        // which locks the form.
        lm.initLoader(0, args, this.loaderCallbacks);
    }

    @Override
    public void onClick(View v) {
        // The ids match the three click targets registered in bindViews.
        switch (v.getId()) {
            case R.id.conception_period_start_parent: {
                showConceptionPeriodPicker();
                break;
            }
            case R.id.save: {
                attemptSave();
                break;
            }
            case R.id.user_birthday_parent: {
                showBirthdayPicker();
                break;
            }
        }
    }

    /**
     * The same listener is returned for every request code, so any platform date picker result is
     * taken as the birthday.
     */
    @Override
    public DatePickerDialog.OnDateSetListener getOnDateSetListener(int code) {
        return this;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        final Calendar c = this.calendar;
        c.set(year, month, dayOfMonth);
        setUserBirthday(c.getTimeInMillis());
    }

    @Override
    public MonthYearWheelDatePickerDialogFragment.OnDateSetListener getOnWheelDateSetListener(int id) {
        return this;
    }

    @Override
    public void onDateSet(@NonNull WheelDatePicker picker, int year, int month, int dayOfMonth) {
        // A wheel picker result is always stored as a month start via toMonthStartMillis.
        setConceptionPeriodStart(
                toMonthStartMillis(this.calendar, year, month, dayOfMonth));
    }

    @Override
    public void onLeftButtonClick(Dialogs dialogs, Bundle args) {
    }

    @Override
    public void onRightButtonClick(Dialogs dialogs, Bundle args) {
    }

    @Override
    public void onTrackPage() {
        // Two tracking events are sent for each page view, both carrying initialPlace.
        getTrackingManager().trackScreenAddTTC(getTrackingScreen(), getTrackingSection(), initialPlace);
        getTrackingManager().trackAddTTCScreenView(getTrackingScreen(), getTrackingSection(), initialPlace);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // The dates are saved with their sentinel values, so unset and cleared states survive
        // recreation. The controller is null if the view was never created, so its state is
        // skipped then.
        super.onSaveInstanceState(outState);
        outState.putLong(KEY_USER_BIRTHDAY, this.userBirthday);
        outState.putLong(KEY_CONCEPTION_PERIOD_START, this.conceptionPeriodStart);
        outState.putString(KEY_INITIAL_PLACE, this.initialPlace);
        InAppConsentViewController viewController = this.consentViewController;
        if (viewController != null) {
            outState.putParcelable(KEY_CONSENT_CONTROLLER_STATE, viewController.getSaveInstanceState());
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Without an authorized user, consume the touch and ask for sign in on release
        if (event.getAction() == MotionEvent.ACTION_DOWN && !getCached().isAuthorized()) {
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_UP && !getCached().isAuthorized()) {
            requestAuthPrompt(0, Bundle.EMPTY);
            return true;
        }
        // Signed-in users get normal spinner touch handling.
        return false;
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_settings_trying_to_conceive_details_content_create,
                container, false);
    }

    @Override
    public void setProgressEnabled(boolean show) {
        // Acts only on a change; the base class receives just the combined state from
        // updateProgressState.
        if (this.progressEnabled != show) {
            this.progressEnabled = show;
            updateProgressState();
        }
    }

    @Override
    public void setUiEnabled(boolean enabled) {
        // Acts only on a change; the combined state is pushed out by updateEnabledState.
        if (this.uiEnabled != enabled) {
            this.uiEnabled = enabled;
            updateEnabledState();
        }
    }

    /**
     * Uses views and the controller from onViewCreated. Progress shows while either the save or
     * the consent load is running. The save button is hidden during progress and while no consent
     * config has arrived.
     */
    public final void updateProgressState() {
        final boolean progressEnabled = this.progressEnabled || this.consentLoading;
        super.setProgressEnabled(progressEnabled);
        this.progressView.setVisibility(progressEnabled ? View.VISIBLE : View.GONE);
        this.saveButton.setVisibility(progressEnabled || this.consentConfig == null
                ? View.GONE
                : View.VISIBLE);
        this.consentViewController.setProgressEnabled(progressEnabled);
    }

    @Override
    public void onDateClear(int requestCode) {
        // Storing BIRTHDAY_CLEARED instead of the unset value lets trackBirthdayChange report a
        // clear after the save.
        setUserBirthday(BIRTHDAY_CLEARED);
    }
}
