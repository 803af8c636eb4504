/*
 * Edits one activity entry whose type, such as tummy time or solid food, drives the entry class,
 * note hint, labels and saved event types, on top of the shared feeding-tracker base. onCreate
 * takes the type from the arguments, or from the original entry when editing. onViewCreated makes
 * sure a session exists and, on a fresh non-editing screen, swaps it for an entry of the right
 * type and class before binding it. Taps open a note editor or a duration picker as child dialogs;
 * their answers come back through onResultReceived and onDurationSet, which write into the session
 * and enable saving. onSaveSession sets the end time and, for a new entry, appends an end event to
 * the items.
 */
package com.zennezo.ui.feeding;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zennezo.R;
import com.zennezo.utils.CommonUtils;

import app.tracking4.ScreenSourceContext;
import app.tracking4.TrackingManager;
import app.activity.Activity2;
import app.activity.ActivityEntry;
import app.activity.DurationActivity;
import app.breastfeeding.Event;
import ads2.TextFormatter;
import tracking.PageNames;

import java.util.Formatter;
import java.util.LinkedList;
import java.util.Locale;

/**
 * Serves as its own DurationListenerProvider, so the duration picker opened from onClick reports
 * its value back to onDurationSet in this class.
 */
public class ActivityTrackerFragment extends AbstractFeedingFragment<ActivityEntry>
        implements DurationListenerProvider, DurationListener {

    /**
     * Tag of the note dialog in the child fragment manager; onClick looks it up first so a second
     * tap does not open another editor on top.
     */
    public static final String DIALOG_TITLE_KEY =
            ActivityTrackerFragment.class.getName().concat(".DIALOG_TITLE");

    /**
     * Tag of the duration picker, checked the same way before a new picker is shown.
     */
    public static final String DIALOG_DURATION_KEY =
            ActivityTrackerFragment.class.getName().concat(".DIALOG_DURATION");

    /**
     * Argument read in onCreate to choose the activity type; when it is absent, the type falls
     * back to 5.
     */
    public static final String ACTIVITY_TYPE_KEY =
            ActivityTrackerFragment.class.getName().concat(".ACTIVITY_TYPE");

    /**
     * Buffer reused by updateDurationView, which clears it before each format so one instance
     * serves every update.
     */
    public final StringBuilder durationBuilder = new StringBuilder();

    /**
     * Found in onCreateView, so these are null until the view exists; every method that touches
     * them needs the view to be created first.
     */
    public TextView noteView;
    public View clearNoteView;
    public View noteContainer;
    public TextView durationView;

    // 7 is tummy time, 8 is solid food
    public int activityType = 5;

    @Override
    public boolean isSingleFeedingScreen() {
        return false;
    }

    @Override
    public String getSubtitle() {
        // A bound session's own type wins over the field, so an edited entry reports its stored
        // type; e.g. a session of type 8 yields Solid_entry whatever the field holds, and any type
        // other than 7 or 8 gives Custom_entry.
        final int activityType;
        Activity2 session = this.session;
        if (session != null) {
            activityType = ((ActivityEntry) session).activityType;
        } else {
            activityType = this.activityType;
        }
        String name;
        if (activityType == 8) {
            name = "Solid_entry";
        } else if (activityType == 7) {
            name = "Tummy_time_entry";
        } else {
            name = "Custom_entry";
        }
        return name;
    }

    @Override
    public void onScreenTracked() {
        getTracker().trackScreenViewPage(this);
    }

    @Override
    public int getSessionType() {
        return activityType;
    }

    @NonNull
    @Override
    public String getScreenName() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean hasUnsavedChanges() {
        // For type 6 the screen counts as changed only when the base reports changes and the note
        // is not empty; other types rely on the base check alone.
        if (activityType == 6) {
            return super.hasUnsavedChanges() && !TextUtils.isEmpty(noteView.getText());
        } else {
            return super.hasUnsavedChanges();
        }
    }

    @Override
    public boolean isValidSession(ActivityEntry activity) {
        // Only type 0 is rejected; every other type passes.
        return activity.activityType != 0;
    }

    @Override
    public void onNeutralResult(int requestCode, Bundle data) {
    }

    @Override
    public boolean isFeedingTracker() {
        return false;
    }

    @Override
    public String getLabel() {
        // Same type resolution as getSubtitle; each of types 7 and 8 has its own fixed identifier,
        // and every other type shares a third one.
        final int activityType;
        Activity2 session = this.session;
        if (session != null) {
            activityType = ((ActivityEntry) session).activityType;
        } else {
            activityType = this.activityType;
        }
        String guid;
        if (activityType == 8) {
            guid = "406cb8c3f77f4d8eb4d8bae02d6cb7f1";
        } else if (activityType == 7) {
            guid = "192ff9f313f847958a57a3aa49bbac72";
        } else {
            guid = "d5cb07d7a2374dfe9255fd70598e8a57";
        }
        return guid;
    }

    @Override
    public Activity2 createNewSession() {
        final ActivityEntry activity;
        // Only type 7 gets a DurationActivity, the class that holds a duration; the app session id
        // is set before start() is called.
        if (activityType == 7) {
            activity = new DurationActivity(activityType, recordId, childId);
        } else {
            activity = new ActivityEntry(activityType, recordId, childId);
        }
        activity.appSessionUid = getTracker().getAppSessionId();
        activity.start();
        return activity;
    }

    @Override
    public DurationListener getDurationListener() {
        return this;
    }

    @Override
    public String getLink() {
        // Same type resolution as getSubtitle, mapping 8 and 7 to their own link names and
        // everything else to custom_brt_entry.
        final int activityType;
        Activity2 session = this.session;
        if (session != null) {
            activityType = ((ActivityEntry) session).activityType;
        } else {
            activityType = this.activityType;
        }
        String result;
        if (activityType == 8) {
            result = "solid_entry";
        } else if (activityType == 7) {
            result = "tummy_entry";
        } else {
            result = "custom_brt_entry";
        }
        return result;
    }

    @Override
    public void applyEditedSession(@NonNull ActivityEntry activity, @Nullable LinkedList items) {
        ActivityEntry entry = activity;
        if (items != null) {
            // Uses the fragment's type, not the entry's; types 6 to 8 each map to one item type,
            // and an event from Event.fromType is added only when hasItemOfType finds none of that
            // type. Type 0 adds nothing, and any other type throws.
            final int activityType = this.activityType;
            if (activityType != 0) {
                int itemType;
                switch (activityType) {
                    case 6:
                        itemType = 769;
                        break;
                    case 7:
                        itemType = 897;
                        break;
                    case 8:
                        itemType = 1025;
                        break;
                    default:
                        throw new UnsupportedOperationException("Activity type is not supported: " + activityType);
                }
                if (!hasItemOfType(itemType, items)) {
                    items.add(Event.fromType(activityType));
                }
            }
        }
    }

    @Override
    public void onSessionReset() {
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // A fragment already under the tag means an editor is open, for example one restored with
        // the child fragments, so nothing new is shown; the editor is non-cancelable, so back or
        // outside taps do not close it.
        if (id == R.id.text) {
            FragmentManager fm = getChildFragmentManager();
            Fragment dialog = fm.findFragmentByTag(DIALOG_TITLE_KEY);
            if (dialog == null) {
                // The editor starts from the trimmed note text and takes the note view's hint as
                // its own.
                Bundle args = TextEditFragment.newArguments(
                        CommonUtils.getTrimmedText(noteView),
                        noteView.getHint().toString());
                LimitedTextEditFragment rd = new LimitedTextEditFragment();
                rd.setCancelable(false);
                rd.setArguments(args);
                rd.show(fm, DIALOG_TITLE_KEY);
            }
        } else if (id == R.id.clear_text) {
            // Clearing drops the title from the session and empties the view; with empty text the
            // clear button turns invisible, and saving is enabled.
            ActivityEntry entry = (ActivityEntry) session;
            if (entry != null) {
                entry.title = null;
            }
            String text = null;
            clearNoteView.setVisibility(TextUtils.isEmpty(text) ? View.INVISIBLE : View.VISIBLE);
            noteView.setText(text);
            updateSaveEnabled(true);
        } else if (id == R.id.duration) {
            FragmentManager fm = getChildFragmentManager();
            Fragment dialog = fm.findFragmentByTag(DIALOG_DURATION_KEY);
            if (dialog == null) {
                Bundle args = new Bundle(3);
                // The picker gets mode 1 and the session's current duration in milliseconds; its
                // answer arrives in onDurationSet.
                long millis = ((DurationActivity) session).duration;
                args.putInt(DurationPickerDialog.MODE_ARG, 1);
                args.putLong(DurationPickerDialog.DURATION_ARG, millis);
                DurationPickerDialog rd = new DurationPickerDialog();
                rd.setArguments(args);
                rd.show(fm, DIALOG_DURATION_KEY);
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final int activityType;
        // An editing session keeps the original entry's type and ignores the argument; otherwise
        // the argument, or 5, decides.
        if (getArguments() != null) {
            activityType = getArguments().getInt(ACTIVITY_TYPE_KEY, 5);
        } else {
            activityType = 5;
        }
        this.activityType = isEditingSession() ? ((ActivityEntry) originalSession).activityType : activityType;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.fragment_tracker_activity, container, false);
        noteView = root.findViewById(R.id.text);
        clearNoteView = root.findViewById(R.id.clear_text);
        noteContainer = root.findViewById(R.id.note_container);
        durationView = root.findViewById(R.id.duration);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The three views share the base clickListener, and the duration text is underlined
        // through the base helper.
        noteView.setOnClickListener(clickListener);
        clearNoteView.setOnClickListener(clickListener);
        durationView.setOnClickListener(clickListener);
        underlineText(durationView);
        // Only a fresh, non-editing screen prepares its session here; after a restore or while
        // editing, the existing session is bound as it is.
        if (savedInstanceState == null && !isEditingSession()) {
            ensureSession();
            final int activityType = this.activityType;
            ActivityEntry entry = (ActivityEntry) session;
            if (entry != null) {
                // Tummy time entries carry a duration and need their own entry class
                boolean isDurationActivity = activityType == 7;
                // When the session was created with another type, a new entry of the right type
                // and class replaces it, copying ids, times, title and notes; e.g. a type 5
                // session on a type 7 screen becomes a DurationActivity with the same id and start
                // time. The duration is not among the copied fields.
                if (entry.activityType != activityType) {
                    final ActivityEntry e;
                    if (isDurationActivity) {
                        e = new DurationActivity(activityType, recordId, childId);
                    } else {
                        e = new ActivityEntry(activityType, recordId, childId);
                    }
                    e.serverId = entry.serverId;
                    e.appSessionUid = entry.appSessionUid;
                    e.id = entry.id;
                    e.startTime = entry.startTime;
                    e.endTime = entry.endTime;
                    e.updatedAt = entry.updatedAt;
                    e.createdAt = entry.createdAt;
                    e.endEventUid = entry.endEventUid;
                    e.title = entry.title;
                    e.notes = entry.notes;
                    session = e;
                    entry = e;
                }
            }
        }
        // After any swap the hint follows the session's type, falling back to the field without a
        // session; types outside 6 to 8 keep the hint from the layout.
        final int activityType;
        ActivityEntry entry = (ActivityEntry) session;
        if (entry != null) {
            activityType = entry.activityType;
        } else {
            activityType = this.activityType;
        }
        if (activityType == 6) {
            noteView.setHint(R.string.tracker_activity_note_required_hint);
        } else if (activityType == 7) {
            noteView.setHint(R.string.tracker_activity_note_hint);
        } else if (activityType == 8) {
            noteView.setHint(R.string.tracker_solid_food_note_hint);
        }
        bindSession(entry);
    }

    @Override
    public void onResultReceived(int requestCode, @NonNull Bundle data) {
        // For request code 42 the result is read as note text under TEXT_KEY; a null text clears
        // the title and hides the clear button. Any other code goes to the base class.
        if (requestCode == 42) {
            String text = data.getString(TextEditFragment.TEXT_KEY, null);
            ActivityEntry entry = (ActivityEntry) session;
            if (entry != null) {
                entry.title = text;
            }
            clearNoteView.setVisibility(TextUtils.isEmpty(text) ? View.INVISIBLE : View.VISIBLE);
            noteView.setText(text);
            updateSaveEnabled(true);
            // Scrolls the note back to its start so the new text is shown from the beginning.
            noteView.scrollTo(0, 0);
            TrackingManager tracker = getTracker();
            tracker.dispatchEvent(null, "Save_note_tap", tracker.buildScreenParams("Feeding Tracker", getSubtitle()));
        } else {
            super.onResultReceived(requestCode, data);
        }
    }

    @Override
    public void onDurationSet(DurationPickerDialog fragment, long millis) {
        // Only a DurationActivity stores the value, but the duration text and the save button
        // update for any session.
        ActivityEntry entry = (ActivityEntry) session;
        if (entry instanceof DurationActivity) {
            ((DurationActivity) entry).duration = millis;
        }
        updateDurationView(millis);
        updateSaveEnabled(true);
    }

    @Override
    public void onSaveSession(@NonNull ActivityEntry activity, @Nullable LinkedList items) {
        ActivityEntry entry = activity;
        // Type 7 ends at start plus the picked duration, e.g. a start of 1,000,000 ms with 900,000
        // ms gives 1,900,000; every other type gets Long.MIN_VALUE as its end time.
        if (entry.activityType == 7) {
            entry.endTime = entry.startTime + ((DurationActivity) entry).duration;
        } else {
            entry.endTime = Long.MIN_VALUE;
        }
        // A new entry gets an end event with a fresh uid and the current time, linked through
        // endEventUid, only when the items hold none of the mapped type; types 6 to 8 map to their
        // own item types, type 0 adds nothing and any other type throws. An edit only stamps
        // updatedAt.
        if (!isEditingSession()) {
            if (items != null) {
                final int activityType = this.activityType;
                if (activityType != 0) {
                    int itemType;
                    switch (activityType) {
                        case 6:
                            itemType = 768;
                            break;
                        case 7:
                            itemType = 896;
                            break;
                        case 8:
                            itemType = 1024;
                            break;
                        default:
                            throw new UnsupportedOperationException("Activity type is not supported: " + activityType);
                    }
                    if (!hasItemOfType(itemType, items)) {
                        Event event = Event.createWithUid(activityType, TextFormatter.currentTime());
                        entry.endEventUid = event.mUid;
                        items.add(event);
                    }
                }
            }
        } else {
            entry.updatedAt = System.currentTimeMillis();
        }
    }

    @Override
    public void setControlsEnabled(boolean enabled) {
        // Locks or unlocks the three editable views together.
        noteView.setEnabled(enabled);
        clearNoteView.setEnabled(enabled);
        durationView.setEnabled(enabled);
    }

    @Override
    public void onSessionBound(ActivityEntry activity) {
        // Without a session the note is empty, the duration is zero and the type is -1, which
        // hides the container; only type 7 reads a duration and shows the container.
        long duration = 0;
        String text = null;
        int activityType;
        ActivityEntry entry = activity;
        if (entry != null) {
            text = entry.title;
            activityType = entry.activityType;
            if (activityType == 7) {
                DurationActivity durationActivity = (DurationActivity) entry;
                duration = durationActivity.duration;
            }
        } else {
            activityType = -1;
        }
        clearNoteView.setVisibility(TextUtils.isEmpty(text) ? View.INVISIBLE : View.VISIBLE);
        noteView.setText(text);
        noteContainer.setVisibility(activityType == 7 ? View.VISIBLE : View.GONE);
        updateDurationView(duration);
    }

    public void updateDurationView(long millis) {
        // Truncates to whole minutes and prints hours:minutes, with hours not wrapped at 24; e.g.
        // 5,430,000 ms is 5,430 s, 90 min, so 1 hour 30 minutes, shown as 01:30. Locale.US keeps
        // the digits ASCII.
        long seconds = millis / 1000;
        long minutes = seconds / 60;
        long hours = minutes / 60;
        minutes = minutes % 60;
        durationBuilder.setLength(0);
        Formatter formatter = new Formatter(durationBuilder, Locale.US);
        formatter.format("%02d:%02d", hours, minutes);
        durationView.setText(formatter.toString());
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
