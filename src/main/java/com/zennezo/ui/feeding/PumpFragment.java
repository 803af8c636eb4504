/*
 * Drives the pump-session editor: two liquid-volume sliders, tappable volume labels that open a
 * typed-entry dialog, left and right last-side toggles, and a unit spinner. Views are found in
 * onCreateView, wired in onViewCreated and filled from the current PumpingActivity through
 * onSessionBound. Slider moves (onVolumeChanged) and dialog results (onVolumeSelected) write
 * straight into that shared session, refresh the per-side and total labels, and enable saving. The
 * preferred unit, read in updateVolumeDisplay, sets each slider's scale and how every label is
 * formatted. Saving appends an end event for new sessions or stamps the update time for edited
 * ones.
 */
package com.zennezo.ui.feeding;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.zennezo.R;
import com.zennezo.ad.Ad;
import com.zennezo.feeding.LiquidVolumeView;
import com.zennezo.ui.FabDismissListener;
import com.zennezo.ui.PopupCallback;
import com.zennezo.ui.fragment.UnitSpinner;
import com.zennezo.ui.view.ContainerDrawable;
import com.zennezo.utils.CommonUtils;

import app.activity.Activity2;
import app.activity.PumpingActivity;
import app.util3.FormatUtils;
import app.breastfeeding.Event;
import app.breastfeeding.ValueLabelDrawable;
import app.breastfeeding.VolumeChangeListener;
import ads2.TextFormatter;
import consent.webview.BootstrapHelper;
import app.tracking4.ScreenSourceContext;
import app.tracking4.TrackingManager;

import java.util.LinkedList;

