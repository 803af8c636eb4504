/*
 * Edits the start date and conception type of an active trying-to-conceive record, or switches the
 * record off. Picker, spinner and dialog callbacks lead to updateStartDate, updateConceptionType
 * or disableTryingToConceive. Each of these copies the target record, packs the copy with the
 * account into a Bundle and passes it to startLoader. startLoader saves the loader id and Bundle
 * in the storage view model so a snackbar retry can replay the last action, then starts the loader
 * whose callbacks build the command batch. A finished loader is destroyed and the controls are
 * enabled again; after the view is recreated, any loader still present is reattached with the
 * controls disabled.
 */
package com.zennezo.ui.fragment;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.zennezo.ZenneZoConfig;
import com.zennezo.content.commands.AddPendingNLSubscriptionRecordsCommand;
import com.zennezo.content.commands.ChangeTryingToConceiveModeCommand;
import com.zennezo.content.model.EmailSubscriptionStatus;
import com.zennezo.content.model.TryingToConceive;
import app.loaders.TypedLoader;
import com.zennezo.tracking.TrackingManager2Helper;
import com.zennezo.ui.LoaderUtils;
import com.zennezo.ui.adapter.viewholder.SnackbarUtil;
import com.zennezo.ui.fragment.dialogs.DialogClickListener;
import com.zennezo.ui.fragment.dialogs.Dialogs;
import com.zennezo.ui.fragment.dialogs.DisableTryingToConceiveDialogFragment;
import com.zennezo.ui.storage.StorageFactory;
import com.zennezo.ui.storage.StorageViewModelImpl;
import com.zennezo.ui.view.WheelDatePicker;
import com.zennezo.utils.FragmentUtils;
import com.zennezo.utils.LoaderResponse;
import com.zennezo.utils.ResourcePair;
import com.zennezo.utils.UIUtils;
import com.qualalia.view.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

/**
 * Edit screen for an existing, active trying-to-conceive record. Each change is saved through a
 * batch loader (TtcRecordCommands), and the controls stay disabled while any of the loaders in loaderIds
 * exists.
 */
