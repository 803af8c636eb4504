/*
 * Drives the pumping entry screen, where two LiquidVolumeView gauges and two tappable volume
 * labels edit the left and right volumes of the current PumpingActivity, and two checkable side
 * views edit its last-side bit flags. Dragging a gauge arrives through onVolumeChanged, and
 * tapping a label opens a VolumePickerDialogFragment whose result comes back through onVolumeSet.
 * Both paths write the activity, refresh the side texts and total, and enable saving. A tooltip
 * over the right gauge is shown on resume and closed on pause, on leave, on a volume drag or by a
 * delayed action; its flag survives recreation along with the analog-tracking flag.
 */
package com.zennezo.ui.feeding;

import com.zennezo.ad.Ad;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.zennezo.content.WTEFeedingContract;
import com.zennezo.feeding.Event;
import com.zennezo.feeding.LabelScaleDrawable;
import com.zennezo.feeding.LiquidVolumeView;
import app.breastfeeding.VolumeChangeListener;
import com.zennezo.feeding.activities.PumpingActivity;
import com.zennezo.ui.view.ContainerDrawable;
import com.zennezo.utils.FragmentUtils;
import com.qualalia.view.R;

import java.util.List;

/**
 * Provides Pumping activity UI.
 */
public class PumpingFragment extends AbstractEditFragment<PumpingActivity> implements
        VolumePickerDialogFragment.OnVolumeSetListenerProvider,
        VolumePickerDialogFragment.OnVolumeSetListener,
        VolumeChangeListener {

    public static final String TAG = FragmentUtils.getTag(PumpingFragment.class);

    /**
     * Child fragment tags for the two pickers; the tag a dialog carries later is what tells
     * onVolumeSet which side it edits.
     */
    public static final String TAG_VOLUME_PICKER_LEFT = TAG + ".VOLUME_PICKER_LEFT";
    public static final String TAG_VOLUME_PICKER_RIGHT = TAG + ".VOLUME_PICKER_RIGHT";
    /**
     * Bundle keys for the two flags restored in onCreate and written in onSaveInstanceState.
     */
    public static final String KEY_SHOW_TOOLTIP = TAG + ".SHOW_TOOLTIP";
    public static final String KEY_IS_VOLUME_ANALOG_TRACKED = TAG + ".IS_VOLUME_ANALOG_TRACKED";

    /**
     * Default gauge capacities, computed once in the static block; updateLiquidUnit picks one of
     * them according to the current unit.
     */
    public static final double DEFAULT_VOLUME_ML;
    public static final double DEFAULT_VOLUME_OZ;

    public TextView leftVolumeText;
    public TextView rightVolumeText;
    public TextView totalVolumeText;
    public TextView totalUnitText;
    public LiquidVolumeView leftVolumeView;
    public LiquidVolumeView rightVolumeView;
    public View scaleView;
    /**
     * Current display unit; it starts as US ounces and is replaced by updateLiquidUnit, and every
     * volume format call in this fragment reads it.
     */
    @NonNull
    public LiquidUnit liquidUnit = LiquidUnit.OZ_US;

    public String mlShortName;
    public String ozShortName;

    public LabelScaleDrawable scaleDrawable;
    public PopupWindow tooltipWindow;
    /**
     * Last answer of the tooltip-enabled check; cleared when the tooltip is dismissed and saved
     * across recreation.
     */
    public boolean showTooltip;
    public CheckedTextView leftSideView;
    public CheckedTextView rightSideView;
    /**
     * Set after the first gauge drag is tracked, so only one analog-tap event is sent until
     * onResetActivity clears it.
     */
    public boolean isVolumeAnalogTracked;

    static {
        // Both defaults go through convert on the contract's default liquid unit, passing 240.0
        // with ML and 8.0 with OZ_US.
        LiquidUnit unit = WTEFeedingContract.FeedingMetrics.DEFAULT_LIQUID_UNIT;
        DEFAULT_VOLUME_ML = unit.convert(240.0, LiquidUnit.ML);
        DEFAULT_VOLUME_OZ = unit.convert(8.0, LiquidUnit.OZ_US);
    }

    @Override
    public int getActivityType() {
        return 3;
    }

    @Nullable
    @Override
    public String getSnowplowTrackingScreenId() {
        return "af61eea168ac4b63a0f05df796c7a0f1";
    }

    @Nullable
    @Override
    public String getTrackingScreen() {
        return "Feeding Tracker | Pump";
    }

    /**
     * Touch listener shared by both gauges. While the cached state is not authorized, ACTION_DOWN
     * is consumed so the gauge never receives it, and ACTION_UP opens the auth prompt instead.
     * Every other case returns false and the gauge handles the touch itself.
     */
    private boolean onVolumeTouch(View v, MotionEvent event) {
        // Intercept touch
        if (event.getAction() == MotionEvent.ACTION_DOWN && !getCached().isAuthorized()) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP && !getCached().isAuthorized()) {
            requestAuthPrompt(0, null);
            return true;
        }
        return false;
    }

    /**
     * Shows the tooltip only when none is open and the screen is creating rather than editing.
     * showTooltip is reassigned inside the condition, so it keeps its old value whenever either
     * earlier check fails.
     */
    public final void showTooltipIfNeeded() {
        if (tooltipWindow == null && !isEditMode() && (
                showTooltip = TooltipPopup.isTooltipEnabled(requireContext(), 1))) {
            // Anchors tooltip 1 on the right gauge; onTooltipShown stores the window so that
            // dismissTooltip can close it.
            TooltipPopup.show(rightVolumeView,
                    1,
                    this::onTooltipShown,
                    this::onTooltipDismissed
            );
        }
    }

    public final void dismissTooltip() {
        // Nulling the field after dismiss makes repeated calls do nothing and lets
        // showTooltipIfNeeded open the tooltip again later.
        if (tooltipWindow != null) {
            tooltipWindow.dismiss();
            tooltipWindow = null;
        }
    }

    public final void updateLiquidUnit() {
        // Resolves the unit, then reconfigures both gauges, the scale and the total unit label, so
        // scaleDrawable and the short names must already be set by onViewCreated. Any unit other
        // than ML takes the ounce branch, which uses precision 2 instead of 3.
        LiquidUnit unit = liquidUnit = FeedingUtils.getLiquidUnit(requireContext(),
                getMeasurementSystem());
        String shortName;
        double defaultValue;
        double increment;
        int precision;
        if (unit == LiquidUnit.ML) {
            shortName = mlShortName;
            defaultValue = DEFAULT_VOLUME_ML;
            increment = BottleFragment.SCALE_STEP_ML;
            precision = 3;
        } else {
            shortName = ozShortName;
            defaultValue = DEFAULT_VOLUME_OZ;
            increment = BottleFragment.SCALE_STEP_OZ;
            precision = 2;
        }
        leftVolumeView.updateLevel(precision, defaultValue, increment);
        rightVolumeView.updateLevel(precision, defaultValue, increment);
        scaleDrawable.setVolume(defaultValue, increment);
        scaleDrawable.setLiquidUnit(unit, shortName);
        totalUnitText.setText(shortName);
    }

    public final void onTooltipShown(@NonNull PopupWindow window) {
        tooltipWindow = window;
        // Posts action 1 with a 10000 ms delay; action 1 is the case onActionComplete answers by
        // dismissing the tooltip.
        getActionHandler().postActionDelayed(1, null, 10000L);
    }

    public final void onTooltipDismissed() {
        showTooltip = false;
        // Removes the pending delayed action once the tooltip is already closed.
        getActionHandler().removeMessages(1);
    }

    /**
     * Opens the picker under the given tag, seeded with that side's saved volume, or 0.0 when
     * there is no current activity. Any tag other than the left one seeds from the right side.
     */
    public final void showVolumePicker(@NonNull String tag) {
        FragmentManager fm = getChildFragmentManager();
        // Make sure that it is not showing yet
        if (fm.findFragmentByTag(tag) == null) {
            Bundle args = new Bundle(1);
            PumpingActivity activity = getCurrentActivity();
            VolumePickerDialogFragment.prepareArgs(args, activity != null ?
                    (TAG_VOLUME_PICKER_LEFT.equals(tag) ? activity.getLeftSideVolume() :
                            activity.getRightSideVolume()) : 0.0);
            VolumePickerDialogFragment f = new VolumePickerDialogFragment();
            f.setArguments(args);
            f.show(fm, tag);
        }
    }

    public final void trackScreen() {
        // The screen event is labelled edit or create according to the mode.
        String action = isEditMode() ? "edit" : "create";
        getTrackingManager()
                .trackScreenPumpingEntrySnowPlow(getTrackingScreen(), action);
    }

    /**
     * Side flags are bits: 1 checks left and 2 checks right, so 3 checks both and 0 clears both.
     */
    public final void updateLastSide(int value) {
        leftSideView.setChecked((value & 1) == 1);
        rightSideView.setChecked((value & 2) == 2);
    }

    @Override
    public boolean onAttemptLeaveFragment(@NonNull FeedingHost.Action<?> action) {
        // Closes the tooltip before the base class decides whether leaving is allowed, so it is
        // closed even when leaving is refused.
        dismissTooltip();
        return super.onAttemptLeaveFragment(action);
    }

    @Override
    public void onClick(@NonNull View v) {
        // Volume labels open the matching picker and track a digital tap, side views toggle their
        // side's bit, and every other id goes to the base class.
        final int id = v.getId();
        if (id == R.id.feeding_activity_volume_left || id == R.id.feeding_activity_volume_right) {
            String tag = id == R.id.feeding_activity_volume_left ? TAG_VOLUME_PICKER_LEFT : TAG_VOLUME_PICKER_RIGHT;
            showVolumePicker(tag);
            getTrackingManager()
                    .trackPumpingVolumeDigitalTap(getTrackingSection(), getTrackingScreen());
        } else if (id == R.id.feeding_tracker_left_side || id == R.id.feeding_tracker_right_side) {
            // The activity below is dereferenced without a null check, so ensureActivity runs
            // first.
            ensureActivity();
            PumpingActivity activity = getCurrentActivity();
            // Example: with last side 1 (left), a tap on the right view passes bit 2 to
            // toggleSide. The returned flags are stored, mirrored onto the checkboxes, and saving
            // is enabled.
            int flags = toggleSide(activity.getLastSide(),
                    id == R.id.feeding_tracker_left_side ? 1 : 2);
            activity.setLastSide(flags);
            updateLastSide(flags);
            setSaveEnabled(true);
            getTrackingManager().trackPumpLastSideTap(getTrackingSection(), getTrackingScreen());
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a recreated fragment restores the flags; a fresh one starts with both set to false.
        if (savedInstanceState != null) {
            showTooltip = savedInstanceState.getBoolean(KEY_SHOW_TOOLTIP);
            isVolumeAnalogTracked = savedInstanceState.getBoolean(KEY_IS_VOLUME_ANALOG_TRACKED);
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable
            ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only binds views here; drawables, listeners and data wait for onViewCreated.
        View result = inflater.inflate(R.layout.fragment_pumping, container, false);
        leftVolumeView = (LiquidVolumeView) result.findViewById(R.id.pump_left);
        rightVolumeView = (LiquidVolumeView) result.findViewById(R.id.pump_right);
        scaleView = result.findViewById(R.id.pumping_scale);
        totalUnitText = (TextView) result.findViewById(R.id.feeding_activity_volume_total_unit);
        leftVolumeText = (TextView) result.findViewById(R.id.feeding_activity_volume_left);
        rightVolumeText = (TextView) result.findViewById(R.id.feeding_activity_volume_right);
        totalVolumeText = (TextView) result.findViewById(R.id.feeding_activity_volume_total);

        leftSideView = (CheckedTextView) result.findViewById(R.id.feeding_tracker_left_side);
        rightSideView = (CheckedTextView) result.findViewById(R.id.feeding_tracker_right_side);
        return result;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the tooltip window so it does not stay open while the fragment is paused.
        dismissTooltip();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Check the Tooltip state
        showTooltipIfNeeded();

        // Tracking
        if (isTrackingAllowed() && (getTrackingManager().getLastSnowplowScreen() == null
                || !getTrackingManager().getLastSnowplowScreen().getId().equals(getSnowplowTrackingScreenId()))) {
            trackScreen();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_SHOW_TOOLTIP, showTooltip);
        outState.putBoolean(KEY_IS_VOLUME_ANALOG_TRACKED, isVolumeAnalogTracked);
    }

    @Override
    public void onUiEnabled(boolean enabled) {
        // Only the editable controls are toggled; the total text and the scale are left as they
        // are.
        leftVolumeText.setEnabled(enabled);
        leftVolumeView.setEnabled(enabled);
        rightVolumeText.setEnabled(enabled);
        rightVolumeView.setEnabled(enabled);

        leftSideView.setEnabled(enabled);
        rightSideView.setEnabled(enabled);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Context context = view.getContext();
        mlShortName = context.getString(R.string.feeding_ml_short);
        ozShortName = context.getString(R.string.feeding_oz_short);
        // The scale drawable copies the scale view's padding and is wrapped as its background. It
        // must exist before updateLiquidUnit below configures it.
        scaleDrawable = new LabelScaleDrawable(context);
        scaleDrawable.setPadding(
                scaleView.getPaddingLeft(),
                scaleView.getPaddingTop(),
                scaleView.getPaddingRight(),
                scaleView.getPaddingBottom()
        );
        scaleView.setBackground(new ContainerDrawable(scaleDrawable, 113));

        // Init Liquid
        updateLiquidUnit();

        // Init listeners
        prepareClickableView(leftVolumeText);
        View.OnClickListener listener = getClickListener();
        leftVolumeText.setOnClickListener(listener);
        prepareClickableView(rightVolumeText);
        rightVolumeText.setOnClickListener(listener);
        // One touch listener serves both gauges, and both register this fragment for volume
        // events, so onVolumeChanged tells them apart by view id.
        View.OnTouchListener l = this::onVolumeTouch;
        leftVolumeView.volumeEvents.register(this);
        leftVolumeView.setOnTouchListener(l);
        rightVolumeView.volumeEvents.register(this);
        rightVolumeView.setOnTouchListener(l);
        leftSideView.setOnClickListener(listener);
        rightSideView.setOnClickListener(listener);

        // Init data
        updateUi(getCurrentActivity());
    }

    @Override
    public void onVolumeChanged(@NonNull LiquidVolumeView volumeView, double volume) {
        // The current activity is used without a null check, hence ensureActivity first; the
        // tooltip is closed on the first drag.
        ensureActivity();
        dismissTooltip();
        // Any gauge other than pump_left counts as the right side. The gauge already shows the new
        // level, so only the text and total are refreshed. Input method 3 marks a drag, while
        // onVolumeSet records 4.
        final boolean isLeft = volumeView.getId() == R.id.pump_left;
        PumpingActivity a = getCurrentActivity();
        if (isLeft) {
            a.setLeftSideInputMethod(3);
            a.setLeftSideVolume(volume);
            updateLeftVolumeText(volume);
        } else {
            a.setRightSideInputMethod(3);
            a.setRightSideVolume(volume);
            updateRightVolumeText(volume);
        }
        updateTotalVolume(a.getLeftSideVolume(),
                a.getRightSideVolume());
        setSaveEnabled(true);

        // Track only one analog tap on user action
        if (!isVolumeAnalogTracked) {
            isVolumeAnalogTracked = true;
            getTrackingManager()
                    .trackPumpingVolumeAnalogTap(getTrackingSection(), getTrackingScreen());
        }
    }

    @Override
    public VolumePickerDialogFragment.OnVolumeSetListener getOnVolumeSetListener(int screenId) {
        return this;
    }

    @Override
    public void onVolumeSet(@NonNull VolumePickerDialogFragment dialog, double volume) {
        ensureActivity();
        // The dialog's tag, set in showVolumePicker, picks the side. Unlike a drag, the gauge is
        // also moved to the chosen volume here.
        boolean isLeft = TAG_VOLUME_PICKER_LEFT.equals(dialog.getTag());
        PumpingActivity a = getCurrentActivity();
        if (isLeft) {
            a.setLeftSideInputMethod(4);
            a.setLeftSideVolume(volume);
            updateLeftVolumeText(volume);
            updateLeftVolumeView(volume);
        } else {
            a.setRightSideInputMethod(4);
            a.setRightSideVolume(volume);
            updateRightVolumeText(volume);
            updateRightVolumeView(volume);
        }
        updateTotalVolume(a.getLeftSideVolume(),
                a.getRightSideVolume());
        setSaveEnabled(true);
    }

    public final void updateLeftVolumeView(double volume) {
        leftVolumeView.setVolume(volume);
    }

    public final void updateLeftVolumeText(double volume) {
        setVolumeText(leftVolumeText, volume);
    }

    public final void updateRightVolumeView(double volume) {
        rightVolumeView.setVolume(volume);
    }

    public final void updateRightVolumeText(double volume) {
        setVolumeText(rightVolumeText, volume);
    }

    /**
     * The total text formats both sides together in the current unit.
     */
    public final void updateTotalVolume(double left, double right) {
        totalVolumeText.setText(
                FeedingUtils.formatTotalLiquidVolume(
                        liquidUnit,
                        left,
                        right
                )
        );
    }

    public final void setVolumeText(@NonNull TextView volumeView, double volume) {
        CharSequence volumeText = FeedingUtils.formatLiquidVolume(liquidUnit, volume);
        volumeView.setText(volumeText);
    }

    @NonNull
    @Override
    public String getAdsUnitId() {
        return Ad.FEEDING_PUMP_AD_UNIT;
    }

    @NonNull
    @Override
    public LiquidUnit getLiquidUnit() {
        return liquidUnit;
    }

    @Override
    public boolean hasData(@NonNull PumpingActivity activity) {
        // An entry has data when either side differs from 0.0 according to FeedingUtils.isEqual;
        // last-side flags alone do not count.
        return !FeedingUtils.isEqual(activity.getLeftSideVolume(), 0.0) ||
                !FeedingUtils.isEqual(activity.getRightSideVolume(), 0.0);
    }

    @NonNull
    @Override
    public PumpingActivity onCreateActivity() {
        // The session uid is attached before generateUid is called.
        PumpingActivity activity = new PumpingActivity(getUserLocalId(), getChildLocalId());
        activity.setAppSessionUid(getTrackingManager().getAppSessionUid());
        activity.generateUid();
        return activity;
    }

    @Override
    public void onDelete(@NonNull PumpingActivity a, @Nullable List<Event> events) {
        // Adds one delete event unless the list already contains event 386; a null list means no
        // events are collected.
        if (events != null && !containsEvent(events, 386)) {
            events.add(Event.newActivityDelete(a.getActivityType()));
        }
    }

    @Override
    public void onSave(@NonNull PumpingActivity a, @Nullable List<Event> events) {
        // A new entry gets an end event, unless event 384 is already present, and that event's uid
        // is linked to the activity before the event joins the list. An edited entry instead gets
        // the current time as its modification date.
        if (!isEditMode()) {
            if (events != null && !containsEvent(events, 384)) {
                // Add the end event.
                Event e = Event.newPumpingActivityEnd();
                a.setEndEventUid(e.getUid());
                events.add(e);
            }
        } else {
            // Set modification time
            a.setModifyDate(System.currentTimeMillis());
        }
    }

    @Override
    public void onUpdateUi(@Nullable PumpingActivity activity) {
        // A null activity shows both sides at zero with no side checked.
        double leftVolume = 0;
        int lastSide = 0;
        double rightVolume = 0;
        if (activity != null) {
            leftVolume = activity.getLeftSideVolume();
            rightVolume = activity.getRightSideVolume();
            lastSide = activity.getLastSide();
        }
        updateLeftVolumeText(leftVolume);
        updateLeftVolumeView(leftVolume);
        updateRightVolumeText(rightVolume);
        updateRightVolumeView(rightVolume);
        updateTotalVolume(leftVolume, rightVolume);
        updateLastSide(lastSide);
    }

    @Override
    public void onResetActivity() {
        // Lets the next gauge drag on a fresh activity be tracked again.
        isVolumeAnalogTracked = false;
    }

    @Override
    public void onMetricsChanged() {
        // Only the gauges, scale and unit label are reconfigured here; the side and total texts
        // keep their current strings.
        updateLiquidUnit();
    }

    @Override
    public void onActionComplete(int action, @Nullable Bundle data) {
        // Action 1 is the delayed tooltip timeout posted in onTooltipShown; all other actions are
        // ignored.
        switch (action) {
            case 1: {
                dismissTooltip();
                break;
            }
        }
    }

}
