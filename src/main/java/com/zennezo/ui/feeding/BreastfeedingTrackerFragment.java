/*
 * Edits a manual breastfeeding entry with a duration for each side and a last-side choice, on top
 * of the shared feeding-tracker base. Tapping a side's duration opens a picker tagged with that
 * side's key, and onDurationSet reads the tag to store the value on the left or right before
 * refreshing the per-side and total texts. The side checks flip bits in endSide. onSaveSession
 * sets the end time to the start plus both durations and, for a new entry, appends an end event,
 * while onSessionBound pushes the session's values back into the views.
 */
package com.zennezo.ui.feeding;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zennezo.R;
import com.zennezo.ad.Ad;
import com.zennezo.utils.CommonUtils;

import app.tracking4.ScreenSourceContext;
import app.tracking4.TrackingManager;
import app.activity.Activity2;
import app.activity.BreastEntry;
import app.breastfeeding.Event;
import ads2.TextFormatter;
import tracking.PageNames;

import java.util.LinkedList;

/**
 * Serves as its own DurationListenerProvider, so the pickers opened from onClick report back to
 * onDurationSet here.
 */
public class BreastfeedingTrackerFragment extends AbstractFeedingFragment<BreastEntry>
        implements DurationListenerProvider, DurationListener {

    /**
     * Dialog tags for each side; onDurationSet compares a picker's tag with the left key, so any
     * picker not tagged left writes the right side.
     */
    public static final String LEFT_DURATION_KEY =
            BreastfeedingTrackerFragment.class.getName().concat(".DURATION_LEFT");

    public static final String RIGHT_DURATION_KEY =
            BreastfeedingTrackerFragment.class.getName().concat(".DURATION_RIGHT");

    /**
     * One buffer shared by every formatTime call in updateDurationViews.
     */
    public final StringBuilder durationBuilder = new StringBuilder();

    public TextView totalDurationView;

    public CheckedTextView leftSideCheck;
    public CheckedTextView rightSideCheck;

    public TextView leftDurationView;
    public TextView rightDurationView;

    /**
     * The pencil buttons are set up disabled in onViewCreated.
     */
    public ImageView leftEditButton;
    public ImageView rightEditButton;

    @Override
    public String getSubtitle() {
        return "Feeding Tracker | Breastfeeding";
    }

    @Override
    public void onScreenTracked() {
        getTracker().trackScreenViewPage(this);
    }

    @Override
    public int getSessionType() {
        return 1;
    }

    @NonNull
    @Override
    public String getScreenName() {
        return Ad.FEEDING_BREAST_AD_UNIT;
    }

    @Override
    public boolean isValidSession(BreastEntry activity) {
        BreastEntry entry = activity;
        // Valid when at least one side has a positive duration; two zero sides are rejected.
        return entry.leftDuration > 0 || entry.rightDuration > 0;
    }

    @Override
    public String getLabel() {
        return "e3ddc1035d084478b4fa8ba06304dd02";
    }

    @Override
    public Activity2 createNewSession() {
        final BreastEntry entry = new BreastEntry(recordId, childId);
        entry.appSessionUid = getTracker().getAppSessionId();
        entry.start();
        // Set after start(), so this value is the one that stays (2: a manual entry).
        entry.entryMethod = 2;
        return entry;
    }

    @Override
    public DurationListener getDurationListener() {
        return this;
    }

    @Override
    public String getLink() {
        return "manual_breastfeed";
    }

    @Override
    public void applyEditedSession(@NonNull BreastEntry activity, @Nullable LinkedList items) {
        BreastEntry entry = activity;
        // Adds an event built from the entry's type only when the items hold no item of type 132.
        if (items != null && !hasItemOfType(132, items)) {
            items.add(Event.fromType(entry.activityType));
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.left_duration || id == R.id.right_duration) {
            // A picker opens only if none with that side's tag exists, but the tap event is
            // dispatched either way.
            String dialogKey = id == R.id.left_duration ? LEFT_DURATION_KEY : RIGHT_DURATION_KEY;
            FragmentManager fm = getChildFragmentManager();
            Fragment dialog = fm.findFragmentByTag(dialogKey);
            if (dialog == null) {
                Bundle args = new Bundle(3);
                BreastEntry entry = (BreastEntry) session;
                // The picker gets mode 0 and the tapped side's current duration in milliseconds.
                long duration = LEFT_DURATION_KEY.equals(dialogKey)
                        ? entry.leftDuration
                        : entry.rightDuration;
                args.putInt(DurationPickerDialog.MODE_ARG, 0);
                args.putLong(DurationPickerDialog.DURATION_ARG, duration);
                DurationPickerDialog rd = new DurationPickerDialog();
                rd.setArguments(args);
                rd.show(fm, dialogKey);
            }
            TrackingManager tracker = getTracker();
            tracker.dispatchEvent(null, "Breastfeeding_amount_edit_tap",
                    tracker.buildScreenParams("Feeding Tracker", "Feeding Tracker | Breastfeeding"));
        } else if (id == R.id.last_side_left_check || id == R.id.last_side_right_check) {
            BreastEntry entry = (BreastEntry) session;
            // Bit 1 marks the left side, bit 2 the right side; tapping a side selects only it or clears it
            int bit = id == R.id.last_side_left_check ? 1 : 2;
            // E.g. endSide 2 and a left tap give 1 ^ (2 & 1) = 1, the left only; a second left tap
            // gives 1 ^ (1 & 1) = 0, no side. The result never holds both bits, so at most one
            // check is shown as checked.
            int sides = entry.endSide;
            entry.endSide = bit ^ (sides & bit);
            leftSideCheck.setChecked((entry.endSide & 1) == 1);
            rightSideCheck.setChecked((entry.endSide & 2) == 2);
            updateSaveEnabled(true);
            TrackingManager tracker = getTracker();
            tracker.dispatchEvent(null, "Breastfeeding_lastside_edit_tap",
                    tracker.buildScreenParams("Feeding Tracker", "Feeding Tracker | Breastfeeding"));
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onNeutralResult(int requestCode, Bundle data) {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.fragment_tracker_breastfeeding, container, false);
        totalDurationView = root.findViewById(R.id.total_duration);
        leftDurationView = root.findViewById(R.id.left_duration);
        rightDurationView = root.findViewById(R.id.right_duration);
        leftSideCheck = root.findViewById(R.id.last_side_left_check);
        rightSideCheck = root.findViewById(R.id.last_side_right_check);
        leftEditButton = root.findViewById(R.id.duration_left_button);
        rightEditButton = root.findViewById(R.id.duration_right_button);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        leftDurationView.setOnClickListener(clickListener);
        underlineText(leftDurationView);
        rightDurationView.setOnClickListener(clickListener);
        underlineText(rightDurationView);
        leftSideCheck.setOnClickListener(clickListener);
        rightSideCheck.setOnClickListener(clickListener);
        // Each pencil button gets its own background from a separate create call, its own listener
        // and the pencil icon, while staying disabled.
        leftEditButton.setEnabled(false);
        rightEditButton.setEnabled(false);
        Context context = view.getContext();
        FeedingIconBackgroundDrawable background = FeedingIconBackgroundDrawable.create(context);
        leftEditButton.setBackground(background);
        leftEditButton.setOnClickListener(clickListener);
        leftEditButton.setImageDrawable(CommonUtils.getDrawableCompat(context, R.drawable.ic_pencil));
        rightEditButton.setBackground(FeedingIconBackgroundDrawable.create(context));
        rightEditButton.setOnClickListener(clickListener);
        rightEditButton.setImageDrawable(CommonUtils.getDrawableCompat(context, R.drawable.ic_pencil));
        bindSession((BreastEntry) session);
    }

    @Override
    public void onDurationSet(DurationPickerDialog duration, long millis) {
        BreastEntry entry = (BreastEntry) session;
        if (entry != null) {
            // Ignored when there is no session; otherwise the tag picks the side, and both texts
            // and the total are redrawn from the stored values.
            if (LEFT_DURATION_KEY.equals(duration.getTag())) {
                entry.leftDuration = millis;
            } else {
                entry.rightDuration = millis;
            }
            updateDurationViews(entry.leftDuration, entry.rightDuration);
            updateSaveEnabled(true);
        }
    }

    @Override
    public void onSaveSession(@NonNull BreastEntry activity, @Nullable LinkedList items) {
        BreastEntry entry = activity;
        // The end time adds both sides to the start, e.g. a start of 1,000,000 ms with 300,000
        // left and 600,000 right ends at 1,900,000.
        entry.endTime = entry.startTime + entry.leftDuration + entry.rightDuration;
        if (!isEditingSession()) {
            // A new entry gets a type 128 event dated now, linked through endEventUid, only when
            // the items hold none of that type; an edit sets entryMethod to 2 again and stamps
            // updatedAt.
            if (items != null && !hasItemOfType(128, items)) {
                Event event = new Event(128);
                event.mCreatedDate = System.currentTimeMillis();
                entry.endEventUid = event.mUid;
                items.add(event);
            }
        } else {
            entry.entryMethod = 2;
            entry.updatedAt = System.currentTimeMillis();
        }
    }

    @Override
    public void setControlsEnabled(boolean enabled) {
        leftDurationView.setEnabled(enabled);
        rightDurationView.setEnabled(enabled);
        leftSideCheck.setEnabled(enabled);
        rightSideCheck.setEnabled(enabled);
    }

    @Override
    public void onSessionBound(BreastEntry activity) {
        long leftDuration;
        long rightDuration;
        int sides;
        BreastEntry entry = activity;
        // A null session shows zero on both sides and no side checked.
        if (entry != null) {
            leftDuration = entry.leftDuration;
            rightDuration = entry.rightDuration;
            sides = entry.endSide;
        } else {
            leftDuration = rightDuration = 0;
            sides = 0;
        }
        updateDurationViews(leftDuration, rightDuration);
        leftSideCheck.setChecked((sides & 1) == 1);
        rightSideCheck.setChecked((sides & 2) == 2);
    }

    /**
     * Each side is formatted through formatTime; e.g. 90,500 ms left and 30,700 ms right give a
     * total of 90 + 30 = 120 s, passed as 120,000 ms, so the fractions of a second on each side
     * are dropped before summing.
     */
    public void updateDurationViews(long leftDuration, long rightDuration) {
        leftDurationView.setText(TextFormatter.formatTime(leftDuration, durationBuilder));
        rightDurationView.setText(TextFormatter.formatTime(rightDuration, durationBuilder));
        // The total is built from whole seconds of each side
        totalDurationView.setText(TextFormatter.formatTime((rightDuration / 1000 + leftDuration / 1000) * 1000, durationBuilder));
    }

    @NonNull
    @Override
    public ScreenSourceContext getTrackingInfo() {
        // Builds on the parent's tracking info with fixed section, sub-source and page type; the
        // tactic joins edit or create with tracker_dashboard_v2 through PageNames.
        ScreenSourceContext result = new ScreenSourceContext(getParentTrackingInfo());
        result.section = "tools";
        result.subSource = "tools";
        result.pageType = "baby_tracker";
        String pageName = isEditingSession() ? "edit" : "create";
        // Fails fast when the fragment is not attached
        requireContext();
        if (!TextUtils.isEmpty(pageName)) {
            result.tactic = PageNames.buildPageName(pageName, "tracker_dashboard_v2");
            return result;
        }
        result.tactic = "tracker_dashboard_v2";
        return result;
    }
}
