/*
 * Lets the user change or switch off healing mode for the target memory record. Picking a radio
 * button maps its view id to a type code and starts a ChangeHealingModeLoader under
 * LOADER_HEALING_MODE_ID. Confirming the disable dialog starts the same loader class under
 * LOADER_DISABLE_HEALING_MODE_ID, with a record whose healing flag is cleared. Both ids share one
 * LoaderCallbacks, which disables the UI while a loader runs, reports a successful disable to the
 * settings host, then destroys the loader and re-enables the UI. updateViews redraws from the
 * target record and account info whenever the view is created or the target record changes.
 * setupViews must run first because it assigns the views that every other method touches.
 */
package com.zennezo.ui.fragment;

import android.accounts.Account;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.zennezo.ZenneZoConfig;
import com.zennezo.content.loaders.ChangeHealingModeLoader;
import com.zennezo.content.model.MemoryRecord;
import com.zennezo.ui.LoaderUtils;
import com.zennezo.ui.fragment.dialogs.DialogClickListener;
import com.zennezo.ui.fragment.dialogs.Dialogs;
import com.zennezo.ui.fragment.dialogs.DisableHealingModeDialogFragment;
import com.zennezo.utils.LoaderResponse;
import com.zennezo.utils.ResourcePair;
import com.qualalia.view.R;

import java.util.ArrayList;
import java.util.List;

