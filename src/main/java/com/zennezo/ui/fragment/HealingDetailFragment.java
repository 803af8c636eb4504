/*
 * Settings screen for a memory record's healing mode, with a radio group for the healing stage and
 * a button that turns the mode off. The button is enabled only while neither loader 0 nor loader 1
 * exists, and on view creation any existing loader is reattached to the shared callbacks. Tapping
 * the button opens a confirmation dialog. Its positive answer, request code 29, starts loader 1
 * with a copy of the record that has healing turned off, plus the account and healing type 4.
 * requireRecord throws for a record whose healing mode is off, after posting that record to the
 * host.
 */
package com.zennezo.ui.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;

import com.zennezo.R;
import com.zennezo.utils.LabeledValue;
import com.zennezo.utils.MiscHelpers;
import com.zennezo.utils.ParcelWebUriUtils;
import app.dialog2.ResultCallback;
import app.consent.util.IntentActions;
import listeners.RadioGroupListener;
import app.ads2.MemoryRecord;
import app.tracking4.ScreenSourceContext;

import java.util.ArrayList;
import java.util.List;

public class HealingDetailFragment extends BaseRecordFragment
        implements View.OnClickListener, ResultCallback {

    /**
     * The extra keys are built from ReportLossFragment2's class name, not this class's, so they
     * match extras written under that name.
     */
    public static final String RECORD_EXTRA =
            ReportLossFragment2.class.getName() + ".RECORD";

    public static final String HEALING_TYPE_EXTRA =
            ReportLossFragment2.class.getName() + ".HEALING_TYPE";

    public static final String DISABLE_MODE_DIALOG_TAG =
            ReportLossFragment2.class.getName() + ".DISABLE_HEALING_MODE";

    // Loader callbacks handler.
    public final MultiCallbacks loaderCallbacks = new MultiCallbacks(this, 9);

    public RadioGroup radioGroup;
    public View disableButton;

    public HealingDetailFragment() {
        super(0);
    }

    /**
     * A new context is built from the parent's tracking info on every call, then tagged as the
     * healing detail settings page.
     */
    @NonNull
    @Override
    public final ScreenSourceContext getTrackingInfo() {
        ScreenSourceContext context = new ScreenSourceContext(getParentTrackingInfo());
        context.subSource = "settings";
        context.section = "settings";
        context.pageType = "healing_detail";
        context.pageId = "healing_detail";
        return context;
    }

    @Override
    public final String getSubtitle() {
        return "My_Health_Detail";
    }

    @Override
    public final void onFirstScreenView() {
        getTracker().trackScreenView(requireActivity(), "My_Health_Detail", "Healing", null);
    }

    @Override
    public final void onScreenTracked() {
        getTracker().trackScreenViewPage(this);
    }

    @Override
    public final String getDescription() {
        return "Healing";
    }

    @Override
    public final String getImageUrl() {
        return "settings";
    }

    @Override
    public final void onResultCancelled(final int op, final Bundle data) {
        // empty
    }

    @Override
    public final void onClearData() {
        updateViewState();
    }

    @NonNull
    @Override
    public final MemoryRecord requireRecord(@NonNull final MemoryRecord record) {
        super.requireRecord(record);
        if (record.healingActive) {
            return record;
        }
        // The host must be a MemoryRecordFragment or this cast throws; the record is posted to the
        // host before the exception, so the host still sees the change.
        final MemoryRecordFragment rf = (MemoryRecordFragment) host;
        rf.postRecordChange(record);
        throw new IllegalStateException("Memory Record Healing Mode is inactive");
    }

    @Override
    public final String getLabel() {
        return "a9b03248310e4e7cba76c567217c39f0";
    }

    public final void setDisableButtonEnabled(final boolean enabled) {
        disableButton.setEnabled(enabled);
    }

    public final void updateViewState() {
        try {
            final LoaderManager lm = LoaderManager.getInstance(this);
            // Disable button while updating.
            setDisableButtonEnabled(lm.getLoader(0) == null
                    && lm.getLoader(1) == null);

            final MemoryRecord record = getRecord();
            // The stage picker is hidden when a time of loss is set or when there is no local
            // child, marked by id -1.
            if (record.timeOfLoss > 0L || record.localChildId == -1L) {
                radioGroup.setVisibility(View.GONE);
            } else {
                radioGroup.setVisibility(View.VISIBLE);
                // Stages other than 0, 1 and 3 leave the current check as it is.
                switch (getCurrentRequest().getHealingStage()) {
                    case 0: {
                        radioGroup.check(R.id.miscarriage_unknown_radio);
                        break;
                    }
                    case 1: {
                        radioGroup.check(R.id.other_radio);
                        break;
                    }
                    case 3: {
                        radioGroup.check(R.id.pregnant_again_radio);
                        break;
                    }
                }
            }
        } catch (final IllegalStateException ise) {
            // If the loader lookup, the record or the current request throws
            // IllegalStateException, only the button is changed, to disabled.
            setDisableButtonEnabled(false);
        }
    }

    @Override
    public final String getLink() {
        return "healing_detail";
    }

    @Override
    public final void onClick(final View v) {
        if (v.getId() == R.id.disable_btn) {
            final FragmentManager fm = getChildFragmentManager();
            // The dialog is shown only when none with this tag is already in the child manager, so
            // repeated taps or a restored dialog don't stack.
            Fragment df = fm.findFragmentByTag(DISABLE_MODE_DIALOG_TAG);
            if (df == null) {
                // Dialog type 29, whose positive answer onResultReceived handles.
                app.consent2.CommonUtils.newErrorDialog(requireContext())
                        .show(fm, DISABLE_MODE_DIALOG_TAG);
            }
        }
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_healing_detail, container, false);
    }

    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Resources res = view.getContext().getResources();
        radioGroup = (RadioGroup) view.findViewById(R.id.radio_group);

        // Holds 43 entries: a placeholder with value -2 and an empty label, then weeks 1 to 42,
        // each labelled with its week count and 0 days.
        List<LabeledValue> weeksInfo = new ArrayList<>(43);
        weeksInfo.add(new LabeledValue(Integer.valueOf(-2), ""));
        for (int weeksGestation = 1; weeksGestation <= 42; ++weeksGestation) {
            weeksInfo.add(new LabeledValue(Integer.valueOf(weeksGestation),
                    ParcelWebUriUtils.formatWeeksAndDays(res, weeksGestation, 0)));
        }

        disableButton = view.findViewById(R.id.disable_btn);
        disableButton.setOnClickListener(this);
        final MemoryRecordFragment f = (MemoryRecordFragment) host;
        // The host must be a MemoryRecordFragment; the int array puts shared_margin_bottom in its
        // second slot, with zeros elsewhere.
        f.loadingHelper.showAnimation(2131951652, null,
                new MiscHelpers(ImageView.ScaleType.CENTER_INSIDE, 20,
                        new int[]{0, res.getDimensionPixelSize(R.dimen.shared_margin_bottom), 0, 0},
                        false));

        radioGroup.setOnCheckedChangeListener(new RadioGroupListener(this, 5));

        final LoaderManager lm = LoaderManager.getInstance(this);
        // initLoader with null args reattaches to a loader that survived a configuration change
        // instead of starting a new one. Both ids are checked, so either running job keeps the
        // button disabled.
        if (lm.getLoader(0) != null) {
            setDisableButtonEnabled(false);
            lm.initLoader(0, null, loaderCallbacks);
        }
        if (lm.getLoader(1) != null) {
            setDisableButtonEnabled(false);
            lm.initLoader(1, null, loaderCallbacks);
        }
        // Runs last so the button and radio state reflect the reattached loaders.
        updateViewState();
    }

    @Override
    public final void onResultReceived(final int requestCode, final Bundle result) {
        // Only the confirmation dialog's code 29 is acted on; other results are ignored.
        if (requestCode == 29) {
            final LoaderManager lm = LoaderManager.getInstance(this);
            // Skipped while loader 1 exists, so a second confirmation does not start another
            // update.
            if (lm.getLoader(1) == null) {
                // getRecord, the copy or the auth state can throw IllegalStateException, and the
                // confirmation is then dropped without feedback.
                try {
                    // The held record is left unchanged; only the copy handed to the loader has
                    // healing turned off.
                    final MemoryRecord record = getRecord().copy();
                    record.healingActive = false;
                    final Bundle args = new Bundle(3);
                    args.putParcelable(RECORD_EXTRA, record);
                    args.putParcelable(IntentActions.ACCOUNT_EXTRA, presenter.getAuthState().account);
                    args.putInt(HEALING_TYPE_EXTRA, 4);
                    lm.initLoader(1, args, loaderCallbacks);
                } catch (final IllegalStateException ignored) {
                    // empty
                }
            }
        }
    }
}
