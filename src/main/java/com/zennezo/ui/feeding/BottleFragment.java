/*
 * Screen for creating or editing a bottle feeding entry, which keeps a BottleActivity in step with
 * a draggable bottle view, a volume picker dialog and a liquid-type spinner. Dragging the bottle
 * arrives through onVolumeChanged and a picker result through onVolumeSet; both write the volume
 * into the current activity, refresh the text and enable saving. updateScaleAndLabel picks the
 * liquid unit from the measurement system and rebuilds the scale; it needs the labels and drawable
 * that onViewCreated sets up first. A tooltip appears on resume in create mode and is dismissed
 * after a delayed action, on pause, on the first volume change or when leaving. Touches on the
 * bottle and spinner are intercepted so unauthorized users get an auth prompt instead of editing.
 */
package com.zennezo.ui.feeding;

import com.zennezo.ad.Ad;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zennezo.content.WTEFeedingContract;
import com.zennezo.feeding.Event;
import com.zennezo.feeding.LabelScaleDrawable;
import com.zennezo.feeding.LiquidVolumeView;
import app.breastfeeding.VolumeChangeListener;
import com.zennezo.feeding.activities.BottleActivity;
import com.zennezo.ui.fragment.SettingsMainPregnancyChildFragment;
import com.zennezo.ui.view.ContainerDrawable;
import com.zennezo.utils.FragmentUtils;
import com.zennezo.utils.ResourcePair;
import com.zennezo.utils.UIUtils;
import com.qualalia.view.R;

import java.util.Arrays;
import java.util.List;