public class MemoryRecordHealingModeFragment extends SettingsMainMemoryRecordFragment.BaseRecordFragment
        implements View.OnClickListener, DialogClickListener {

    /**
     * Prefix for the argument keys and the dialog tag below.
     */
    public static final String TAG = MemoryRecordConfirmWeekOfLossFragment.class.getName();
    
    public static final String EXTRA_RECORD = TAG + ".RECORD";
    public static final String EXTRA_HEALING_TYPE = TAG + ".HEALING_TYPE";

    /**
     * Two loader ids let a type change and a disable be tracked separately; each id admits one
     * loader at a time.
     */
    private static final int LOADER_HEALING_MODE_ID = 0;
    private static final int LOADER_DISABLE_HEALING_MODE_ID = 1;

    public static final String EXTRA_DISABLE_HEALING_MODE = TAG + ".DISABLE_HEALING_MODE";

    /**
     * Assigned in setupViews and null until the view exists.
     */
    public RadioGroup healingTypeGroup;
    public View disableHealingModeView;

    /**
     * Shared by both loader ids; the loader id picks the behavior in each callback.
     */
    @NonNull
    public final LoaderManager.LoaderCallbacks<LoaderResponse<Boolean>> loaderCallbacks
            = new LoaderManager.LoaderCallbacks<LoaderResponse<Boolean>>() {
        @Override
        @NonNull
        public Loader<LoaderResponse<Boolean>> onCreateLoader(final int id, @Nullable final Bundle args) {
            // The disable case falls through on purpose, so both ids build the loader from the
            // same Bundle keys; only the disable id also tells the host that a disable is under
            // way.
            switch(id) {
                case LOADER_DISABLE_HEALING_MODE_ID:
                    getSettingsHost().willDisableHealingMode(true);
                case LOADER_HEALING_MODE_ID:
                    setUiEnabled(false);
                    // args is read only here; when onViewCreated reconnects with null args,
                    // initLoader finds the existing loader and does not call onCreateLoader, so
                    // args is not dereferenced then.
                    final MemoryRecord record = args.getParcelable(getRecordArgKey());
                    final Account account = args.getParcelable(ZenneZoConfig.Intent.EXTRA_ACCOUNT);
                    // -1 is read if the type key is absent.
                    final int type = args.getInt(getHealingTypeArgKey(), -1);
                    return new ChangeHealingModeLoader(
                            requireContext(),
                            account,
                            record,
                            type)
                            .setTracking(getTrackingSection(), getTrackingScreen());
            }
            // An unknown id yields null.
            return null;
        }

        @Override
        public void onLoadFinished(@NonNull
                                   final Loader<LoaderResponse<Boolean>> loader,
                                   final LoaderResponse<Boolean> data) {
            final int id = loader.getId();
            switch (id) {
                // A successful disable goes to the host (a failed one, without data, does not), then
                // falls through to the shared teardown below.
                case LOADER_DISABLE_HEALING_MODE_ID: {
                    getSettingsHost().willDisableHealingMode(true);
                    if (data.getData() != null) {
                        getSettingsHost()
                                .onHealingModeDisabled(((ChangeHealingModeLoader) loader).getUpdate());
                    }
                }
                case LOADER_HEALING_MODE_ID:
                default: {
                    // Destroying the finished loader frees its id, so the getLoader guards in
                    // startHealingModeLoader and disableHealingMode let the next request through,
                    // and a new loader gets fresh arguments instead of the old one's result.
                    LoaderUtils.destroyLoader(
                            LoaderManager.getInstance(MemoryRecordHealingModeFragment.this), id);
                    setUiEnabled(true);
                    break;
                }
            }

        }

        @Override
        public void onLoaderReset(@NonNull
                                  final Loader<LoaderResponse<Boolean>> loader) {
        }
    };

    private void onHealingTypeChecked(final RadioGroup group, final int checkedId) {
        // RadioGroup reports -1 when the check is cleared, so no request starts then.
        if (checkedId == -1) {
            return;
        }
        final int type = healingTypeFromId(checkedId);
        startHealingModeLoader(type);
    }

    /**
     * Returns at once while a type-change loader is still registered, so rapid taps send one
     * request at a time; the type comes from healingTypeFromId and may be -1 for an unmapped id.
     */
    public final void startHealingModeLoader(final int type) {
        final LoaderManager manager = LoaderManager.getInstance(this);
        Loader<?> loader = manager.getLoader(LOADER_HEALING_MODE_ID);
        if (loader != null) {
            return;
        }
        // If requireTargetMemoryRecord or getCached throws IllegalStateException, nothing starts
        // and the UI is left as it is.
        try {
            final MemoryRecord record = requireTargetMemoryRecord();
            // Capacity 3 matches the record, account and type entries.
            final Bundle args = new Bundle(3);
            args.putParcelable(EXTRA_RECORD, record);
            args.putParcelable(ZenneZoConfig.Intent.EXTRA_ACCOUNT, getCached().getAccount());
            args.putInt(EXTRA_HEALING_TYPE, type);
            // For a new id initLoader calls onCreateLoader, which disables the UI before the
            // loader runs.
            manager.initLoader(LOADER_HEALING_MODE_ID, args, loaderCallbacks);
        } catch (IllegalStateException ex) {
            return;
        }
    }

    /**
     * Runs when the user confirms the disable dialog, with the same one-at-a-time guard as
     * startHealingModeLoader but on its own id.
     */
    public final void disableHealingMode() {
        final LoaderManager manager = LoaderManager.getInstance(this);
        Loader<?> loader = manager.getLoader(LOADER_DISABLE_HEALING_MODE_ID);
        if (loader != null) {
            return;
        }
        try {
            // The record put in args is what copy().setHealingActive(false) returns, so the loader
            // receives a record marked inactive.
            final MemoryRecord record = requireTargetMemoryRecord().copy().setHealingActive(false);
            final Bundle args = new Bundle(3);
            args.putParcelable(EXTRA_RECORD, record);
            args.putParcelable(ZenneZoConfig.Intent.EXTRA_ACCOUNT, getCached().getAccount());
            // Fixed type code for the disable request, unlike the user-picked code in
            // startHealingModeLoader.
            args.putInt(EXTRA_HEALING_TYPE, 4);
            manager.initLoader(LOADER_DISABLE_HEALING_MODE_ID, args, loaderCallbacks);
        } catch (IllegalStateException ex) {
            return;
        }
    }

    /**
     * Must run before setUiEnabled or updateViews, since both dereference disableHealingModeView
     * and healingTypeGroup; onViewCreated calls it first.
     */
    public final void setupViews(@NonNull View view) {
        final Resources res = view.getContext().getResources();
        healingTypeGroup = view.findViewById(R.id.rb_group_type_loss);
        final List<ResourcePair> weekOfLossItems = new ArrayList<>(43);
        weekOfLossItems.add(new ResourcePair.SimplePair(-2, ""));
        MemoryRecordConfirmWeekOfLossFragment
                .addWeekItems(res, weekOfLossItems, 1, 42);
        disableHealingModeView = view.findViewById(R.id.disable_healing_mode);
        disableHealingModeView.setOnClickListener(this);
        getSettingsHost()
                .playHeaderAnimation(R.raw.report_loss_header, null, ReportLossFragment.buildHeaderOptions(res));
        // Bound here and rebound by updateViews after it checks a button programmatically.
        bindHealingTypeListener();
    }

    /**
     * Inverse of checkHealingType: rb_miscarriage gives 0, rb_stillbirth 1, rb_medical_loss 3, and
     * any other id -1.
     */
    public final int healingTypeFromId(@IdRes final int id) {
        if (id == R.id.rb_miscarriage) {
            return 0;
        } else if (id == R.id.rb_stillbirth) {
            return 1;
        } else if (id == R.id.rb_medical_loss) {
            return 3;
        } else {
            return -1;
        }
    }

    /**
     * The tag lookup stops a second tap from stacking another dialog while one is showing; the
     * confirmation comes back through onRightButtonClick.
     */
    public final void showDisableHealingModeDialog() {
        final FragmentManager fm = getChildFragmentManager();
        if (fm.findFragmentByTag(EXTRA_DISABLE_HEALING_MODE) != null) {
            return;
        }
        DisableHealingModeDialogFragment fragment = DisableHealingModeDialogFragment.getInstance(requireContext());
        fragment.show(fm, EXTRA_DISABLE_HEALING_MODE);
    }

    public final void updateViews() {
        try {
            final LoaderManager manager = LoaderManager.getInstance(this);
            // Controls stay disabled while either loader is registered, for example after a
            // rotation during a request.
            setUiEnabled(manager.getLoader(LOADER_HEALING_MODE_ID) == null && manager.getLoader(LOADER_DISABLE_HEALING_MODE_ID) == null);
            final MemoryRecord record = requireTargetMemoryRecord();
            // The type choice is hidden when getTimeOfLoss() is positive or getLocalChildId() is
            // -1.
            boolean isFullLoss = record.getTimeOfLoss() > 0;
            if (isFullLoss || record.getLocalChildId() == -1) {
                healingTypeGroup.setVisibility(View.GONE);
            } else {
                healingTypeGroup.setVisibility(View.VISIBLE);
                final int activeMode = getAccountInfo().getHealingCurrentActiveMode();
                // Detaching the listener first keeps checkHealingType from firing
                // onHealingTypeChecked and sending the current mode back as a new change request.
                healingTypeGroup.setOnCheckedChangeListener(null);
                checkHealingType(activeMode);
                bindHealingTypeListener();
            }
        } catch (IllegalStateException ex) {
            setUiEnabled(false);
        }
    }

    /**
     * Codes other than 0, 1 and 3 leave the current selection unchanged; for example 1 checks
     * rb_stillbirth.
     */
    public final void checkHealingType(final int healingCurrentActiveMode) {
        if (healingCurrentActiveMode == 0) {
            healingTypeGroup.check(R.id.rb_miscarriage);
        } else if (healingCurrentActiveMode == 1) {
            healingTypeGroup.check(R.id.rb_stillbirth);
        } else if (healingCurrentActiveMode == 3) {
            healingTypeGroup.check(R.id.rb_medical_loss);
        }
    }

    @Override
    @Nullable
    public View onCreateView(
            @NonNull final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {
        return inflater.inflate(
                R.layout.fragment_settings_memory_record_details_content_healing_mode,
                container,
                false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews(view);
        final LoaderManager loaderManager = LoaderManager.getInstance(this);
        // A loader still registered here survived a configuration change; initLoader with null
        // args reattaches the callbacks to it without recreating it, and a result it already holds
        // is delivered to onLoadFinished.
        if (loaderManager.getLoader(LOADER_HEALING_MODE_ID) != null) {
            setUiEnabled(false);
            loaderManager.initLoader(LOADER_HEALING_MODE_ID, null, loaderCallbacks);
        }
        if (loaderManager.getLoader(LOADER_DISABLE_HEALING_MODE_ID) != null) {
            setUiEnabled(false);
            loaderManager.initLoader(LOADER_DISABLE_HEALING_MODE_ID, null, loaderCallbacks);
        }
        // Recomputes the enabled state from whichever loaders are still registered.
        updateViews();
    }

    @Override
    public void setUiEnabled(boolean enabled) {
        super.setUiEnabled(enabled);
        disableHealingModeView.setEnabled(enabled);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.disable_healing_mode) {
            showDisableHealingModeDialog();
        }
    }

    public final void bindHealingTypeListener() {
        healingTypeGroup.setOnCheckedChangeListener(
                (group, checkedId) -> MemoryRecordHealingModeFragment.this.onHealingTypeChecked(group, checkedId)
        );
    }

    @Override
    public void onTargetMemoryRecordChanged() {
        super.onTargetMemoryRecordChanged();
        updateViews();
    }

    /**
     * Tracking names shared by onTrackPage and the loaders via setTracking.
     */
    @Override
    @Nullable
    public String getTrackingScreen() {
        return "My_Health_Detail";
    }

    @Override
    @Nullable
    public String getTrackingSection() {
        return "Healing";
    }

    @Override
    public void onTrackPage() {
        getTrackingManager().trackScreen(requireActivity(), getTrackingScreen(), getTrackingSection());
    }

    @Override
    public void onLeftButtonClick(final Dialogs caller, final Bundle trackingData) {
    }

    @Override
    public void onRightButtonClick(final Dialogs caller, final Bundle trackingData) {
        // Only the disable-healing dialog's right button triggers an action; left clicks are
        // ignored.
        if (caller == Dialogs.HEALING_MODE_DISABLE) {
            disableHealingMode();
        }
    }

    @Override
    @NonNull
    public MemoryRecord onValidateTargetMemoryRecord(@Nullable MemoryRecord memoryRecord) {
        final MemoryRecord validated = super.onValidateTargetMemoryRecord(memoryRecord);
        if (!validated.isHealingActive()) {
            getSettingsHost().onUnsupportedMemoryRecord(memoryRecord);
            throw new IllegalStateException("Memory Record Healing Mode is inactive");
        }
        return validated;
    }

    /**
     * Keys written by startHealingModeLoader and disableHealingMode and read by onCreateLoader;
     * writers and reader must use the same keys.
     */
    @NonNull
    public static String getRecordArgKey() {
        return EXTRA_RECORD;
    }

    public static String getHealingTypeArgKey() {
        return EXTRA_HEALING_TYPE;
    }
}
