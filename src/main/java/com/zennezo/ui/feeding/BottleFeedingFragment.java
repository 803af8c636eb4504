/*
 * Drives the bottle-feeding entry screen: a volume view the user drags, an amount text that opens
 * a volume picker dialog, a liquid-type spinner and a unit spinner. Both input paths,
 * onVolumeSelected from the dialog and onVolumeChanged from the volume view, create the session on
 * demand, write the volume and an entry method code to it, refresh the amount text and enable
 * saving. applyUnits reads the unit setting and rescales the volume view and its label drawable;
 * it needs views, labels and the unit helper from onCreateView and onViewCreated, so it must run
 * after them. A first-use tooltip can be shown on resume for new entries and is dismissed on
 * pause, on slider input and before the unsaved-changes dialog.
 */
package com.zennezo.ui.feeding;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.zennezo.R;
import com.zennezo.ad.Ad;
import com.zennezo.feeding.LiquidVolumeView;
import com.zennezo.ui.FabDismissListener;
import com.zennezo.ui.PopupCallback;
import com.zennezo.ui.fragment.ProfileSettingsFragment;
import com.zennezo.ui.fragment.UnitSpinner;
import com.zennezo.ui.view.ContainerDrawable;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.LabeledValue;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import app.activity.Activity2;
import app.activity.BottleActivity;
import androidx.core.content.ContextCompat;
import ads2.TextFormatter;
import app.weekpicker.SpinnerSelectionListener;
import consent.webview.BootstrapHelper;
import app.breastfeeding.Event;
import app.breastfeeding.ValueLabelDrawable;
import app.breastfeeding.VolumeChangeListener;
import app.tracking4.ScreenSourceContext;
import app.tracking4.TrackingManager;
import app.util3.FormatUtils;