public class TryingToConceiveEditFragment extends SettingsMainTryingToConceiveFragment.TryingToConceiveBaseFragment
        implements View.OnClickListener, DialogClickListener, View.OnTouchListener,
        MonthYearWheelDatePickerDialogFragment.OnDateSetListener,
        MonthYearWheelDatePickerDialogFragment.OnDateSetListenerProvider,
        AdapterView.OnItemSelectedListener {

    /**
     * Prefix shared by the three key constants below, so the storage and argument keys stay unique
     * to this class.
     */
    public static final String tag = FragmentUtils.getTag(TryingToConceiveEditFragment.class);

    public static final String recordKey = tag + ".RECORD";
    public static final String loaderIdKey = tag + ".LOADER_ID";
    public static final String actionArgsKey = tag + ".ACTION_ACTION_ARGS";

    /**
     * All three ids go through the same callbacks; only LOADER_DISABLE_TTC adds extra work on
     * creation and on finish.
     */
    private static final int LOADER_TTC_UPDATE = 0;
    private static final int LOADER_CONCEPTION_TYPE_UPDATE = 1;
    private static final int LOADER_DISABLE_TTC = 2;

    /**
     * refreshUi and onViewCreated scan these ids, and any one still registered means a save is in
     * progress.
     */
    public static final int[] loaderIds = {LOADER_TTC_UPDATE, LOADER_CONCEPTION_TYPE_UPDATE, LOADER_DISABLE_TTC};

    @SuppressWarnings("Convert2Diamond")
    public final LoaderManager.LoaderCallbacks<Object> loaderCallbacks =
            new LoaderManager.LoaderCallbacks<Object>() {

                // Runs only for a new loader, so the bundle must hold the account under
                // EXTRA_ACCOUNT and the edited record under getRecordKey(). Controls are disabled
                // first so no second edit starts before the result arrives.
                @Override
                public Loader<Object> onCreateLoader(int id, Bundle bundle) {
                    switch (id) {
                        case LOADER_TTC_UPDATE:
                        case LOADER_CONCEPTION_TYPE_UPDATE:
                        case LOADER_DISABLE_TTC: {
                            setUiEnabled(false);
                            Account account = bundle.getParcelable(ZenneZoConfig.Intent.EXTRA_ACCOUNT);
                            long userId = getCached().getLocalUserId();
                            TypedLoader loader = TtcRecordCommands.newBatchLoader(requireContext(), false);
                            TtcRecordCommands.add(loader, TtcRecordCommands.getInstance(account,
                                            bundle.getParcelable(getRecordKey()), true));
                            // Disabling also tells the host a disable is in progress. It queues an
                            // AddPendingNLSubscriptionRecordsCommand for the local user, with that
                            // subscription status entry set to false and the tracking section and
                            // screen as lead source.
                            if (id == LOADER_DISABLE_TTC) {
                                getSettingsHost().willDisableTryingToConceive(true);
                                TtcRecordCommands.add(loader, new AddPendingNLSubscriptionRecordsCommand(userId,
                                                new EmailSubscriptionStatus().putStatus("list::nl::31", false)
                                        )
                                        .setLeadSource(getTrackingSection(), getTrackingScreen()));
                            }
                            return loader;
                        }
                        default:
                            return null;
                    }
                }

                @Override
                public void onLoadFinished(@NonNull Loader<Object> loader,
                                           Object response) {
                    // Called for every finished loader. The record is extracted only on success
                    // with a non-null result list, taken from its first bundle; otherwise it stays
                    // null.
                    boolean succeed = TtcRecordCommands.isSuccess(response);
                    int id = loader.getId();
                    switch (id) {
                        case LOADER_TTC_UPDATE:
                        case LOADER_CONCEPTION_TYPE_UPDATE:
                        case LOADER_DISABLE_TTC: {
                            TryingToConceive record = null;
                            if (succeed && TtcRecordCommands.getResults(response) != null) {
                                Bundle result = TtcRecordCommands.getResults(response)
                                        .get(0);
                                record = TtcRecordCommands.getRecord(result);
                            }
                            // The host's in-progress flag is cleared whatever the outcome. On
                            // failure, a retry snackbar appears instead of the host callback and
                            // tracking.
                            if (id == LOADER_DISABLE_TTC) {
                                TryingToConceiveSettingsHost2 settingsHost = getSettingsHost();
                                settingsHost.willDisableTryingToConceive(false);
                                if (succeed) {
                                    settingsHost.onTryingToConceiveDisabled(record);
                                    getTrackingManager().trackTryingToConceiveDisabled(getTrackingScreen(), getTrackingSection());
                                } else {
                                    notifySaveResult(TryingToConceiveEditFragment.this, false);
                                }
                            } else {
                                notifySaveResult(TryingToConceiveEditFragment.this, succeed);
                            }
                            break;
                        }
                    }
                    // Destroying the loader frees its id. Without this, the getLoader null checks
                    // in the update methods would block every later edit, and initLoader would
                    // reuse the finished loader instead of running the new arguments.
                    LoaderUtils.destroyLoader(LoaderManager.getInstance(TryingToConceiveEditFragment.this), id);
                    setUiEnabled(true);
                }

                @Override
                public void onLoaderReset(@NonNull Loader<Object> loader) {
                }
            };

    @Nullable
    public StorageViewModelImpl storageViewModel;

    public View conceptionPeriodStartParent;
    public TextView conceptionPeriodStart;
    public Spinner conceptionTypeSpinner;
    /**
     * Adapter position of the unknown entry, always the last index of the type array; with four
     * pairs it is 3.
     */
    public int unknownTypePosition;
    public View disableTtcView;

    /**
     * Shared by the date picker arguments and the month-start conversion in onDateSet.
     */
    public Calendar calendar;

    /**
     * A conception type value of 0 counts as unknown; onItemSelected also maps a null spinner item
     * to 0.
     */
    public final boolean isUnknownConceptionType(int value) {
        return value == 0;
    }

    public static String getRecordKey() {
        return recordKey;
    }

    public static void notifySaveResult(@NonNull TryingToConceiveEditFragment fragment,
                                        boolean succeed) {
        fragment.showSavedSnackbar(succeed);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Holds the last loader id and arguments so retryLastAction can replay them.
        storageViewModel = StorageFactory.getStorageViewModelImpl(this);
        calendar = Calendar.getInstance();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings_trying_to_conceive_details_content_edit, container, false);
    }

    public final void setupViews(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Context context = view.getContext();
        conceptionPeriodStart = view.findViewById(R.id.conception_period_start);
        conceptionPeriodStartParent = view.findViewById(R.id.conception_period_start_parent);
        conceptionPeriodStartParent.setOnClickListener(this);
        conceptionTypeSpinner = view.findViewById(R.id.conception_type_pick);
        ResourcePair.SimplePair<Integer>[] types = ResourcePair.INTEGER.getPairs(context,
                R.array.conception_type_unknown_keys,
                R.array.conception_type_unknown);
        unknownTypePosition = types.length - 1;
        // The pairs are copied into an ArrayList because an ArrayAdapter built straight from an
        // array cannot remove entries, and the unknown entry may later be dropped.
        ArrayList<ResourcePair.SimplePair<Integer>> items = new ArrayList<>(types.length);
        Collections.addAll(items, types);
        ArrayAdapter<ResourcePair.SimplePair<Integer>> typeAdapter = new ArrayAdapter<>(
                context, R.layout.spinner_item_settings, android.R.id.text1, items);
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        conceptionTypeSpinner.setAdapter(typeAdapter);
        // The touch listener comes before the selection listener, so unauthorized users never open
        // the spinner.
        conceptionTypeSpinner.setOnTouchListener(this);
        conceptionTypeSpinner.setOnItemSelectedListener(this);
        disableTtcView = view.findViewById(R.id.disable_ttc);
        disableTtcView.setOnClickListener(this);
        getSettingsHost().playHeaderAnimation(R.raw.trying_to_conceive_edit_animation, null);
        //noinspection ConstantConditions
        UIUtils.getSupportActionBar(getActivity()).setTitle(R.string.title_trying_to_conceive_edit);
    }

    @Override
    public void onTargetRecordChanged() {
        super.onTargetRecordChanged();
        refreshUi();
    }

    /**
     * The id and arguments are saved before initLoader. Callers first check that no loader with
     * this id exists, because initLoader would ignore new arguments for an existing one.
     */
    public final void startLoader(int id, Bundle args) {
        //noinspection ConstantConditions
        storageViewModel.set(loaderIdKey, id);
        storageViewModel.set(actionArgsKey, args);
        LoaderManager.getInstance(this).initLoader(id, args, loaderCallbacks);
    }

    /**
     * The controls start disabled when any save loader is still registered. If requireTargetRecord
     * throws IllegalStateException, for example for an inactive record, the controls stay disabled
     * and the display is not updated.
     */
    public final void refreshUi() {
        try {
            LoaderManager loaderManager = LoaderManager.getInstance(this);
            boolean enabled = true;
            for (int loaderId : loaderIds) {
                if (loaderManager.getLoader(loaderId) != null) {
                    enabled = false;
                    break;
                }
            }
            setUiEnabled(enabled);
            TryingToConceive record = requireTargetRecord();
            showConceptionDate(record.getStartDate());
            int conceptionType = record.getConceptionType();
            // A record with a known type loses the unknown entry, so the user cannot pick it
            // again; the spinner is then set by value, not by position.
            if (!isUnknownConceptionType(conceptionType)) {
                resetConceptionTypeSpinner();
            }
            SettingsMainPregnancyChildFragment.selectSpinner(conceptionTypeSpinner, conceptionType);
        } catch (IllegalStateException e) {
            setUiEnabled(false);
        }
    }

    @Override
    public void setUiEnabled(boolean enabled) {
        super.setUiEnabled(enabled);
        conceptionPeriodStartParent.setEnabled(enabled);
        conceptionPeriodStart.setEnabled(enabled);
        conceptionTypeSpinner.setEnabled(enabled);
        disableTtcView.setEnabled(enabled);
    }

    public final void resetConceptionTypeSpinner() {
        ChildEditFragment.removeSpinnerItem(conceptionTypeSpinner, unknownTypePosition, 0);
    }

    public final void showConceptionDate(long cDate) {
        conceptionPeriodStart.setText(formatConceptionDate(cDate));
    }

    /**
     * The picker opens only for authorized users and only once, tracked by its tag. It starts at
     * the record's current start date.
     */
    public final void showDatePicker() {
        if (!getCached().isAuthorized()) {
            requestAuthPrompt(0, Bundle.EMPTY);
            return;
        }
        FragmentManager fm = getChildFragmentManager();
        DialogFragment fragment = (DialogFragment) fm.findFragmentByTag(MonthYearWheelDatePickerDialogFragment.TAG);
        if (fragment == null) {
            try {
                TryingToConceive record = requireTargetRecord();
                MonthYearWheelDatePickerDialogFragment
                        .getInstance(TryingToConceiveCreateFragment.prepareConceptionDatePickerArgs(
                                calendar, record.getStartDate()
                        ))
                        .show(fm, MonthYearWheelDatePickerDialogFragment.TAG);
            } catch (IllegalStateException ignored) {
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews(view, savedInstanceState);
        refreshUi();

        // After recreation, a surviving loader is reattached with initLoader and null arguments.
        // The existing loader is returned and its result delivered without calling onCreateLoader,
        // so the null bundle is never read.
        LoaderManager loaderManager = LoaderManager.getInstance(this);
        for (int loaderId : loaderIds) {
            if (loaderManager.getLoader(loaderId) != null) {
                setUiEnabled(false);
                loaderManager.initLoader(loaderId, null, loaderCallbacks);
            }
        }
    }

    /**
     * The tag lookup keeps repeated taps from stacking dialogs; confirming the dialog reaches
     * onRightButtonClick.
     */
    public final void showDisableDialog() {
        FragmentManager fm = getChildFragmentManager();
        Fragment fragment = fm.findFragmentByTag(DisableTryingToConceiveDialogFragment.TAG);
        if (fragment == null) {
            DisableTryingToConceiveDialogFragment.getInstance(getContext())
                    .show(fm, DisableTryingToConceiveDialogFragment.TAG);
        }
    }

    /**
     * With no view, for example after the view is destroyed, no snackbar is shown. Its action
     * replays the last save through onSnackbarRetry.
     */
    public final void showSavedSnackbar(boolean succeed) {
        //noinspection ConstantConditions
        View view = getView();
        if (view != null) {
            SnackbarUtil.show(view, succeed,
                    succeed ? R.string.saved_snackbar_saved : R.string.saved_snackbar_retry,
                    this::onSnackbarRetry);
        }
    }

    private void onSnackbarRetry(@NonNull View v) {
        retryLastAction();
    }

    /**
     * Reads the id and Bundle stored by startLoader. The finished loader was already destroyed in
     * onLoadFinished, so initLoader creates a new one with the same arguments.
     */
    public void retryLastAction() {
        //noinspection ConstantConditions
        int lastLoaderId = (Integer) storageViewModel.get(loaderIdKey);
        Bundle lastArgs = (Bundle) storageViewModel.get(actionArgsKey);
        startLoader(lastLoaderId, lastArgs);
    }

    /**
     * Long.MIN_VALUE is skipped. So is an unchanged date, or an update loader that is still
     * running. Otherwise a copy with the new start date is saved.
     */
    public final void updateStartDate(long date) {
        try {
            if (date != Long.MIN_VALUE
                    && LoaderManager.getInstance(this).getLoader(LOADER_TTC_UPDATE) == null) {
                TryingToConceive record = requireTargetRecord();
                if (date != record.getStartDate()) {
                    record = record.copy().setStartDate(date);
                    Bundle args = new Bundle(2);
                    args.putParcelable(getRecordKey(), record);
                    args.putParcelable(ZenneZoConfig.Intent.EXTRA_ACCOUNT, getCached().getAccount());
                    startLoader(LOADER_TTC_UPDATE, args);
                }
            }
        } catch (IllegalStateException ignored) {
        }
    }

    /**
     * Runs only when no conception type save is in progress and the selected value differs from
     * the stored one.
     */
    public final void updateConceptionType(int conceptionType) {
        try {
            if (LoaderManager.getInstance(this).getLoader(LOADER_CONCEPTION_TYPE_UPDATE) == null) {
                TryingToConceive record = requireTargetRecord();
                int oldConceptionType = record.getConceptionType();
                if (conceptionType != oldConceptionType) {
                    // While the stored type is still unknown, the spinner still holds the unknown
                    // entry. It is removed on the first real choice, and the new type is selected
                    // again by value because the removal changes the adapter.
                    if (isUnknownConceptionType(oldConceptionType)) {
                        resetConceptionTypeSpinner();
                        SettingsMainPregnancyChildFragment.selectSpinner(conceptionTypeSpinner, conceptionType);
                    }
                    record = record.copy().setConceptionType(conceptionType);
                    Bundle args = new Bundle(2);
                    args.putParcelable(getRecordKey(), record);
                    args.putParcelable(ZenneZoConfig.Intent.EXTRA_ACCOUNT, getCached().getAccount());
                    startLoader(LOADER_CONCEPTION_TYPE_UPDATE, args);
                }
            }
        } catch (IllegalStateException ignored) {
        }
    }

    /**
     * The removal is tracked with the old conception type before a copy marked inactive is sent. A
     * second tap while the disable loader exists does nothing.
     */
    public final void disableTryingToConceive() {
        if (!getCached().isAuthorized()) {
            requestAuthPrompt(0, Bundle.EMPTY);
            return;
        }
        if (LoaderManager.getInstance(this).getLoader(LOADER_DISABLE_TTC) == null) {
            try {
                TryingToConceive record = requireTargetRecord();
                int conceptionType = record.getConceptionType();
                TryingToConceiveEditFragment.this.trackConceptionMethodRemoved(conceptionType);

                record = record.copy().setActive(false);
                Bundle args = new Bundle(2);
                args.putParcelable(getRecordKey(), record);
                args.putParcelable(ZenneZoConfig.Intent.EXTRA_ACCOUNT, getCached().getAccount());
                startLoader(LOADER_DISABLE_TTC, args);
            } catch (IllegalStateException ignored) {
            }
        }
    }

    /**
     * The numeric type becomes a method name for the tracking event; type 0 is passed through as
     * it is.
     */
    public final void trackConceptionMethodRemoved(int oldConceptionType) {
        String ttcMethod = TrackingManager2Helper.getTTCMethodName(oldConceptionType);
        getTrackingManager().trackTTCRemove(getTrackingSection(), getTrackingScreen(), ttcMethod);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.conception_period_start_parent: {
                showDatePicker();
                break;
            }
            case R.id.disable_ttc: {
                showDisableDialog();
                break;
            }
        }
    }

    /**
     * The picked date is rounded to the start of its month with the shared calendar. It is shown
     * at once, before the save finishes or is skipped.
     */
    @Override
    public void onDateSet(@NonNull WheelDatePicker picker, int year, int month, int day) {
        long date = TryingToConceiveCreateFragment.toMonthStartMillis(calendar, year, month, day);
        showConceptionDate(date);
        updateStartDate(date);
    }

    /**
     * The same listener is returned for every tag, since this screen opens only one kind of wheel
     * picker.
     */
    @Override
    public MonthYearWheelDatePickerDialogFragment.OnDateSetListener getOnWheelDateSetListener(int tag) {
        return this;
    }

    @Override
    public void onLeftButtonClick(Dialogs dialogId, Bundle args) {
    }

    @Override
    public void onRightButtonClick(Dialogs dialogId, Bundle args) {
        switch (dialogId) {
            case DISABLE_TRYING_TO_CONCEIVE: {
                disableTryingToConceive();
                break;
            }
        }
    }

    // Blocks spinner interaction for unauthorized users and asks them to sign in
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // ACTION_DOWN is consumed so the spinner does not open. The sign-in prompt is raised only
        // on ACTION_UP, so one tap gives one prompt.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                if (!getCached().isAuthorized()) {
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (!getCached().isAuthorized()) {
                    requestAuthPrompt(0, Bundle.EMPTY);
                    return true;
                }
                break;
            }
        }
        return false;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Invalid positions and selections with no view are ignored. updateConceptionType also
        // ignores the spinner's initial selection when it matches the stored type.
        if (position != AdapterView.INVALID_POSITION && view != null) {
            if (parent == conceptionTypeSpinner) {
                @SuppressWarnings("unchecked")
                ResourcePair.SimplePair<Integer> type =
                        (ResourcePair.SimplePair<Integer>) parent.getItemAtPosition(position);
                updateConceptionType(type != null ? type.getKey() : 0);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * An inactive record is reported to the host as unsupported, and the exception is then thrown.
     * refreshUi, the update methods and showDatePicker catch it and do nothing more.
     */
    @NonNull
    @Override
    public TryingToConceive onValidateTargetRecord(@Nullable TryingToConceive record) {
        TryingToConceive validated = super.onValidateTargetRecord(record);
        if (!validated.isActive()) {
            getSettingsHost().onUnsupportedRecord(record);
            throw new IllegalStateException("Trying To Conceive record is inactive");
        }
        return validated;
    }
}
