/*
 * Drives the entry screen for a diaper record. A radio group picks the diaper type. For types 2
 * and 3 a tappable container shows a tinted color-and-consistency icon with a combined name and
 * description, and tapping it opens a child dialog for editing. The base edit fragment supplies
 * the current DiaperActivity record: the radio listener and the dialog result listener write into
 * it, and onUpdateUi and updateColorAndConsistencyUi read it back. Descriptions come from
 * mWidgets, a list of link items filled by a loader started in onViewCreated and kept across
 * recreation in the saved state bundle, and each load redraws the color area.
 */
package com.zennezo.ui.feeding;

import android.accounts.Account;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.zennezo.ZenneZoConfig;
import com.zennezo.content.model.articles.LinkListWidget;
import com.zennezo.content.model.articles.WidgetLinkItem;
import com.zennezo.feeding.Event;
import com.zennezo.feeding.activities.DiaperActivity;
import com.zennezo.net.loaders.GlobalLinkListWidgetLoader;
import com.zennezo.ui.fragment.dialogs.ColorAndConsistencyDialogFragment;
import com.zennezo.utils.FragmentUtils;
import com.zennezo.utils.LoaderResponse;
import com.zennezo.utils.UIUtils;
import com.qualalia.view.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The type parameter binds the base edit fragment to DiaperActivity records, so
 * getCurrentActivity, onCreateActivity, onSave and onDelete all work with that type; clicks are
 * passed on to the base class.
 */