public class PumpFragment
        extends AbstractFeedingFragment<PumpingActivity>
        implements VolumeDialogHost, VolumeDialogListener, VolumeChangeListener {

    /**
     * Child-fragment tags for the volume dialog; the tag stops a second dialog opening for the
     * same side and tells onVolumeSelected which side a result belongs to.
     */
    public static final String LEFT_PICKER_TAG =
            PumpFragment.class.getName() + ".VOLUME_PICKER_LEFT";
    public static final String RIGHT_PICKER_TAG =
            PumpFragment.class.getName() + ".VOLUME_PICKER_RIGHT";

    /**
     * Bundle key that keeps the tooltip decision across recreation; it is written in
     * onSaveInstanceState and restored in onCreate.
     */
    public static final String SHOW_TOOLTIP_KEY =
            PumpFragment.class.getName() + ".SHOW_TOOLTIP";

    /**
     * Remembers whether the slider tap has already been tracked.
     */
    public static final String VOLUME_TRACKED_KEY =
            PumpFragment.class.getName() + ".IS_VOLUME_ANALOG_TRACKED";


    /**
     * Slider maximum when the preferred unit is millilitres; session volumes are held in
     * millilitres, since the dialog converts them with fromMilliliters.
     */
    public static final double MAX_VOLUME_ML = 240d;
    /**
     * Slider maximum for the non-metric unit, built by LiquidUnit.toMilliliters from 8 and a
     * factor of 29.5735295625 so that it sits on the same stored scale as MAX_VOLUME_ML.
     */
    public static final double DEFAULT_VOLUME_OZ = LiquidUnit.toMilliliters(8d, 29.5735295625d);

    /**
     * Current display unit; updateVolumeDisplay overwrites it, and every formatVolume call and the
     * dialog (through getVolumeUnit) read it.
     */
    public LiquidUnit volumeUnit = LiquidUnit.OZ_US;

    public LiquidVolumeView leftVolumeView;
    public LiquidVolumeView rightVolumeView;
    public View sliderContainer;

    public TextView unitLabel;
    public TextView leftVolumeText;
    public TextView rightVolumeText;
    public TextView totalVolumeText;
    public CheckedTextView leftSideCheck;
    public CheckedTextView rightSideCheck;

    public String mlUnitName;
    public String ozUnitName;

    /**
     * Open tooltip popup, if any; each path that closes it also nulls the field, because onResume
     * only considers a tooltip while this is null.
     */
    public AnchoredPopupWindow tooltipWindow;
    public boolean showTooltip;
    public ValueLabelDrawable volumeDrawable;
    /**
     * True once Pump_slider_tap has been sent for the current session; it is saved with the
     * instance state and cleared by onSessionReset.
     */
    public boolean sliderTapped;

    public Spinner unitSpinner;
    public View unitSwitchView;
    public UnitSpinner volumeUnitController;

    /**
     * Builds tracking parameters on top of the parent's: fixed tools and baby_tracker fields plus
     * a tactic that joins "edit" or "create" with the dashboard key, depending on whether an
     * existing session is being edited.
     */
    @Override
    public final ScreenSourceContext getTrackingInfo() {
        final ScreenSourceContext args = new ScreenSourceContext(getParentTrackingInfo());
        args.subSource = "tools";
        args.section = "tools";
        args.pageType = "baby_tracker";
        final String tactic = isEditingSession() ? "edit" : "create";
        // Throws if the fragment is not attached
        requireContext();
        if (!TextUtils.isEmpty(tactic)) {
            args.tactic = FormatUtils.joinKeys(tactic, "tracker_dashboard_v2");
            return args;
        }
        args.tactic = "tracker_dashboard_v2";
        return args;
    }

    @NonNull
    @Override
    public final String getSubtitle() {
        return "Feeding Tracker | Pump";
    }

    @Override
    public final void onScreenTracked() {
        getTracker().trackScreenViewPage(this);
    }

    /**
     * The unit is re-read before binding so that sliders and labels use the current preference
     * once data arrives.
     */
    @Override
    public final void onDataReady() {
        updateVolumeDisplay();
        bindSession(this.session);
    }

    @Override
    public final int getSessionType() {
        return 3;
    }

    @Override
    public final String getScreenName() {
        return Ad.FEEDING_PUMP_AD_UNIT;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            showTooltip = savedInstanceState.getBoolean(SHOW_TOOLTIP_KEY);
            sliderTapped = savedInstanceState.getBoolean(VOLUME_TRACKED_KEY);
        }
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_feeding_pump, container, false);
        leftVolumeView = v.findViewById(R.id.liquid_volume1);
        rightVolumeView = v.findViewById(R.id.liquid_volume2);
        sliderContainer = v.findViewById(R.id.slider_container);
        unitLabel = v.findViewById(R.id.unit_label);
        leftVolumeText = v.findViewById(R.id.volume1);
        rightVolumeText = v.findViewById(R.id.volume2);
        totalVolumeText = v.findViewById(R.id.total_volume);
        leftSideCheck = v.findViewById(R.id.left_side);
        rightSideCheck = v.findViewById(R.id.right_side);
        unitSpinner = v.findViewById(R.id.unit_spinner);
        unitSwitchView = v.findViewById(R.id.switch_view);

        return v;
    }

    /**
     * A pump session counts as valid when at least one side holds a volume: 0 left and 30 right
     * passes, while both sides near zero fails.
     */
    @Override
    public final boolean isValidSession(@NonNull final PumpingActivity session) {
        final PumpingActivity pump = session;
        return !CommonUtils.isNearlyEqual(pump.leftVolume, 0d) || !CommonUtils.isNearlyEqual(pump.rightVolume, 0d);
    }

    @Override
    public final void onResume() {
        super.onResume();

        // A tooltip is considered only while none is open and a new session is being created;
        // BootstrapHelper decides whether it is still due and anchors it to the right slider.
        if (this.tooltipWindow == null && !isEditingSession()) {
            this.showTooltip = BootstrapHelper.shouldShowTooltip(1, requireContext());
            if (this.showTooltip) {
                BootstrapHelper.showTooltip(
                        this.rightVolumeView, 1, new PopupCallback(this, 6), new FabDismissListener(this, 7));
            }
        }
    }

    @Override
    public final void onPause() {
        super.onPause();

        // Closing the tooltip on pause keeps the popup from outliving the visible screen and lets
        // onResume decide again later.
        if (this.tooltipWindow != null) {
            this.tooltipWindow.dismiss();
            this.tooltipWindow = null;
        }
    }

    @Override
    public final void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(SHOW_TOOLTIP_KEY, this.showTooltip);
        outState.putBoolean(VOLUME_TRACKED_KEY, this.sliderTapped);
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Context context = view.getContext();
        this.mlUnitName = context.getString(R.string.label_unit_ml);
        this.ozUnitName = context.getString(R.string.label_unit_oz);

        // The value-label drawable takes the slider container's padding as insets so that its
        // scale lines up with the sliders inside the container.
        this.volumeDrawable = new ValueLabelDrawable(context);
        this.volumeDrawable.setInsets(
                this.sliderContainer.getPaddingLeft(),
                this.sliderContainer.getPaddingTop(),
                this.sliderContainer.getPaddingRight(),
                this.sliderContainer.getPaddingBottom());
        this.sliderContainer.setBackground(new ContainerDrawable(this.volumeDrawable, 113));
        // The unit controller must exist before updateVolumeDisplay runs below, because that
        // method selects the current setting on it.
        this.volumeUnitController = new UnitSpinner(
                this.unitSpinner, R.array.spinner_pump_units, R.layout.item_spinner_no_title_last,
                new com.google.firebase.crashlytics.internal.concurrency.b_2(this, 21));

        // This call needs mlUnitName and ozUnitName, which are set above; the unit it picks is
        // then used when the session is bound at the end.
        updateVolumeDisplay();

        // Underline button texts
        BaseFeedingEditFragment.underlineText(this.leftVolumeText);
        this.leftVolumeText.setOnClickListener(this.clickListener);
        BaseFeedingEditFragment.underlineText(this.rightVolumeText);
        this.rightVolumeText.setOnClickListener(this.clickListener);

        // Set up interaction listeners/ children's states
        // While a finger is on a slider or the unit spinner, the scrolling form does not take the
        // gesture over.
        final ParentInterceptTouchListener eater = new ParentInterceptTouchListener();
        // In dark mode each slider gets its own dark secondary track drawable.
        if (CommonUtils.isDarkMode(requireContext())) {
            this.leftVolumeView.setBackgroundDrawableSecond(R.drawable.progress_horizontal_dark_second);
            this.rightVolumeView.setBackgroundDrawableSecond(R.drawable.progress_horizontal_dark2_second);
        }
        // Both sliders report their changes to onVolumeChanged on this fragment.
        this.leftVolumeView.volumeEvents.register(this);
        this.leftVolumeView.setOnTouchListener(eater);
        this.rightVolumeView.volumeEvents.register(this);
        this.rightVolumeView.setOnTouchListener(eater);
        this.leftSideCheck.setOnClickListener(this.clickListener);
        this.rightSideCheck.setOnClickListener(this.clickListener);
        this.unitSwitchView.setOnClickListener(this.clickListener);
        this.unitSpinner.setOnTouchListener(eater);

        // Set up initial state for children
        bindSession(this.session);
    }

    // Applies the preferred volume unit to the sliders and labels
    public final void updateVolumeDisplay() {
        final Context context = requireContext();
        final String setting = this.lqdSetting;
        final String unit;
        final double maxVolume;
        final double step;

        final int precision;
        // Millilitres select MAX_VOLUME_ML, the millilitre step and precision 3; any other unit
        // selects DEFAULT_VOLUME_OZ, the ounce step and precision 2.
        this.volumeUnit = TextFormatter.readVolumeUnit(context, setting);
        if (this.volumeUnit == LiquidUnit.ML) {
            unit = this.mlUnitName;
            step = BottleFragment.SCALE_STEP_ML;
            maxVolume = MAX_VOLUME_ML;
            precision = 3;
        } else {
            unit = this.ozUnitName;
            step = BottleFragment.SCALE_STEP_OZ;
            maxVolume = DEFAULT_VOLUME_OZ;
            precision = 2;
        }

        // Set volume and scale based on preference
        this.leftVolumeView.updateLevel(precision, maxVolume, step);
        this.rightVolumeView.updateLevel(precision, maxVolume, step);
        this.volumeDrawable.setScale(maxVolume, step);
        this.volumeDrawable.setUnitAndLabel(this.volumeUnit, unit);
        this.unitLabel.setText(unit);
        // Keeps the spinner showing the same setting the unit was read from.
        this.volumeUnitController.selectValue(setting);
    }

    /**
     * Enables or disables all seven inputs at once: both volume labels, both sliders, both side
     * toggles and the unit spinner.
     */
    @Override
    public final void setControlsEnabled(boolean enable) {
        this.leftVolumeText.setEnabled(enable);
        this.leftVolumeView.setEnabled(enable);
        this.rightVolumeText.setEnabled(enable);
        this.rightVolumeView.setEnabled(enable);
        this.leftSideCheck.setEnabled(enable);
        this.rightSideCheck.setEnabled(enable);
        this.volumeUnitController.setSpinnerEnabled(enable);
    }

    @Override
    public final void onSessionBound(@Nullable PumpingActivity session) {
        double lv, rv;
        int side;
        if (session != null) {
            lv = session.leftVolume;
            rv = session.rightVolume;
            side = session.lastSide;
        } else {
            lv = rv = 0d;
            side = 0;
        }

        this.leftVolumeText.setText(TextFormatter.formatVolume(this.volumeUnit, lv));
        this.leftVolumeView.setVolume(lv);
        this.rightVolumeText.setText(TextFormatter.formatVolume(this.volumeUnit, rv));
        this.rightVolumeView.setVolume(rv);
        this.totalVolumeText.setText(TextFormatter.formatTotalVolume(this.volumeUnit, lv, rv));
        this.leftSideCheck.setChecked((side & 1) == 1);
        this.rightSideCheck.setChecked((side & 2) == 2);
    }

    @Override
    public final Activity2 createNewSession() {
        // Each new session is stamped with the app session id and started (uid, creation time)
        // before it is returned.
        final PumpingActivity session = new PumpingActivity(this.recordId, this.childId);
        session.appSessionUid = getTracker().getAppSessionId();
        session.start();
        return session;
    }

    @Override
    public final void applyEditedSession(@NonNull final PumpingActivity target, @Nullable LinkedList<Event> eventsQueue) {
        if (eventsQueue != null && !BaseFeedingEditFragment.hasItemOfType(386, eventsQueue)) {
            eventsQueue.add(Event.fromType(target.getType()));
        }
    }

    @Override
    public final void onSaveSession(@NonNull final PumpingActivity target, @Nullable LinkedList<Event> eventsQueue) {
        if (!isEditingSession()) {
            if (eventsQueue != null && !BaseFeedingEditFragment.hasItemOfType(384, eventsQueue)) {
                final Event pumpEvent = new Event(384);
                pumpEvent.mCreatedDate = System.currentTimeMillis();
                target.endEventUid = pumpEvent.mUid;
                eventsQueue.add(pumpEvent);
            }
        } else {
            target.updatedAt = System.currentTimeMillis();
        }
    }

    @NonNull
    @Override
    public final String getLabel() {
        return "af61eea168ac4b63a0f05df796c7a0f1";
    }

    @NonNull
    @Override
    public final String getLink() {
        return "pump_details";
    }

    @Override
    public final void onSessionReset() {
        this.sliderTapped = false;
    }

    @Override
    public final void onDialogResult(int resultCode, Bundle results) {
        if (resultCode == 1) {
            if (this.tooltipWindow != null) {
                this.tooltipWindow.dismiss();
                this.tooltipWindow = null;
            }
        }
    }

    @Override
    public final boolean confirmUnsavedChanges(FeedingPayload payload) {
        if (this.tooltipWindow != null) {
            this.tooltipWindow.dismiss();
            this.tooltipWindow = null;
        }
        return super.confirmUnsavedChanges(payload);
    }

    @Override
    public final void onClick(@NonNull final View v) {
        switch (v.getId()) {
            case R.id.volume1:
            case R.id.volume2:
                // Each side has its own tag, and the findFragmentByTag check keeps a quick double
                // tap from stacking two dialogs for one side; the edit-tap event is still sent on
                // every tap.
                final String pickerTag = v.getId() == R.id.volume1 ? LEFT_PICKER_TAG : RIGHT_PICKER_TAG;
                final FragmentManager fm = getChildFragmentManager();
                if (fm.findFragmentByTag(pickerTag) == null) {
                    final Bundle args = new Bundle(1);
                    final PumpingActivity session = (PumpingActivity) this.session;
                    final double currentVolume;
                    if (session != null) {
                        // The dialog starts from the stored volume of the tapped side, or from
                        // zero when there is no session yet.
                        currentVolume = LEFT_PICKER_TAG.equals(pickerTag) ? session.leftVolume : session.rightVolume;
                    } else {
                        currentVolume = 0d;
                    }
                    args.putDouble(VolumeDialogFragment.VOLUME_ARG, currentVolume);
                    final VolumeDialogFragment dialog = new VolumeDialogFragment();
                    dialog.setArguments(args);
                    dialog.show(fm, pickerTag);
                }
                final TrackingManager feedingTrackedHub = getTracker();
                feedingTrackedHub.dispatchEvent(
                                null,
                                "Pump_amount_edit_tap",
                                feedingTrackedHub.buildScreenParams("Feeding Tracker", "Feeding Tracker | Pump"));
                break;

            case R.id.left_side:
            case R.id.right_side:
                final PumpingActivity session2 = (PumpingActivity) this.session;
                final int flag = v.getId() == R.id.left_side ? 1 : 2;
                // Only one side can be marked: tapping a side selects it alone or clears it
                final int side = flag ^ (session2.lastSide & flag);
                session2.lastSide = side;
                this.leftSideCheck.setChecked((side & 1) == 1);
                this.rightSideCheck.setChecked((side & 2) == 2);
                // A side change counts as an edit, so saving is enabled.
                updateSaveEnabled(true);
                final TrackingManager feedingTrackerHub = getTracker();
                feedingTrackerHub.dispatchEvent(
                                null,
                                "Pump_lastside_edit_tap",
                                feedingTrackerHub.buildScreenParams("Feeding Tracker", "Feeding Tracker | Pump"));
                break;

            case R.id.switch_view:
                // A click on the switch area is forwarded to the spinner so that it opens the same
                // unit picker.
                this.volumeUnitController.spinner.performClick();
                break;

            default:
                // Other views fall through to the parent's shared click handling.
                super.onClick(v);
                break;
        }
    }

    @Override
    public final void onVolumeChanged(@NonNull LiquidVolumeView view, double value) {
        ensureSession();
        // Any slider interaction closes the tooltip.
        if (this.tooltipWindow != null) {
            this.tooltipWindow.dismiss();
            this.tooltipWindow = null;
        }

        // Slider moves store the value with input method 3; the slider already shows the new
        // value, so only the text labels and the total are refreshed.
        final int id = view.getId();
        final boolean isLeft = id == R.id.liquid_volume1;
        final PumpingActivity session = (PumpingActivity) this.session;
        if (isLeft) {
            session.leftInputMethod = 3;
            session.leftVolume = value;
            this.leftVolumeText.setText(TextFormatter.formatVolume(this.volumeUnit, value));
        } else {
            session.rightInputMethod = 3;
            session.rightVolume = value;
            this.rightVolumeText.setText(TextFormatter.formatVolume(this.volumeUnit, value));
        }
        // The total is recomputed from both stored sides, not only the side that changed.
        this.totalVolumeText.setText(TextFormatter.formatTotalVolume(this.volumeUnit, session.leftVolume, session.rightVolume));
        updateSaveEnabled(true);

        // Track user modification
        if (!sliderTapped) {
            // This limits Pump_slider_tap to one event per session, even across recreation, until
            // onSessionReset clears the flag.
            sliderTapped = true;
            final TrackingManager analyticsHub = getTracker();
            analyticsHub.dispatchEvent(
                    null,
                    "Pump_slider_tap",
                    analyticsHub.buildScreenParams("Feeding Tracker", "Feeding Tracker | Pump"));
        }
    }

    @Override
    public final LiquidUnit getVolumeUnit() {
        return this.volumeUnit;
    }

    @Override
    public final void onVolumeSelected(VolumeDialogFragment dialog, double volume) {
        ensureSession();
        // Results are routed by the tag the dialog was shown with. Typed values store input method
        // 4 and, unlike slider moves, must also move the matching slider.
        final boolean isLeft = LEFT_PICKER_TAG.equals(dialog.getTag());
        final PumpingActivity session = (PumpingActivity) this.session;
        if (isLeft) {
            session.leftInputMethod = 4;
            session.leftVolume = volume;
            this.leftVolumeText.setText(TextFormatter.formatVolume(this.volumeUnit, volume));
            this.leftVolumeView.setVolume(volume);
        } else {
            session.rightInputMethod = 4;
            session.rightVolume = volume;
            this.rightVolumeText.setText(TextFormatter.formatVolume(this.volumeUnit, volume));
            this.rightVolumeView.setVolume(volume);
        }
        this.totalVolumeText.setText(TextFormatter.formatTotalVolume(this.volumeUnit, session.leftVolume, session.rightVolume));
        updateSaveEnabled(true);
    }

    @Override
    public final VolumeDialogListener getVolumeListener() {
        return this;
    }
}
