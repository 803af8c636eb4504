/*
 * Edits a breastfeeding record entered by hand rather than timed: the user picks a left and a
 * right duration and marks which side was used last. Taps on the counters open a duration picker
 * dialog tagged with the side. The picker reports back through onDurationSet, which stores the
 * value on the current activity and refreshes the counters and total. Side taps flip a bit mask
 * that is stored on the activity and mirrored in the checkboxes. On save the end date is taken
 * from the two durations, and in create mode an end event is appended to the event list.
 */
package com.zennezo.ui.feeding;

import com.zennezo.ad.Ad;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.zennezo.feeding.Event;
import com.zennezo.feeding.activities.BreastfeedingActivity;
import com.zennezo.utils.FragmentUtils;
import com.zennezo.utils.UIUtils;
import com.qualalia.view.R;

import java.util.List;

@SuppressWarnings("WeakerAccess")
public class BreastFeedingManualFragment
        extends AbstractEditFragment<BreastfeedingActivity>
        implements DurationPickerDialogFragment.OnDurationSetListenerProvider,
                   DurationPickerDialogFragment.OnDurationSetListener  {
    public static final String TAG = FragmentUtils.getTag(BreastFeedingManualFragment.class);

    /**
     * Dialog tags for the two pickers. A tag lets showDurationPicker find an open picker, and it
     * tells onDurationSet which side the chosen value belongs to.
     */
    public static final String LEFT_DURATION_TAG = TAG + ".DURATION_LEFT";
    public static final String RIGHT_DURATION_TAG = TAG + ".DURATION_RIGHT";

    /**
     * One builder is handed to every formatDurationLong call in updateDurationViews.
     */
    public final StringBuilder durationBuilder = new StringBuilder();

    public TextView totalTimeView;
    public TextView leftCounterView;
    public TextView rightCounterView;
    public CheckedTextView leftSideView;
    public CheckedTextView rightSideView;

    public ImageView leftTimerIcon;
    public ImageView rightTimerIcon;

    public BreastFeedingManualFragment() {}

    /**
     * Opens the picker only when no dialog with this tag is already attached to the child fragment
     * manager, so repeated taps do not stack a second picker. The dialog starts at the current
     * duration of the matching side: the left duration for LEFT_DURATION_TAG, and the right
     * duration for any other tag.
     */
    public final void showDurationPicker(@NonNull String tag) {
        FragmentManager fm = getChildFragmentManager();
        DialogFragment dialogFragment = (DialogFragment) fm.findFragmentByTag(tag);
        if (dialogFragment == null) {
            final Bundle args = new Bundle(3);
            BreastfeedingActivity activity = getCurrentActivity();
            DurationPickerDialogFragment.prepareArgs(
                    args,
                    0,
                    LEFT_DURATION_TAG.equals(tag)
                            ? activity.getLeftTimerDurationMs()
                            : activity.getRightTimerDurationMs());
            dialogFragment = new DurationPickerDialogFragment();
            dialogFragment.setArguments(args);
            dialogFragment.show(fm, tag);
        }
    }

    @Override
    public int getActivityType() {
        return 1;
    }

    @Nullable
    @Override
    public String getSnowplowTrackingScreenId() {
        return "e3ddc1035d084478b4fa8ba06304dd02";
    }

    @Nullable
    @Override
    public String getTrackingScreen() {
        return "Feeding Tracker | Breastfeeding";
    }

    @NonNull
    @Override
    public String getAdsUnitId() {
        return Ad.FEEDING_BREAST_AD_UNIT;
    }

    @Override
    public boolean hasData(@NonNull BreastfeedingActivity activity) {
        // Either side having a positive duration counts as data. Left 0 and right 0 gives false.
        return activity.getLeftTimerDurationMs() > 0 || activity.getRightTimerDurationMs() > 0;
    }

    @NonNull
    @Override
    public BreastfeedingActivity onCreateActivity() {
        // A new record is tied to the current user and child, stamped with the tracking session
        // uid and given its own uid before input method 2 is set.
        BreastfeedingActivity activity =
                new BreastfeedingActivity(getUserLocalId(), getChildLocalId());
        activity.setAppSessionUid(getTrackingManager().getAppSessionUid());
        activity.generateUid();
        activity.setInputMethod(2);
        return activity;
    }

    /**
     * The end date is always recomputed from the durations, so editing a duration and saving moves
     * the end date. For example, start S, left 300000 ms and right 420000 ms gives an end of S +
     * 720000.
     */
    @Override
    public void onSave(@NonNull BreastfeedingActivity activity, @Nullable List<Event> events) {
        /*
         * Calculate end date
         */
        activity.setEndDate(activity.getStartDate()
                            + activity.getLeftTimerDurationMs()
                            + activity.getRightTimerDurationMs());

        // In create mode an end event is added at most once: it is skipped when the list is null
        // or containsEvent already finds 128. The new event's uid is stored on the activity to
        // link the two. In edit mode the input method is reset and the modify time is stamped
        // instead.
        if (!isEditMode()) {
            /*
             * Activity end event.
             */
            if (events != null
                    && !containsEvent(events, 128)) {
                Event endEvent = Event.newBreastfeedingActivityEnd();
                activity.setEndEventUid(endEvent.getUid());
                events.add(endEvent);
            }
        } else {
            activity.setInputMethod(2);
            activity.setModifyDate(System.currentTimeMillis());
        }
    }

    @Override
    public void onDelete(@NonNull BreastfeedingActivity activity, @Nullable List<Event> events) {
        /*
         * Activity delete event.
         */
        if (events != null
                && !containsEvent(events, 132)) {
            events.add(Event.newActivityDelete(activity.getActivityType()));
        }
    }

    @Override
    public void onActionComplete(int loaderId, @Nullable Bundle args) {
        /* No-op */
    }

    /**
     * The total is computed from both sides by getTotalDurationMilliseconds, then formatted like
     * the two counters.
     */
    public final void updateDurationViews(long lDuration, long rDuration) {
        leftCounterView.setText(
                FeedingUtils.formatDurationLong(
                        durationBuilder,
                        lDuration));
        rightCounterView.setText(
                FeedingUtils.formatDurationLong(
                        durationBuilder,
                        rDuration));
        totalTimeView.setText(
                FeedingUtils.formatDurationLong(
                        durationBuilder,
                        FeedingUtils.getTotalDurationMilliseconds(lDuration, rDuration)));
    }

    /**
     * lastSide is a bit mask: bit 1 is left and bit 2 is right. For example, 3 checks both boxes,
     * 2 checks only the right box and 0 clears both.
     */
    public final void updateSideViews(int lastSide) {
        leftSideView.setChecked((lastSide & 1) == 1);
        rightSideView.setChecked((lastSide & 2) == 2);
    }

    @Override
    public void onUpdateUi(@Nullable BreastfeedingActivity activity) {
        // A null activity shows zero durations and no side selected.
        long lDuration = 0L;
        long rDuration = 0L;
        int lastSide = 0;
        if (activity != null) {
            lDuration = activity.getLeftTimerDurationMs();
            rDuration = activity.getRightTimerDurationMs();
            lastSide = activity.getLastSide();
        }
        updateDurationViews(lDuration, rDuration);
        updateSideViews(lastSide);
    }

    @Override
    public void onUiEnabled(boolean enabled) {
        // The timer icons are left out because onViewCreated keeps them disabled.
        leftCounterView.setEnabled(enabled);
        rightCounterView.setEnabled(enabled);
        leftSideView.setEnabled(enabled);
        rightSideView.setEnabled(enabled);
    }

    @Override
    public void onClick(@NonNull View view) {
        final int id = view.getId();
        switch (id) {
            case R.id.feeding_tracker_left_counter:
            case R.id.feeding_tracker_right_counter: {
                // The tag chosen here later routes the picked duration to the same side in
                // onDurationSet.
                showDurationPicker(id == R.id.feeding_tracker_left_counter
                                   ? LEFT_DURATION_TAG
                                   : RIGHT_DURATION_TAG);
                getTrackingManager()
                        .trackBreastfeedingDurationTap(
                                getTrackingSection(),
                                getTrackingScreen());
                break;
            }
            case R.id.feeding_tracker_left_side:
            case R.id.feeding_tracker_right_side: {
                BreastfeedingActivity activity = getCurrentActivity();
                // The tapped side's bit (1 left, 2 right) goes through toggleSide with the stored
                // mask. The result is written back to the activity, shown, and enables saving.
                int flag = id == R.id.feeding_tracker_left_side
                           ? 1
                           : 2;
                int lastSide = toggleSide(activity.getLastSide(), flag);

                activity.setLastSide(lastSide);
                updateSideViews(lastSide);
                setSaveEnabled(true);

                getTrackingManager()
                        .trackBreastfeedingLastSideTap(
                                getTrackingSection(),
                                getTrackingScreen());
                break;
            }
            default: {
                // Other views, including the timer icons, fall through to the base class handler.
                super.onClick(view);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Binds every view field here. onViewCreated, onUpdateUi and onUiEnabled dereference them,
        // so they must run after this.
        final View view =
                inflater.inflate(R.layout.fragment_breastfeeding_manual, container, false);
        totalTimeView = view.findViewById(R.id.feeding_activity_total_time);
        leftCounterView = view.findViewById(R.id.feeding_tracker_left_counter);
        rightCounterView = view.findViewById(R.id.feeding_tracker_right_counter);
        leftSideView = view.findViewById(R.id.feeding_tracker_left_side);
        rightSideView = view.findViewById(R.id.feeding_tracker_right_side);
        leftTimerIcon = view.findViewById(R.id.feeding_tracker_left);
        rightTimerIcon = view.findViewById(R.id.feeding_tracker_right);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Counters and side checkboxes share the base class click listener, which sends taps to
        // onClick.
        final View.OnClickListener clickListener = getClickListener();
        leftCounterView.setOnClickListener(clickListener);
        prepareClickableView(leftCounterView);
        rightCounterView.setOnClickListener(clickListener);
        prepareClickableView(rightCounterView);
        leftSideView.setOnClickListener(clickListener);
        rightSideView.setOnClickListener(clickListener);
        leftTimerIcon.setEnabled(false);
        rightTimerIcon.setEnabled(false);
        final Context context = view.getContext();
        // Each icon gets its own background instance.
        final FeedingIconBackgroundDrawable d = FeedingIconBackgroundDrawable.create(context);
        leftTimerIcon.setBackground(d);
        leftTimerIcon.setOnClickListener(clickListener);
        leftTimerIcon.setImageDrawable(UIUtils.getDrawable(context, R.drawable.feeding_timer_big_icon));
        rightTimerIcon.setBackground(FeedingIconBackgroundDrawable.create(context));
        rightTimerIcon.setOnClickListener(clickListener);
        rightTimerIcon.setImageDrawable(UIUtils.getDrawable(context, R.drawable.feeding_timer_big_icon));
        // Renders the current activity once the views and listeners are ready.
        BreastfeedingActivity currentActivity = getCurrentActivity();
        updateUi(currentActivity);
    }

    @Override
    public DurationPickerDialogFragment.OnDurationSetListener getOnDurationSetListener(int flags) {
        // Every picker opened by this fragment reports back here, whatever the flags.
        return this;
    }

    @Override
    public void onDurationSet(@NonNull DurationPickerDialogFragment dialogFragment, long duration) {
        BreastfeedingActivity activity = getCurrentActivity();
        // Without a current activity the chosen duration is dropped. Otherwise only the side named
        // by the dialog's tag changes, and both counters and the total are redrawn.
        if (activity != null) {
            if (LEFT_DURATION_TAG.equals(dialogFragment.getTag())) {
                activity.setLeftTimerDurationMs(duration);
            } else {
                activity.setRightTimerDurationMs(duration);
            }
            updateDurationViews(activity.getLeftTimerDurationMs(), activity.getRightTimerDurationMs());
            setSaveEnabled(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A screen view is tracked only when no screen has been recorded yet or the last one has a
        // different id, so resuming the same screen does not count it twice.
        if (isTrackingAllowed()) {
            /* Track the screen unless it is already the last tracked snowplow screen */
            if (getTrackingManager().getLastSnowplowScreen() == null
                    || !getTrackingManager().getLastSnowplowScreen().getId()
                            .equals(getSnowplowTrackingScreenId()))  {
                trackManualScreenView();
            }
        }
    }

    public final void trackManualScreenView() {
        // The mode label sent with the screen view is "edit" for an existing record and "create"
        // otherwise.
        String mode = isEditMode() ? "edit" : "create";
        getTrackingManager()
                .trackScreenBreastFeedingManualSnowPlow(getTrackingScreen(), mode);
    }
}