public class BottleFragment extends AbstractEditFragment<BottleActivity>
    implements VolumePickerDialogFragment.OnVolumeSetListenerProvider,
    VolumePickerDialogFragment.OnVolumeSetListener,
    VolumeChangeListener {
    public static final String TAG = FragmentUtils.getTag(BottleFragment.class);

    /**
     * Tag for the picker dialog in the child fragment manager, looked up before showing so only
     * one picker exists at a time.
     */
    public static final String VOLUME_PICKER_TAG =
        TAG + ".VOLUME_PICKER";

    // Arguments
    public static final String LIQUID_TYPE_ARG =
        TAG + ".LIQUID_TYPE";

    // Context data
    public static final String SHOW_TOOLTIP_KEY =
        TAG + ".SHOW_TOOLTIP";
    /**
     * Saved-state key for whether the bottle-drag tap was already tracked for the current
     * activity.
     */
    public static final String IS_VOLUME_ANALOG_TRACKED_KEY =
        TAG + ".IS_VOLUME_ANALOG_TRACKED";

    /**
     * The default and step constants are all expressed in the contract's default liquid unit, so
     * the scale works in one unit whichever unit is shown; this one is 280 ml converted.
     */
    public static final double DEFAULT_VOLUME_ML =
        WTEFeedingContract.FeedingMetrics.DEFAULT_LIQUID_UNIT.convert(
            280.0,
            LiquidUnit.ML);
    /**
     * 10 US ounces in the default unit, used as the scale's full volume when the display unit is
     * not ml.
     */
    public static final double DEFAULT_VOLUME_OZ =
        WTEFeedingContract.FeedingMetrics.DEFAULT_LIQUID_UNIT.convert(
            10.0,
            LiquidUnit.OZ_US);

    /**
     * Spacing between scale marks in ml mode: 280 / 40 gives 7 steps over the full scale.
     */
    public static final double SCALE_STEP_ML =
        WTEFeedingContract.FeedingMetrics.DEFAULT_LIQUID_UNIT.convert(
            40.0,
            LiquidUnit.ML);
    /**
     * Spacing between scale marks in oz mode: 10 / 2 gives 5 steps over the full scale.
     */
    public static final double SCALE_STEP_OZ =
        WTEFeedingContract.FeedingMetrics.DEFAULT_LIQUID_UNIT.convert(
            2.0,
            LiquidUnit.OZ_US);

    /**
     * Liquid type used to preselect the spinner; starts at 1 and is replaced from the arguments
     * only when there is no saved state.
     */
    public int liquidType = 1;

    /**
     * Cached display unit, OZ_US until updateScaleAndLabel first runs and recomputes it from the
     * measurement system.
     */
    @NonNull
    public LiquidUnit liquidUnit = LiquidUnit.OZ_US;
    /**
     * Currently visible tooltip, or null when none is showing; dismissTooltip resets it.
     */
    public PopupWindow tooltipWindow;
    public TextView volumeTextView;
    public LiquidVolumeView liquidVolumeView;
    public Spinner liquidTypeSpinner;
    /**
     * Template filled by updateVolumeText with the formatted number and the unit label.
     */
    public String liquidLabelTemplate;
    @SuppressWarnings("NotNullFieldNotInitialized")
    public String mlShortLabel;
    @SuppressWarnings("NotNullFieldNotInitialized")
    public String ozShortLabel;
    /**
     * Whether the tooltip is enabled for this screen; recomputed in showTooltipIfNeeded and kept
     * across recreation.
     */
    public boolean tooltipShown;
    /**
     * Grey unit label built by updateScaleAndLabel and reused in every volume text, so that method
     * must run before the first updateVolumeText.
     */
    public Spannable labelSpannable;
    /**
     * Set after the first drag is tracked so the analog tap is reported once per activity; cleared
     * by onResetActivity.
     */
    public boolean volumeAnalogTracked;

    @SuppressWarnings("NotNullFieldNotInitialized")
    public LabelScaleDrawable labelScaleDrawable;

    /**
     * Span objects laid over the formatted number in the volume text, created once in
     * onViewCreated.
     */
    public Object[] volumeSpans;

    /**
     * Stores the window and posts action 1 with a 10 000 ms delay; onActionComplete dismisses the
     * tooltip when that action arrives, so it closes itself after 10 seconds.
     */
    public final void showTooltipWindow(@NonNull PopupWindow popupWindow) {
        tooltipWindow = popupWindow;
        getActionHandler().postActionDelayed(1, null, 10_000L);
    }

    /**
     * Clears the flag and cancels a pending action 1 so an already closed tooltip does not trigger
     * a later dismissal.
     */
    public final void resetTooltipState() {
        tooltipShown = false;
        getActionHandler().removeMessages(1);
    }

    /**
     * Safe to call repeatedly: it dismisses at most once and then forgets the window.
     */
    public final void dismissTooltip() {
        if (tooltipWindow != null) {
            tooltipWindow.dismiss();
            tooltipWindow = null;
        }
    }

    @Override
    public void onTrackSnowplowPage() {
        // Edit mode means an existing entry is open; otherwise a new one is being created.
        String userAction = isEditMode() ? "edit" : "create";
        getTrackingManager().trackScreenBottleEntrySnowPlow(getTrackingScreen(), userAction);
    }

    @Override
    public int getActivityType() {
        return 2;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the flags come back from saved state and the argument type is skipped; the
        // spinner keeps its own restored selection.
        if (savedInstanceState != null) {
            this.tooltipShown = savedInstanceState.getBoolean(SHOW_TOOLTIP_KEY);
            this.volumeAnalogTracked = savedInstanceState.getBoolean(IS_VOLUME_ANALOG_TRACKED_KEY);
        } else {
            Bundle args = getArguments();
            if (args != null) {
                this.liquidType = args.getInt(LIQUID_TYPE_ARG, 1);
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // liquidType itself is not saved here; on recreation the spinner restores its selection
        // and onUpdateUi reselects from the activity type.
        super.onSaveInstanceState(outState);
        outState.putBoolean(SHOW_TOOLTIP_KEY, tooltipShown);
        outState.putBoolean(IS_VOLUME_ANALOG_TRACKED_KEY, volumeAnalogTracked);
    }

    @Override
    public @Nullable View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only binds the three views; their listeners, adapter and drawables are wired in
        // onViewCreated.
        View v = inflater.inflate(R.layout.fragment_bottle, container, false);
        liquidVolumeView = v.findViewById(R.id.bottle);
        volumeTextView = v.findViewById(R.id.feeding_activity_volume);
        liquidTypeSpinner = v.findViewById(R.id.feeding_activity_liquid_type);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        showTooltipIfNeeded();
    }

    /**
     * Runs only when no tooltip is open and a new entry is being created, so resuming never stacks
     * a second tooltip.
     */
    public final void showTooltipIfNeeded() {
        if (tooltipWindow == null && !isEditMode()) {
            this.tooltipShown = TooltipPopup.isTooltipEnabled(
                    requireContext(), 0);
            if (tooltipShown) {
                // The ready callback stores the window and schedules its timeout; the reset
                // callback clears the flag and cancels that timeout.
                TooltipPopup.show(
                        liquidVolumeView,
                        0,
                        this::onTooltipReady,
                        this::resetTooltipState);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closing the tooltip on pause keeps its window from outliving the visible fragment.
        dismissTooltip();
    }

    /**
     * Shared by the bottle view and the spinner; returning true consumes the event. Consuming the
     * down gesture of an unauthorized user stops the view from reacting, while the up event still
     * reaches this listener, which then asks for authorization. Returning false lets the view
     * handle the touch normally.
     */
    private boolean handleTouch(@NonNull View v, @NonNull MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && !getCached().isAuthorized()) {
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // The id check separates spinner taps, which are tracked on release, from bottle
            // touches.
            if (v.getId() == R.id.feeding_activity_liquid_type) {
                // Feeding_Bottle Tap Type of Liquid
                getTrackingManager().trackBottleLiquidTypeTap(
                    getTrackingSection(), getTrackingScreen()
                );
            }
            if (!getCached().isAuthorized()) {
                requestAuthPrompt(
                    0,
                    null
                );
                return true;
            }
        }
        return false;
    }

    @Override
    public void onUiEnabled(boolean isEnabled) {
        // Enables or disables all three inputs together.
        volumeTextView.setEnabled(isEnabled);
        liquidVolumeView.setEnabled(isEnabled);
        liquidTypeSpinner.setEnabled(isEnabled);
    }

    @Override
    public void onMetricsChanged() {
        // A measurement-system change can switch between ml and oz, so the scale and label are
        // rebuilt.
        updateScaleAndLabel();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Context context = view.getContext();

        // String resource for bottle label
        this.liquidLabelTemplate = context.getString(R.string.feeding_tracker_liquid_with_unit_label_template);

        this.mlShortLabel = context.getString(R.string.feeding_ml_short);
        this.ozShortLabel = context.getString(R.string.feeding_oz_short);

        // Liquid Volume View
        {
            // The scale drawable copies the bottle view's padding so its marks line up with the
            // drawn liquid, and is placed at the end edge filling the full height.
            this.labelScaleDrawable = new LabelScaleDrawable(context);
            labelScaleDrawable.setPadding(
                liquidVolumeView.getPaddingLeft(),
                liquidVolumeView.getPaddingTop(),
                liquidVolumeView.getPaddingRight(),
                liquidVolumeView.getPaddingBottom()
            );
            liquidVolumeView.setBackground(
                new ContainerDrawable(
                    labelScaleDrawable,
                    Gravity.FILL_VERTICAL | Gravity.END
                )
            );
            // Must follow the label strings and drawable set up above, since it reads both.
            updateScaleAndLabel();
        }

        // Both spans are laid over the whole formatted number in updateVolumeText.
        this.volumeSpans = new Object[] {
            new URLSpan(""),
            new TextAppearanceSpan(
                context,
                R.style.WTETextAppearance5_Headline1_Secondary2,
                R.font.montserrat_bold)
        };
        final View.OnClickListener clickListener = getClickListener();

        volumeTextView.setOnClickListener(clickListener);

        // Registers this fragment for drag changes, which arrive in onVolumeChanged.
        liquidVolumeView.volumeEvents.register(this);
        final View.OnTouchListener touchListener = this::handleTouch;
        liquidVolumeView.setOnTouchListener(touchListener);

        // Populate the liquid type spinner.
        {
            // Each spinner item is a key-label pair from the two resource arrays; the integer key
            // is the stored liquid type.
            List volumeTypeKeyValues = Arrays.asList(
                ResourcePair.INTEGER.getPairs(context,
                    R.array.feeding_bottle_types_keys,
                    R.array.feeding_bottle_types));
            ArrayAdapter typesAdapter =
                new ArrayAdapter<>(
                    context,
                    R.layout.spinner_item_settings,
                    android.R.id.text1,
                    volumeTypeKeyValues
                );
            typesAdapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);
            liquidTypeSpinner.setAdapter(typesAdapter);
            // Preselects from liquidType only on a fresh start so a restored spinner selection is
            // not overwritten.
            if (savedInstanceState == null) {
                SettingsMainPregnancyChildFragment.selectSpinner(
                        liquidTypeSpinner,
                        this.liquidType
                );
            }
            liquidTypeSpinner.setOnItemSelectedListener(itemSelectedListener);
            liquidTypeSpinner.setOnTouchListener(touchListener);
        }

        // Pushes the current activity's volume and type into the views once they are wired.
        updateUi(getCurrentActivity());
    }

    /**
     * Writes the selected type into the current activity and enables saving; a missing pair still
     * enables saving but leaves the type unchanged.
     */
    public final AdapterView.OnItemSelectedListener itemSelectedListener =
        new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(
                AdapterView<?> parent,
                View view,
                int position,
                long id) {
                //noinspection StatementWithEmptyBody
                if (position == AdapterView.INVALID_POSITION || view == null) {
                    // Ignore
                } else {
                    // Ensures there is a current activity before getCurrentActivity is used below.
                    ensureActivity();
                    ResourcePair.SimplePair typePair =
                        (ResourcePair.SimplePair) parent.getItemAtPosition(position);
                    if (typePair != null) {
                        getCurrentActivity().setType((Integer) typePair.getKey());
                    }
                    setSaveEnabled(true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        };

    @Override
    public void onVolumeChanged(@NonNull LiquidVolumeView view, double volume) {
        // Dragging can begin before any activity exists, so one is ensured before writing the
        // volume.
        ensureActivity();

        // Hide the tooltip
        dismissTooltip();

        BottleActivity activity = getCurrentActivity();
        // Records that the volume came from dragging the bottle, as opposed to 4 for the picker.
        activity.setInputMethod(3);
        activity.setVolume(volume);

        updateVolumeText(volume);
        setSaveEnabled(true);

        // Tracks only the first drag; later drags in the same activity are not reported again.
        if (!volumeAnalogTracked) {
            this.volumeAnalogTracked = true;

            // Feeding_Bottle Tap Volume Analog
            getTrackingManager().trackBottleVolumeAnalogTap(
                getTrackingSection(), getTrackingScreen()
            );
        }
    }

    @Override
    public void onVolumeSet(@NonNull VolumePickerDialogFragment fragment, double volume) {
        ensureActivity();
        BottleActivity activity = getCurrentActivity();

        activity.setInputMethod(4);
        activity.setVolume(volume);

        updateVolumeText(volume);
        // Unlike a drag, a picker result has not moved the bottle yet, so the view is set here as
        // well.
        updateVolumeView(volume);

        setSaveEnabled(true);
    }

    @Override
    public boolean hasData(@NonNull BottleActivity activity) {
        // An entry counts as having data only when its volume is nonzero.
        return !FeedingUtils.isEqual(activity.getVolume(), 0d);
    }

    @NonNull
    @Override
    public BottleActivity onCreateActivity() {
        // The new activity gets the user and child ids and the app session uid before its own uid
        // is generated.
        BottleActivity activity = new BottleActivity(getUserLocalId(), getChildLocalId());
        activity.setAppSessionUid(getTrackingManager().getAppSessionUid());
        activity.generateUid();

        // Falls back to type 1 when the spinner is not yet created or its selection is not a
        // key-label pair.
        int type = 1;
        if (liquidTypeSpinner != null) {
            Object item = liquidTypeSpinner.getSelectedItem();
            if (item instanceof ResourcePair.SimplePair<?>) {
                type = (Integer) ((ResourcePair.SimplePair) item).getKey();
            }
        }
        activity.setType(type);

        return activity;
    }

    @Override
    public void onDelete(@NonNull BottleActivity activity, @Nullable List<Event> events) {
        // A null list adds nothing; otherwise the delete event is added only when one with code
        // 258 is not already present.
        if (events != null && !containsEvent(events, 258)) {
            Event activityDeleteEvent = Event.newActivityDelete(activity.getActivityType());
            events.add(activityDeleteEvent);
        }
    }

    @Override
    public void onSave(@NonNull BottleActivity activity, @Nullable List<Event> events) {
        // A new entry gets one end event with code 256, whose uid is linked to the activity; an
        // edited entry just gets a fresh modify time.
        if (!isEditMode()) {
            if (events != null && !containsEvent(events, 256)) {
                Event event = Event.newBottleActivityEnd();
                activity.setEndEventUid(event.getUid());
                events.add(event);
            }
        } else {
            activity.setModifyDate(System.currentTimeMillis());
        }
    }

    @Override
    public void onUpdateUi(@Nullable BottleActivity activity) {
        // With no activity the views show zero volume, and type 0 leaves the spinner selection as
        // it is.
        double volume = 0d;
        int type = 0;
        if (activity != null) {
            volume = activity.getVolume();
            type = activity.getType();
        }
        updateVolumeText(volume);
        updateVolumeView(volume);
        if (type != 0) {
            SettingsMainPregnancyChildFragment.selectSpinner(liquidTypeSpinner, type);
        }
    }

    private void onTooltipReady(PopupWindow popupWindow) {
        showTooltipWindow(popupWindow);
    }

    /**
     * Override fragment-specific click behavior
     *
     * @param view View
     */
    @Override
    public void onClick(@NonNull View view) {
        if (view.getId() == R.id.feeding_activity_volume) {
            showVolumePicker();
            // Feeding_Bottle Volume Digital Tap
            getTrackingManager().trackBottleVolumeDigitalTap(
                getTrackingSection(), getTrackingScreen()
            );
        } else {
            super.onClick(view);
        }
    }

    /**
     * Show Volume Picker dialog
     */
    public final void showVolumePicker() {
        // Looks up the tag first so repeated taps do not open several pickers; the picker starts
        // from the current volume, or 0 with no activity.
        final FragmentManager fm = getChildFragmentManager();
        Fragment activePopup = fm.findFragmentByTag(VOLUME_PICKER_TAG);
        if (activePopup == null) {
            Bundle args = new Bundle(1);
            BottleActivity activity = getCurrentActivity();
            VolumePickerDialogFragment.prepareArgs(args, activity != null ? activity.getVolume() : 0d);
            VolumePickerDialogFragment fragment = new VolumePickerDialogFragment();
            fragment.setArguments(args);
            fragment.show(fm, VOLUME_PICKER_TAG);
        }
    }

    @NonNull
    @Override
    public LiquidUnit getLiquidUnit() {
        // Returns the unit cached by the last updateScaleAndLabel, or OZ_US before it has run.
        return liquidUnit;
    }

    @Override
    public void onResetActivity() {
        // Lets the next drag on a fresh activity be tracked again.
        this.volumeAnalogTracked = false;
    }

    @Override
    public VolumePickerDialogFragment.OnVolumeSetListener getOnVolumeSetListener(int requestCode) {
        // Every request code routes picker results to this fragment's onVolumeSet.
        return this;
    }

    /**
     * In ml mode it uses the ml label, 280 ml full scale, 40 ml steps and level argument 3; any
     * other unit falls to the oz branch with 10 oz, 2 oz steps and level argument 2. The volume
     * values are in the default unit, not the display unit.
     */
    public final void updateScaleAndLabel() {

        // Update cached liquid unit
        final Context context = requireContext();
        // The chosen unit is cached in the field, so later volume text uses it too.
        final LiquidUnit liquidUnit = this.liquidUnit = FeedingUtils.getLiquidUnit(context, getMeasurementSystem());

        double volume;
        double scaleStep;
        int volumeScale;
        String labelText;
        if (liquidUnit == LiquidUnit.ML) {
            labelText = mlShortLabel;
            volume = DEFAULT_VOLUME_ML;
            scaleStep = SCALE_STEP_ML;
            volumeScale = 3;
        } else {
            labelText = ozShortLabel;
            volume = DEFAULT_VOLUME_OZ;
            scaleStep = SCALE_STEP_OZ;
            volumeScale = 2;
        }
        // Make label grey spannable
        final Spannable spannable = new SpannableString(labelText);
        // The colour span covers the whole label so it shows grey after the number.
        spannable.setSpan(
            new ForegroundColorSpan(
                UIUtils.getColor(context, R.color.neutral2_5)),
            0,
            labelText.length(),
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        );
        this.labelSpannable = spannable;

        liquidVolumeView.updateLevel(volumeScale, volume, scaleStep);
        labelScaleDrawable.setVolume(volume, scaleStep);
        labelScaleDrawable.setLiquidUnit(liquidUnit, labelText);
    }

    /**
     * Updates the volume textview.
     *
     * @param volume activityVolume to set
     */
    public final void updateVolumeText(double volume) {
        // Formats in the cached unit, then lays each stored span over the whole number.
        String str = FeedingUtils.formatLiquidVolume(liquidUnit, volume);
        SpannableString spannable = new SpannableString(str);
        final Object[] spans = volumeSpans;
        for (Object span : spans) {
            spannable.setSpan(span, 0, spannable.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        // TextUtils.expandTemplate puts the number at ^1 and the grey unit label at ^2 of the
        // template.
        CharSequence text = TextUtils.expandTemplate(
            liquidLabelTemplate,
            spannable,
            labelSpannable
        );
        volumeTextView.setText(text);
    }

    public final void updateVolumeView(double volume) {
        // Moves the bottle level to match the volume.
        liquidVolumeView.setVolume(volume);
    }

    @NonNull
    @Override
    public String getAdsUnitId() {
        return Ad.FEEDING_BOTTLE_AD_UNIT;
    }

    @Nullable
    @Override
    public String getTrackingScreen() {
        return "Feeding Tracker | Bottlefeeding";
    }

    @Nullable
    @Override
    public String getSnowplowTrackingScreenId() {
        return "2b8ee35013d24e898b04947507b48ab0";
    }

    @Override
    public boolean onAttemptLeaveFragment(@NonNull FeedingHost.Action<?> action) {
        // Closes the tooltip before the base class decides whether leaving is allowed.
        dismissTooltip();
        return super.onAttemptLeaveFragment(action);
    }

    @Override
    public void onActionComplete(int action, @Nullable Bundle data) {
        // Action 1 is the timeout posted by showTooltipWindow; other actions are ignored.
        switch (action) {
            case 1: {
                dismissTooltip();
                break;
            }
        }
    }
}