public class DiaperFragment
        extends AbstractEditFragment<DiaperActivity>
        implements View.OnClickListener {

    public static final String TAG =
            FragmentUtils.getTag(DiaperFragment.class);

    /**
     * Bundle key for the widget id string that initWidgetLoader puts into the loader arguments and
     * onCreateLoader reads back; the TAG prefix scopes the key to this fragment.
     */
    public static final String TAGGING_WIDGET_ID_KEY =
            TAG + ".TAGGING_WIDGET_ID";

    /**
     * The view fields below are null until onCreateView assigns them, so the update methods must
     * only be called once the view exists.
     */
    public View mColorAndConsistencyContainer;

    public TextView mConsistencyDescription;

    public TextView mColorConsistencyTextView;

    public ImageView mColorConsistencyImageView;

    public RadioGroup mStateRadioGroup;

    /**
     * Link items whose titles are matched against the dialog's description keys. The list starts
     * empty, is replaced from saved state in onCreate and refilled in place by onLoadFinished. It
     * is also handed to the dialog and to the saved state bundle.
     */
    public ArrayList<WidgetLinkItem> mWidgets = new ArrayList<>();

    /**
     * Fixed activity type code this screen reports to the base fragment.
     */
    @Override
    public int getActivityType() {
        return 4;
    }

    @Override
    @NonNull
    public DiaperActivity onCreateActivity() {
        // A fresh record for the current user and child, stamped with the tracking manager's app
        // session uid; a uid is generated on each new record before it is returned.
        final DiaperActivity result =
                new DiaperActivity(getUserLocalId(), getChildLocalId());
        result.setAppSessionUid(getTrackingManager().getAppSessionUid());
        result.generateUid();
        return result;
    }

    @Override
    public void onUpdateUi(@Nullable DiaperActivity activity) {

        // With no record every value stays 0. The color area then shows its unknown state, and
        // getRadioIdForType returns View.NO_ID, which makes check clear the radio selection.
        int type = 0;
        int color = 0;
        int consistency = 0;

        if (activity != null) {
            type = activity.getType();
            color = activity.getColor();
            consistency = activity.getConsistency();
        }

        updateColorAndConsistencyUi(type, color, consistency);

        // Once onViewCreated has attached the listener, checking a button other than the current
        // one runs onStateRadioChecked, which writes the type back and updates visibility and the
        // save button.
        mStateRadioGroup.check(getRadioIdForType(type));
    }

    /**
     * Updates the color and consistency image, text and description for the given values.
     *
     * @param type        diaper type
     * @param color       selected color, 0 if unknown
     * @param consistency selected consistency, 0 if unknown
     */
    public final void updateColorAndConsistencyUi(int type, int color, int consistency) {

        // Defaults describe the unknown state. A drawable id of 0 means no layer, and
        // setColorAndConsistencyBackground uses that to choose a layered, single or empty image.
        int gradientDrawableId = 0;
        int gradientDrawableBorderId = 0;
        // Tint used for the border layer; no branch below changes it, so the border is drawn in
        // this color for every input.
        int colorResId = R.color.diaper_color_unknown;
        int colorAndConsistencyBackgroundId = R.color.diaper_color_consistency_unknown;

        String colorNames = null;
        String consistencyNames = null;
        String colorDescription = null;
        String consistencyDescription = null;

        // Names and descriptions are looked up only when at least one value is set; with both 0
        // the else branch shows one generic icon and label. Example: color 0 with consistency 3
        // takes this branch and gets the hard name and both hard drawables; the checks below then
        // keep the border but drop the fill.
        if (color != 0 || consistency != 0) {

            // Each known color code picks a background tint, a localized name and the matching
            // description from mWidgets. An unrecognized code falls back to the unknown tint with
            // no name, so only the consistency text is shown.
            switch (color) {

                case 5:
                    colorAndConsistencyBackgroundId = R.color.diaper_color_brown;
                    colorNames = getString(R.string.diaper_poop_color_brown);
                    colorDescription = findWidgetDescription(ColorAndConsistencyDialogFragment.EXTRA_DIALOG_KEY_COLOR_BROWN_DESCRIPTION);
                    break;

                case 7:
                    colorAndConsistencyBackgroundId = R.color.diaper_color_black;
                    colorNames = getString(R.string.diaper_poop_color_black);
                    colorDescription = findWidgetDescription(ColorAndConsistencyDialogFragment.EXTRA_DIALOG_KEY_COLOR_BLACK_DESCRIPTION);
                    break;

                case 3:
                    colorAndConsistencyBackgroundId = R.color.diaper_color_red;
                    colorNames = getString(R.string.diaper_poop_color_red);
                    colorDescription = findWidgetDescription(ColorAndConsistencyDialogFragment.EXTRA_DIALOG_KEY_COLOR_RED_DESCRIPTION);
                    break;

                case 2:
                    colorAndConsistencyBackgroundId = R.color.diaper_color_orange;
                    colorNames = getString(R.string.diaper_poop_color_orange);
                    colorDescription = findWidgetDescription(ColorAndConsistencyDialogFragment.EXTRA_DIALOG_KEY_COLOR_ORANGE_DESCRIPTION);
                    break;

                case 1:
                    colorAndConsistencyBackgroundId = R.color.diaper_color_yellow;
                    colorNames = getString(R.string.diaper_poop_color_yellow);
                    colorDescription = findWidgetDescription(ColorAndConsistencyDialogFragment.EXTRA_DIALOG_KEY_COLOR_YELLOW_DESCRIPTION);
                    break;

                case 4:
                    colorAndConsistencyBackgroundId = R.color.diaper_color_green;
                    colorNames = getString(R.string.diaper_poop_color_green);
                    colorDescription = findWidgetDescription(ColorAndConsistencyDialogFragment.EXTRA_DIALOG_KEY_COLOR_GREEN_DESCRIPTION);
                    break;

                case 6:
                    colorAndConsistencyBackgroundId = R.color.diaper_color_white_state_bar;
                    colorNames = getString(R.string.diaper_poop_color_white);
                    colorDescription = findWidgetDescription(ColorAndConsistencyDialogFragment.EXTRA_DIALOG_KEY_COLOR_WHITE_DESCRIPTION);
                    break;

                default:
                    colorAndConsistencyBackgroundId = R.color.diaper_color_unknown;
                    break;
            }

            // Each known consistency code picks a name, a fill drawable, a border drawable and a
            // description. Unknown codes get the generic unknown-state drawables and no name or
            // description.
            switch (consistency) {

                case 7:
                    consistencyNames = getString(R.string.diaper_poop_consistency_chalky);
                    gradientDrawableId = R.drawable.ic_diaper_consistency_chalky_filled;
                    gradientDrawableBorderId = R.drawable.ic_diaper_consistency_chalky_bordered;
                    consistencyDescription = findWidgetDescription(ColorAndConsistencyDialogFragment.EXTRA_DIALOG_KEY_CONSISTENCY_CHALKY_DESCRIPTION);
                    break;

                case 3:
                    consistencyNames = getString(R.string.diaper_poop_consistency_hard);
                    gradientDrawableId = R.drawable.ic_diaper_consistency_hard_filled;
                    gradientDrawableBorderId = R.drawable.ic_diaper_consistency_hard_bordered;
                    consistencyDescription = findWidgetDescription(ColorAndConsistencyDialogFragment.EXTRA_DIALOG_KEY_CONSISTENCY_HARD_DESCRIPTION);
                    break;

                case 2:
                    consistencyNames = getString(R.string.diaper_poop_consistency_mushy);
                    gradientDrawableId = R.drawable.ic_diaper_consistency_mushy_filled;
                    gradientDrawableBorderId = R.drawable.ic_diaper_consistency_mushy_bordered;
                    consistencyDescription = findWidgetDescription(ColorAndConsistencyDialogFragment.EXTRA_DIALOG_KEY_CONSISTENCY_MUSHY_DESCRIPTION);
                    break;

                case 1:
                    consistencyNames = getString(R.string.diaper_poop_consistency_soft);
                    gradientDrawableId = R.drawable.ic_diaper_consistency_soft_filled;
                    gradientDrawableBorderId = R.drawable.ic_diaper_consistency_soft_bordered;
                    consistencyDescription = findWidgetDescription(ColorAndConsistencyDialogFragment.EXTRA_DIALOG_KEY_CONSISTENCY_SOFT_DESCRIPTION);
                    break;

                case 4:
                    consistencyNames = getString(R.string.diaper_poop_consistency_sticky);
                    gradientDrawableId = R.drawable.ic_diaper_consistency_sticky_filled;
                    gradientDrawableBorderId = R.drawable.ic_diaper_consistency_sticky_bordered;
                    consistencyDescription = findWidgetDescription(ColorAndConsistencyDialogFragment.EXTRA_DIALOG_KEY_CONSISTENCY_STICKY_DESCRIPTION);
                    break;

                case 6:
                    consistencyNames = getString(R.string.diaper_poop_consistency_watery);
                    gradientDrawableId = R.drawable.ic_diaper_consistency_watery_filled;
                    gradientDrawableBorderId = R.drawable.ic_diaper_consistency_watery_bordered;
                    consistencyDescription = findWidgetDescription(ColorAndConsistencyDialogFragment.EXTRA_DIALOG_KEY_CONSISTENCY_WATERY_DESCRIPTION);
                    break;

                case 5:
                    consistencyNames = getString(R.string.diaper_poop_consistency_well_formed_no_tab);
                    gradientDrawableId = R.drawable.ic_diaper_consistency_well_formed_filled;
                    gradientDrawableBorderId = R.drawable.ic_diaper_consistency_well_formed_bordered;
                    consistencyDescription = findWidgetDescription(ColorAndConsistencyDialogFragment.EXTRA_DIALOG_KEY_CONSISTENCY_WELL_FORMED_DESCRIPTION);
                    break;

                default:
                    gradientDrawableId = R.drawable.ic_diaper_consistency_unknown_state_bar;
                    gradientDrawableBorderId = R.drawable.ic_diaper_consistency_unknown_state_bar_bordered;
                    break;
            }

            // the border is only shown for white or unknown color
            if (color != 6 && color != 0) {
                gradientDrawableBorderId = 0;
            }

            // With no color there is no fill tint to show, so only the consistency outline
            // remains.
            if (color == 0) {
                gradientDrawableId = 0;
            }

        } else {
            // Both values are 0: one generic icon tinted with the unknown background and a generic
            // label, with no border, so the fill-only branch draws it. Both descriptions stay
            // null, which later leaves the description view empty and hidden.
            colorAndConsistencyBackgroundId = R.color.diaper_color_consistency_unknown;
            colorNames = getString(R.string.diaper_color_and_consistency_unknown);
            gradientDrawableId = R.drawable.ic_color_consistency_unknown;
        }

        setColorAndConsistencyBackground(
                colorAndConsistencyBackgroundId,
                gradientDrawableId,
                gradientDrawableBorderId,
                colorResId,
                colorNames,
                colorDescription,
                consistencyNames,
                consistencyDescription);

        // This runs after the texts are set, because the description view's visibility depends on
        // whether its text is empty. The container is shown only for types 2 and 3.
        setColorAndConsistencyVisible(
                type == 2 || type == 3);
    }

    /**
     * Find the right description based to the title
     *
     * @param title value to compare multiple String values
     * @return String value of Description
     */
    public final String findWidgetDescription(String title) {

        // A linear scan in which the first item whose title equals the key wins, so duplicate
        // titles resolve to the earliest one. With no match, including while mWidgets is still
        // empty before loading, an empty string is returned, and combineStrings treats it as
        // missing.
        for (WidgetLinkItem widget : mWidgets) {

            if (widget.getTitle().equals(title)) {
                return widget.getDescription();
            }
        }

        return "";
    }

    /**
     * Sets the color and consistency image, text and description.
     *
     * @param colorAndConsistencyBackground tint of the fill drawable
     * @param colorAndConsistencyDrawable resource of fill drawable
     * @param colorAndConsistencyBorderDrawable resource of border drawable
     * @param colorName tint of the border drawable
     * @param colors name of the selected color
     * @param colorDescription description of colors
     * @param consistencies name of the selected consistency
     * @param consistencyDescription description of consistency
     */
    public final void setColorAndConsistencyBackground(
            @ColorRes int colorAndConsistencyBackground,
            @DrawableRes int colorAndConsistencyDrawable,
            @DrawableRes int colorAndConsistencyBorderDrawable,
            @ColorRes int colorName,
            @Nullable String colors,
            @Nullable String colorDescription,
            @Nullable String consistencies,
            @Nullable String consistencyDescription) {

        // requireContext throws if the fragment is not attached, so this method must only run
        // while the fragment is attached.
        Context context = requireContext();
        Drawable dr = null;

        // With both ids set, fill and border are stacked in one LayerDrawable and tinted
        // separately: the fill with the background color and the border with colorName.
        if (colorAndConsistencyDrawable != 0 &&
            colorAndConsistencyBorderDrawable != 0) {
            // first layer is the fill, second is the border
            Drawable[] gLayer = {
                    loadDrawableWithBounds(context, colorAndConsistencyDrawable),
                    loadDrawableWithBounds(context, colorAndConsistencyBorderDrawable),
            };

            // The layer array entries are tinted after the LayerDrawable is built, and this still
            // shows because the LayerDrawable holds those same drawable objects.
            dr = new LayerDrawable(gLayer);

            tintDrawable(context, colorAndConsistencyBackground, gLayer[0]);
            tintDrawable(context, colorName, gLayer[1]);

        } else if (colorAndConsistencyBorderDrawable != 0) {

            // Border only, as for color 0 with a known consistency; the outline is tinted with
            // colorName.
            Drawable gLayer1 = loadDrawableWithBounds(context, colorAndConsistencyBorderDrawable);

            dr = gLayer1;

            tintDrawable(context, colorName, gLayer1);

        } else if (colorAndConsistencyDrawable != 0) {

            // Fill only, as for the both-unknown icon or a non-white color with a known
            // consistency; it is tinted with the background color.
            Drawable gLayer1 = loadDrawableWithBounds(context, colorAndConsistencyDrawable);

            dr = gLayer1;

            tintDrawable(context, colorAndConsistencyBackground, gLayer1);
        }

        // When both ids are 0, dr stays null and the image is cleared.
        mColorConsistencyImageView.setImageDrawable(dr);

        // Example: a brown name and a soft name are joined through the format resource. With only
        // one present, that one is shown alone; with neither, the text view is emptied.
        final String colorAndConsistency =
                combineStrings(context, R.string.diaper_poop_color_and_consistency_fmt, colors, consistencies);

        mColorConsistencyTextView.setText(colorAndConsistency);

        final String colorAndConsistencyDescription =
                combineStrings(context, R.string.diaper_poop_color_and_consistency_description_fmt, colorDescription, consistencyDescription);

        mConsistencyDescription.setText(colorAndConsistencyDescription);
    }

    public final @NonNull
    Drawable loadDrawableWithBounds(
            @NonNull Context context,
            @DrawableRes int drawableId) {

        final Drawable result = UIUtils.getDrawable(context, drawableId);

        // Gives the drawable explicit bounds at its intrinsic size before it is layered or tinted;
        // the result is used at once, so UIUtils.getDrawable must return a drawable here.
        result.setBounds(0, 0, result.getIntrinsicWidth(), result.getIntrinsicHeight());

        return result;
    }

    /**
     * Tints the drawable with the given color, or clears the tint if no color is given.
     */
    public final void tintDrawable(
            @NonNull Context context,
            @ColorRes int colorResId,
            @NonNull Drawable drawable) {
        // SRC_IN keeps the drawable's shape and alpha but replaces its colors with the tint. A
        // resource id of 0 means no tint and removes any filter already set.
        if (colorResId != 0) {
            drawable.setColorFilter(ContextCompat.getColor(context, colorResId), PorterDuff.Mode.SRC_IN);
        } else {
            drawable.clearColorFilter();
        }
    }

    /**
     * Runs on every change of the radio group, including programmatic checks from onUpdateUi. An
     * id outside the four buttons, such as -1 when the selection is cleared, leaves state 0, which
     * hides the color area and disables saving.
     */
    private void onStateRadioChecked(RadioGroup group, int checkedId) {

        int state = 0;
        boolean consistencyVisible = false;

        if (checkedId == R.id.diaper_type_pee) {
            state = 1;
            consistencyVisible = false;
        } else if (checkedId == R.id.diaper_type_poop) {
            state = 2;
            consistencyVisible = true;
        } else if (checkedId == R.id.diaper_type_mixed) {
            state = 3;
            consistencyVisible = true;
        } else if (checkedId == R.id.diaper_type_dry) {
            state = 4;
            consistencyVisible = false;
        }

        // Appearances are refreshed first, so the newly checked button gets the highlighted text
        // style.
        updateRadioButtonAppearances();

        setColorAndConsistencyVisible(consistencyVisible);

        setDiaperType(state);

        // Saving is allowed only once one of the four known types is chosen.
        setSaveEnabled(state != 0);
    }

    /**
     * Receives the result bundle from the dialog listener registered in onViewCreated; a missing
     * key reads as 0, the unknown value. The record's type is kept, so the redraw still shows or
     * hides the container by type.
     */
    private void onColorAndConsistencyResult(String rk, Bundle result) {
        ensureActivity();

        final DiaperActivity activity = getCurrentActivity();

        final int color =
                result.getInt(ColorAndConsistencyDialogFragment.EXTRA_DIALOG_COLOR);

        final int consistency =
                result.getInt(ColorAndConsistencyDialogFragment.EXTRA_DIALOG_CONSISTENCY);

        activity.setColor(color);
        activity.setConsistency(consistency);

        updateColorAndConsistencyUi(activity.getType(), color, consistency);
    }

    /**
     * The description line stays hidden while its text is empty, even when the container is
     * visible, so this must be called after the description text is set.
     */
    public final void setColorAndConsistencyVisible(boolean visible) {
        mColorAndConsistencyContainer.setVisibility(visible ? View.VISIBLE : View.GONE);

        mConsistencyDescription.setVisibility(visible &&
                                              !TextUtils.isEmpty(mConsistencyDescription.getText()) ?
                                              View.VISIBLE : View.GONE);
    }

    public final void setDiaperType(int state) {
        // ensureActivity is called before the current record is read, the same order the other
        // writers in this class use.
        ensureActivity();
        getCurrentActivity().setType(state);
    }

    /**
     * Updates the appearances of the radio buttons based on their checked state.
     */
    public final void updateRadioButtonAppearances() {
        // Every child is cast to RadioButton, so the group's layout must hold only radio buttons.
        // Checked buttons get one text style and all others get the other.
        for (int i = 0; i < mStateRadioGroup.getChildCount(); i++) {
            RadioButton radioButton = (RadioButton) mStateRadioGroup.getChildAt(i);
            radioButton.setTextAppearance(
                radioButton.isChecked() ? R.style.WTETextAppearance5_Subtitle2_Neutral1 : R.style.WTETextAppearance5_Subtitle26_Neutral15
            );
        }
    }

    public final void trackEntryScreen() {
        // Reports this screen as edit or create, depending on whether an existing record is being
        // edited.
        String trackActivityType = isEditMode() ? "edit" : "create";
        getTrackingManager().trackScreenDiaperEntrySnowPlow(getTrackingScreen(), trackActivityType);
    }

    public final void trackStoolDescriptionScreen() {
        String trackActivityType = isEditMode() ? "edit" : "create";
        getTrackingManager().trackScreenDiaperStoolDescriptionSnowPlow(getTrackingScreen(), trackActivityType);
    }

    /**
     * The tag lookup stops a second dialog from being stacked when the container is tapped while
     * one is already showing. The dialog receives the loaded descriptions and the record's current
     * values as its starting selection. The stool-description screen is tracked on every tap, even
     * when no new dialog is shown.
     */
    public final void showColorAndConsistencyDialog() {
        FragmentManager manager = getChildFragmentManager();
        if (manager.findFragmentByTag(ColorAndConsistencyDialogFragment.TAG) == null) {

            Bundle args = new Bundle(3);
            args.putParcelableArrayList(ColorAndConsistencyDialogFragment.EXTRA_WIDGETS_COLOR_AND_CONSISTENCY, mWidgets);
            args.putInt(ColorAndConsistencyDialogFragment.EXTRA_DIALOG_COLOR, getCurrentActivity().getColor());
            args.putInt(ColorAndConsistencyDialogFragment.EXTRA_DIALOG_CONSISTENCY, getCurrentActivity().getConsistency());
            ColorAndConsistencyDialogFragment dialog = ColorAndConsistencyDialogFragment
                    .getInstance(args);

            dialog.show(manager, ColorAndConsistencyDialogFragment.TAG);
        }
        trackStoolDescriptionScreen();
    }

    @Nullable
    @Override
    public String getSnowplowTrackingScreenId() {
        // Fixed identifier for this screen, used by the tracking manager.
        return "1e384f54acc440478bebd74ff24d92d4";
    }

    @Nullable
    @Override
    public String getTrackingScreen() {
        return "Diaper_entry";
    }

    @Override
    public boolean isAdsEnabled() {
        // Ads are off for this screen, and getAdsUnitId throws, so callers must check this flag
        // first.
        return false;
    }

    @NonNull
    @Override
    public String getAdsUnitId() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isRecommendedContentEnabled() {
        return false;
    }

    @Override
    public void onResetActivity() {

    }

    @Override
    public void onSave(@NonNull DiaperActivity activity, @Nullable List<Event> responseActions) {
            // Color and consistency apply only to types 2 and 3. For any other type they are reset
            // to 0 before saving, so a record switched from poop to pee does not keep old values.
            if(activity.getType() != 2 && activity.getType() != 3) {
                activity.setColor(0);
                activity.setConsistency(0);
            }

            if (!isEditMode()) {
                // For a new record an end event is appended unless the list already holds an event
                // with code 512, so this step never adds a second one; a null list skips the step.
                if (responseActions != null && !containsEvent(responseActions, 512)) {
                    // end the diaper activity
                    Event endEvent = Event.newDiaperActivityEnd();
                    // The record keeps the end event's uid, which links the two.
                    activity.setEndEventUid(endEvent.getUid());
                    responseActions.add(endEvent);
                }
            } else {
                // set the modify date
                activity.setModifyDate(System.currentTimeMillis());
            }
    }

    @Override
    public void onDelete(@NonNull DiaperActivity activity, @Nullable List<Event> responseActions) {
            // Appends a delete event for this activity type unless the list already has one with
            // code 513; with a null list nothing is reported.
            if (responseActions != null && !containsEvent(responseActions, 513)) {
                responseActions.add(Event.newActivityDelete(activity.getActivityType()));
            }
    }

    @Override
    public boolean hasData(@NonNull DiaperActivity activity) {
        // A record counts as having data once any type is set; color and consistency alone do not
        // count.
        return activity.getType() != 0;
    }

    @Override
    public void onActionComplete(int accountId, @Nullable Bundle args) {

    }

    @Override
    public boolean onAttemptLeaveFragment(@NonNull FeedingHost.Action<?> action) {
        return super.onAttemptLeaveFragment(action);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are looked up once here; onViewCreated then attaches the listeners and draws the
        // first state.
        View v = inflater.inflate(R.layout.fragment_diaper, container, false);

        mColorAndConsistencyContainer = v.findViewById(R.id.container_color_and_consistency);
        mConsistencyDescription = v.findViewById(R.id.consistency_color_description);
        mColorConsistencyTextView = v.findViewById(R.id.tv_color_consistency_text);
        mColorConsistencyImageView = v.findViewById(R.id.imgv_color_consistency);
        mStateRadioGroup = v.findViewById(R.id.radio_group_diapers_state);

        return v;
    }

    @Override
    public void onClick(@NonNull View v) {
        super.onClick(v);
    }

    @Override
    public void onResume() {
        super.onResume();

        if(isTrackingAllowed()) {
            // Track the entry screen unless one of these screens was the last one tracked
            if (getTrackingManager().getLastSnowplowScreen() == null
                || (!getTrackingManager().getLastSnowplowScreen().getId().equals("e47ca1aaa49542f589dc11bf9438418b")
                    && !getTrackingManager().getLastSnowplowScreen().getId().equals("d8082e8c60014e018f04abbcd19e9273"))) {
                trackEntryScreen();
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The loaded link items are saved so onCreate can restore them and descriptions show
        // without waiting for the loader.
        outState.putParcelableArrayList(ColorAndConsistencyDialogFragment.EXTRA_WIDGETS_COLOR_AND_CONSISTENCY, mWidgets);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mStateRadioGroup.setOnCheckedChangeListener(this::onStateRadioChecked);
        mColorAndConsistencyContainer.setOnClickListener(this::onColorAndConsistencyContainerClick);

        // Only a brand-new entry with no saved state starts with type 1 preselected; edits and
        // restored screens keep the record's type.
        if (savedInstanceState == null && !isEditMode()) {
            ensureActivity();
            getCurrentActivity().setType(1);
        }

        DiaperActivity activity = getCurrentActivity();

        // The record is drawn after the radio listener is attached, so any radio check made while
        // drawing also reaches onStateRadioChecked.
        updateUi(activity);

        // The listener is registered on the child fragment manager, the same manager
        // showColorAndConsistencyDialog shows the dialog in, and is tied to this fragment's
        // lifecycle.
        getChildFragmentManager()
                .setFragmentResultListener(
                        ColorAndConsistencyDialogFragment.EXTRA_DIALOG_KEY_COLOR_AND_CONSISTENCY, this,
                        this::onColorAndConsistencyResult);

        // The loader starts after the first draw, and its result triggers a second draw that fills
        // in the descriptions.
        initWidgetLoader();
    }

    @Override
    public void onUiEnabled(boolean isEnabled) {
        mStateRadioGroup.setEnabled(isEnabled);
        // Disabling the container stops it from opening the dialog while the UI is locked.
        mColorAndConsistencyContainer.setEnabled(isEnabled);
    }

    private void onColorAndConsistencyContainerClick(@SuppressWarnings("unused") View v) {
        showColorAndConsistencyDialog();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the link items saved in onSaveInstanceState, replacing the empty list
            // created with the fragment.
            mWidgets = savedInstanceState.getParcelableArrayList(ColorAndConsistencyDialogFragment.EXTRA_WIDGETS_COLOR_AND_CONSISTENCY);
        }
    }

    public final void initWidgetLoader() {
        // The widget id from resources, the cached account and the tracking flag go in here, and
        // onCreateLoader reads all three back.
        final Bundle args = new Bundle(3);
        args.putString(
                TAGGING_WIDGET_ID_KEY,
                requireContext().getString(R.string.widget_color_and_consistency_description_id));
        args.putParcelable(ZenneZoConfig.Intent.EXTRA_ACCOUNT, getCached().getAccount());
        args.putBoolean(
                ZenneZoConfig.Intent.EXTRA_TRACKING_ALLOWED,
                isTrackingAllowed());

        // initLoader reuses an existing loader with the same id after recreation and delivers its
        // last result again, rather than starting a new load.
        LoaderManager.getInstance(this).initLoader(
                8,
                args,
                widgetLoaderCallbacks);
    }

    @IdRes
    public final int getRadioIdForType(int type) {
        // The inverse of the mapping in onStateRadioChecked; any other code gives View.NO_ID.
        switch (type) {
            case 1:
                return R.id.diaper_type_pee;

            case 2:
                return R.id.diaper_type_poop;

            case 3:
                return R.id.diaper_type_mixed;

            case 4:
                return R.id.diaper_type_dry;

            default:
                return View.NO_ID;
        }
    }

    public final LoaderManager.LoaderCallbacks<LoaderResponse<LinkListWidget>>
            widgetLoaderCallbacks = new LoaderManager.LoaderCallbacks<LoaderResponse<LinkListWidget>>() {
                @Override
                public Loader<LoaderResponse<LinkListWidget>> onCreateLoader(
                        int id, @Nullable Bundle args) {
                    final String taggingWidgetId = args.getString(TAGGING_WIDGET_ID_KEY);
                    final Account account =
                            args.getParcelable(ZenneZoConfig.Intent.EXTRA_ACCOUNT);
                    // If the tracking flag is missing, the fragment's current setting is used.
                    final boolean isTrackingAllowed =
                            args.getBoolean(
                                    ZenneZoConfig.Intent.EXTRA_TRACKING_ALLOWED,
                                    isTrackingAllowed());

                    Loader<LoaderResponse<LinkListWidget>> result = null;

                    // Only the id used in initWidgetLoader builds a loader; any other id returns
                    // null.
                    switch (id) {
                        case 8:
                            result = new GlobalLinkListWidgetLoader(
                                    requireContext(),
                                    account,
                                    taggingWidgetId,
                                    isTrackingAllowed);
                            break;
                    }

                    return result;
                }

                @Override
                public void onLoadFinished(
                        @NonNull Loader<LoaderResponse<LinkListWidget>> loader,
                        LoaderResponse<LinkListWidget> data) {
                    final LinkListWidget widget = data.getData();

                    // A response without data leaves the current list and UI untouched, so items
                    // restored from saved state stay in place.
                    if (widget != null) {
                        // The list is cleared and refilled in place, so the same list object stays
                        // in use.
                        mWidgets.clear();
                        mWidgets.addAll(widget.getLinks());

                        // A redraw makes descriptions from the new items appear; it is skipped
                        // when there is no record yet.
                        final DiaperActivity activity = getCurrentActivity();
                        if (activity != null) {
                            updateColorAndConsistencyUi(
                                    activity.getType(),
                                    activity.getColor(),
                                    activity.getConsistency());
                        }
                    }
                }

                @Override
                public void onLoaderReset(@NonNull Loader<LoaderResponse<LinkListWidget>> loader) {
                    // DO NOTHING.
                }
            };

    @Nullable
    public static String combineStrings(
            @NonNull Context context,
            @StringRes int combinedStringFmt,
            @Nullable String string1,
            @Nullable String string2) {

        final String result;

        // Returns the formatted join when both strings are non-empty, string1 when only it is
        // non-empty, and otherwise string2 as it is, which may be null or empty. Example: a name
        // paired with an empty string gives just the name, and two nulls give null.
        if (!TextUtils.isEmpty(string1) && !TextUtils.isEmpty(string2)) {
            result = context.getString(combinedStringFmt, string1, string2);
        } else if (!TextUtils.isEmpty(string1)){
            result = string1;
        } else {
            result = string2;
        }

        return result;
    }

}