public class BottleFeedingFragment extends AbstractFeedingFragment<BottleActivity>
        implements VolumeDialogHost, VolumeDialogListener, VolumeChangeListener {

    public static final String VOLUME_PICKER_TAG = BottleFeedingFragment.class.getName() + ".VOLUME_PICKER";
    public static final String LIQUID_TYPE_KEY = BottleFeedingFragment.class.getName() + ".LIQUID_TYPE";
    public static final String SHOW_TOOLTIP_KEY = BottleFeedingFragment.class.getName() + ".SHOW_TOOLTIP";
    public static final String IS_VOLUME_ANALOG_TRACKED_KEY = BottleFeedingFragment.class.getName() + ".IS_VOLUME_ANALOG_TRACKED";
    /**
     * The millilitre scale tops out at 280 and moves in steps of 40. The ounce scale below is
     * built from 10 and 2 through LiquidUnit.convert with the same factor.
     */
    public static final double MAX_VOLUME_ML = 280.0;
    public static final double MAX_VOLUME_OZ = LiquidUnit.convert(10.0, 29.5735295625);
    public static final double STEP_ML = 40.0;
    public static final double STEP_OZ = LiquidUnit.convert(2.0, 29.5735295625);
    // Types of liquid
    public int liquidType = 1;
    /**
     * This is only a default. applyUnits replaces it with the unit read from the setting before
     * any amount text is formatted in the normal flow.
     */
    public LiquidUnit unitSystem = LiquidUnit.OZ_US;
    public Spinner liquidSpinner;
    public UnitSpinner unitHelper;
    public TextView amountView;
    public Spinner unitSpinner;
    public ValueLabelDrawable volumeDrawable;

    /**
     * Holds the unit label with its colour span. It is rebuilt on every applyUnits call and fills
     * the second placeholder of volumeTemplate.
     */
    public SpannableString unitSpan;
    /**
     * These spans are applied to the formatted number in updateAmountText. They are assigned in
     * onViewCreated, and updateAmountText iterates them, so they must exist before it runs.
     */
    public Object[] unitSpans;
    public String volumeTemplate;
    public String mlLabel;
    public String ozLabel;
    public LiquidVolumeView volumeView;
    public AnchoredPopupWindow tooltipPopup;
    /**
     * Records whether a tooltip should show. It is recomputed on each resume and kept across
     * recreation via SHOW_TOOLTIP_KEY.
     */
    public boolean showTooltip;
    /**
     * Guards the one-time Bottle_slider_tap event. onSessionReset clears it, and it is saved under
     * IS_VOLUME_ANALOG_TRACKED_KEY.
     */
    public boolean tooltipShown;

    /**
     * A single listener instance attached to the liquid spinner in onViewCreated.
     */
    public final SpinnerSelectionListener spinnerListener = new SpinnerSelectionListener(this, 2);

    @Override
    public final ScreenSourceContext getTrackingInfo() {
        // Copies the parent tracking context and overrides the fields for this tool. The tactic
        // becomes the action joined with the dashboard key, for example edit with
        // tracker_dashboard_v2 when editing an existing entry.
        ScreenSourceContext contextInfo = new ScreenSourceContext(getParentTrackingInfo());
        String source = "tools";
        contextInfo.subSource = source;
        contextInfo.section = source;
        contextInfo.pageType = "baby_tracker";
        String action = isEditingSession() ? "edit" : "create";
        // requireContext throws IllegalStateException when the fragment is not attached, so this
        // info can only be built while attached.
        requireContext();
        if (!TextUtils.isEmpty(action)) {
            contextInfo.tactic = FormatUtils.joinKeys(action, "tracker_dashboard_v2");
            return contextInfo;
        }
        contextInfo.tactic = "tracker_dashboard_v2";
        return contextInfo;
    }

    @Override
    public final void onScreenTracked() {
        getTracker().trackScreenViewPage(this);
    }

    @Override
    public final void onDataReady() {
        // Units are applied before binding, so the amount text and volume view are drawn with the
        // current unit's scale.
        applyUnits();
        bindSession((BottleActivity) session);
    }

    @Override
    public final int getSessionType() {
        return 2;
    }

    @Override
    public final String getSubtitle() {
        return "Feeding Tracker | Bottlefeeding";
    }

    @Override
    public final String getScreenName() {
        return Ad.FEEDING_BOTTLE_AD_UNIT;
    }

    @Override
    public final boolean isValidSession(BottleActivity entry) {
        // A bottle entry counts as valid only when its volume is not nearly zero. An untouched new
        // entry with volume 0.0 is rejected.
        return !CommonUtils.isNearlyEqual(entry.volume, 0.0);
    }

    @Override
    public final void onDialogResult(int requestCode, Bundle data) {
        // Request code 1 is the one handed to the PopupCallback built in onResume, so this result
        // comes from the tooltip. The reference is cleared so onResume may show a new one later.
        if (requestCode == 1) {
            if (tooltipPopup != null) {
                tooltipPopup.dismiss();
                tooltipPopup = null;
            }
        }
    }

    @Override
    public final LiquidUnit getVolumeUnit() {
        return unitSystem;
    }

    @Override
    public final boolean confirmUnsavedChanges(FeedingPayload action) {
        // Dismiss the tip while abandoning dialog is shown.
        if (tooltipPopup != null) {
            tooltipPopup.dismiss();
            tooltipPopup = null;
        }
        return super.confirmUnsavedChanges(action);
    }

    @Override
    public final String getLabel() {
        return "2b8ee35013d24e898b04947507b48ab0";
    }

    @Override
    public final VolumeDialogListener getVolumeListener() {
        return this;
    }

    @Override
    public final void setControlsEnabled(boolean value) {
        // Covers all four inputs. The unit spinner is reached through unitHelper rather than
        // unitSpinner directly.
        amountView.setEnabled(value);
        volumeView.setEnabled(value);
        liquidSpinner.setEnabled(value);
        unitHelper.setSpinnerEnabled(value);
    }

    @Override
    public final void onSessionBound(BottleActivity entry) {
        // Bind the current data.
        double volume;
        int liquid;
        // With no entry the screen shows zero volume, and liquid 0 leaves the spinner's current
        // selection untouched.
        if (entry != null) {
            BottleActivity session = entry;
            volume = session.volume;
            liquid = session.bottleType;
        } else {
            volume = 0;
            liquid = 0;
        }
        // Update the amount text.
        updateAmountText(volume);
        // Update the volume view.
        volumeView.setVolume(volume);
        // Update the liquid spinner.
        if (liquid != 0) {
            ProfileSettingsFragment.selectSpinnerItem(liquidSpinner, liquid);
        }
    }

    @Override
    public final void onSaveSession(BottleActivity entry, LinkedList cvs) {
        // Edits only touch updatedAt. A new entry gets an end event appended to the list, and its
        // uid is stored on the entry so the two stay linked.
        if (isEditingSession()) {
            // Set session edited time.
            entry.updatedAt = System.currentTimeMillis();
        } else {
            // Add the event once
            if (cvs != null && !hasItemOfType(256, cvs)) {
                final Event event = new Event(256);
                event.mCreatedDate = System.currentTimeMillis();
                entry.endEventUid = event.mUid;
                cvs.add(event);
            }
        }
    }

    @Override
    public final void applyEditedSession(BottleActivity entry, LinkedList events) {
        // Add the event of the entry's type unless the list already has one.
        if (events != null && !hasItemOfType(258, events)) {
            events.add(Event.fromType(entry.getType()));
        }
    }

    @Override
    public final void onSessionReset() {
        tooltipShown = false;
    }

    @Override
    public final void onClick(View view) {
        final int viewId = view.getId();
        // A tap on the amount text opens the picker seeded with the current session volume, or 0.0
        // when no session exists yet.
        if (viewId == R.id.feeding_bottle_amount) {
            // Open the volume picker
            final FragmentManager fm = getChildFragmentManager();
            // The tag lookup stops repeated taps from stacking several pickers while one is
            // already showing.
            if (fm.findFragmentByTag(VOLUME_PICKER_TAG) == null) {
                // Send the volume of the current session.
                final Bundle args = new Bundle(1);
                BottleActivity e = (BottleActivity) session;
                double value = e != null ? e.volume : 0.0;
                args.putDouble(VolumeDialogFragment.VOLUME_ARG, value);
                VolumeDialogFragment dialog = new VolumeDialogFragment();
                dialog.setArguments(args);
                dialog.show(fm, VOLUME_PICKER_TAG);
            }
            // Analytic tracking
            TrackingManager tracker = getTracker();
            // The tap is tracked even when a picker was already open and no new dialog was shown.
            tracker.dispatchEvent(null, "Bottle_amount_edit_tap", tracker.buildScreenParams("Feeding Tracker", "Feeding Tracker | Bottlefeeding"));
        } else {
            super.onClick(view);
        }
    }

    @Override
    public final void onVolumeSelected(VolumeDialogFragment dialog, double volume) {
        // The first input creates the entry.
        ensureSession();
        // Save the value.
        BottleActivity entry = (BottleActivity) session;
        // Input came from the picker dialog
        entry.entryMethod = 4;
        // adjust volume
        entry.volume = volume;
        // Update the amount text.
        updateAmountText(volume);
        // Update the volume view.
        volumeView.setVolume(volume);
        // A picked value counts as a change, so saving is enabled even if the number equals the
        // old one.
        updateSaveEnabled(true);
    }

    @Override
    public final void onVolumeChanged(LiquidVolumeView view, double volume) {
        // It's user input
        ensureSession();
        // Dismiss the popup
        if (tooltipPopup != null) {
            tooltipPopup.dismiss();
            tooltipPopup = null;
        }
        // Input came from the slider
        BottleActivity entry = (BottleActivity) session;
        entry.entryMethod = 3;
        // adjust volume
        entry.volume = volume;
        // Update the amount text.
        updateAmountText(volume);
        // Unlike onVolumeSelected, the volume view is not set here, because the change came from
        // that view itself.
        updateSaveEnabled(true);
        // The slider event is sent once until onSessionReset clears the flag. Because the flag is
        // saved, recreation does not resend it.
        if (!tooltipShown) {
            tooltipShown = true;
            TrackingManager tracker = getTracker();
            tracker.dispatchEvent(null, "Bottle_slider_tap", tracker.buildScreenParams("Feeding Tracker", "Feeding Tracker | Bottlefeeding"));
        }
    }

    @Override
    public final void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // Restored state takes precedence. The liquid type from the arguments is read only on a
        // fresh creation, and it falls back to 1 when the key is missing.
        if (savedState != null) {
            showTooltip = savedState.getBoolean(SHOW_TOOLTIP_KEY);
            tooltipShown = savedState.getBoolean(IS_VOLUME_ANALOG_TRACKED_KEY);
        } else {
            Bundle args = getArguments();
            if (args != null) {
                liquidType = args
                        .getInt(LIQUID_TYPE_KEY, 1);
            }
        }
    }

    /**
     * Picks the scale for the unit setting and pushes it to the volume view, its label drawable
     * and the unit spinner. volumeView, volumeDrawable, unitHelper, mlLabel and ozLabel must
     * already be set, which is why onViewCreated calls this only after creating them.
     */
    public final void applyUnits() {
        final Context context = requireContext();
        final String unit = lqdSetting;
        unitSystem = TextFormatter.getVolumeUnit(context, unit);
        final String unitLabel;
        final int levelCount;
        final double levelMax;
        final double step;
        // For example, an ML setting gives a maximum of 280, a step of 40 and 3 levels. Any other
        // unit uses the ounce label, the ounce maximum and step, and 2 levels.
        if (unitSystem == LiquidUnit.ML) {
            unitLabel = mlLabel;
            levelMax = MAX_VOLUME_ML;
            step = STEP_ML;
            levelCount = 3;
        } else {
            unitLabel = ozLabel;
            levelMax = MAX_VOLUME_OZ;
            step = STEP_OZ;
            levelCount = 2;
        }
        // Unit span
        unitSpan = new SpannableString(unitLabel);
        // The colour covers the whole label. With SPAN_INCLUSIVE_EXCLUSIVE, text inserted at the
        // start joins the span and text at the end does not.
        unitSpan.setSpan(new ForegroundColorSpan(
                        ContextCompat.getColor(context, R.color.primary_text_material_light)),
                0, unitLabel.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // Update LiquidVolumeView
        volumeView.updateLevel(levelCount, levelMax, step);
        // Update ValueLabelDrawable
        volumeDrawable.setScale(levelMax, step);
        volumeDrawable.setUnitAndLabel(unitSystem, unitLabel);
        // Update <code>UnitSpinner</code>
        unitHelper.selectValue(unit);
    }

    /**
     * Formats the number for the current unit and puts every span in unitSpans over the whole
     * number. expandTemplate then puts the number into the template's first placeholder and the
     * coloured unit label into its second. It needs unitSpans from onViewCreated and unitSpan from
     * applyUnits.
     */
    public final void updateAmountText(double volume) {
        final double amount = volume;
        // Update the amount text.
        SpannableString string = new SpannableString(TextFormatter.formatVolume(unitSystem, amount));
        for (Object span : unitSpans) {
            string.setSpan(span, 0, string.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        CharSequence formatted = TextUtils.expandTemplate(volumeTemplate, string, unitSpan);
        amountView.setText(formatted);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        // The layout is inflated without attaching, because the fragment framework adds the
        // returned view to the container itself.
        View view = inflater.inflate(R.layout.bottle_feeding_fragment_layout, container, false);
        // Save the reference to volume view.
        volumeView = view.findViewById(R.id.bottle_volume_view);
        // Save the reference to amount text view.
        amountView = view.findViewById(R.id.feeding_bottle_amount);
        // Save the reference to liquid spinner.
        liquidSpinner = view.findViewById(R.id.liquid_type_spinner);
        // This reference is only wrapped by UnitSpinner and given the shared touch listener in
        // onViewCreated.
        unitSpinner = view.findViewById(R.id.bottle_unit_spinner);
        return view;
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Any open tooltip is dismissed while paused. onResume may then build a new one, because
        // it checks for a null popup.
        if (tooltipPopup != null) {
            tooltipPopup.dismiss();
            tooltipPopup = null;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Tooltips are considered only for new entries and only when none is currently open.
        if (tooltipPopup == null
                && !isEditingSession()) {
            Context context = requireContext();
            // The decision is re-evaluated on every resume and stored in showTooltip for
            // onSaveInstanceState.
            showTooltip = BootstrapHelper.shouldShowTooltip(0, context);
            if (showTooltip) {
                View anchorView = volumeView;
                // The tooltip is anchored to the volume view. Its PopupCallback carries request
                // code 1, which onDialogResult handles.
                BootstrapHelper.showTooltip(anchorView, 0,
                        new PopupCallback(this, 1),
                        new FabDismissListener(this, 2));
            }
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(SHOW_TOOLTIP_KEY, showTooltip);
        outState.putBoolean(IS_VOLUME_ANALOG_TRACKED_KEY, tooltipShown);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedState) {
        super.onViewCreated(view, savedState);
        Context context = view.getContext();
        // These strings are loaded before applyUnits, which picks one of the two labels.
        volumeTemplate = context.getString(R.string.feeding_volume_template);
        mlLabel = context.getString(R.string.ml_unit);
        ozLabel = context.getString(R.string.ounce_unit);
        volumeDrawable = new ValueLabelDrawable(context);
        // The label drawable gets the view's padding as insets, so it is laid out inside the same
        // padded area as the view's content.
        volumeDrawable.setInsets(volumeView.getPaddingLeft(), volumeView.getPaddingTop(), volumeView.getPaddingRight(), volumeView.getPaddingBottom());
        // The label drawable is pinned to the end edge and stretched vertically as the view's
        // background.
        volumeView.setBackground(new ContainerDrawable(volumeDrawable, Gravity.END | Gravity.FILL_VERTICAL));
        if (CommonUtils.isDarkMode(requireContext())) {
            volumeView.setBackgroundDrawableSecond(R.drawable.ic_feeding_detail_bottle_dark);
        }
        unitHelper = new UnitSpinner(unitSpinner, R.array.bottle_dose_units, R.layout.feeding_unit_spinner_item,
                new com.google.firebase.crashlytics.internal.concurrency.b_2(this, 16));
        // Must follow the creation of volumeDrawable and unitHelper above, since applyUnits calls
        // into both.
        applyUnits();
        unitSpans = new Object[] {
            new URLSpan(""),
            new TextAppearanceSpan(context, R.style.FeedingDoseUnitTextAppearance)
        };
        amountView.setOnClickListener(clickListener);
        // Registering here routes the view's changes to onVolumeChanged.
        volumeView.volumeEvents.register(this);
        // One touch listener is shared by the volume view and both spinners.
        // While a finger is on them, the scrolling form does not take the gesture over.
        ParentInterceptTouchListener touchListener = new ParentInterceptTouchListener();
        volumeView.setOnTouchListener(touchListener);
        // The helper's result is wrapped in a fixed-size list as the adapter's items.
        List spinnerOptions = Arrays.asList(com.lansano.otpublishers.headless.Internal.Helper.b_2.a(context, 2,
                R.array.liquid_type_ids, R.array.liquid_types));
        ArrayAdapter adapter = new ArrayAdapter<>(context, R.layout.feeding_unit_spinner_item, android.R.id.text1, spinnerOptions);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        liquidSpinner.setAdapter(adapter);
        // The spinner is preselected only on a fresh creation, so a restored instance keeps its
        // own saved selection.
        if (savedState == null) {
            ProfileSettingsFragment.selectSpinnerItem(liquidSpinner, liquidType);
        }
        liquidSpinner.setOnItemSelectedListener(spinnerListener);
        liquidSpinner.setOnTouchListener(touchListener);
        unitSpinner.setOnTouchListener(touchListener);
        // Binds whatever session exists once every view, span and adapter above is ready.
        bindSession((BottleActivity) session);
    }

    @Override
    public final Activity2 createNewSession() {
        // The new entry takes its liquid type from the spinner's selected LabeledValue. It falls
        // back to 1, the same default as liquidType, when the spinner is missing or the item is of
        // another type.
        BottleActivity session = new BottleActivity(
                recordId,
                childId);
        // Save the application session id.
        session.appSessionUid = getTracker().getAppSessionId();
        session.start();
        int liquid = 1;
        if (liquidSpinner != null) {
            Object selectedItem = liquidSpinner.getSelectedItem();
            if (selectedItem instanceof LabeledValue) {
                // The LabeledValue's value must be an Integer here, or the cast throws
                // ClassCastException.
                liquid = (Integer) ((LabeledValue) selectedItem).value;
            }
        }
        session.bottleType = liquid;
        return session;
    }

    @Override
    public final String getLink() {
        return "bottle_details";
    }
}
