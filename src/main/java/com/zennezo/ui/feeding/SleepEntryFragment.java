/*
 * Drives the sleep entry screen: a duration session with a note, a start control and a stop
 * control. The session holds startTime and duration, and this code writes endTime only in
 * onSaveSession, as their sum. SleepTimerController serves picker position 2: it keeps the start
 * and derives the duration from a picked end, clamping an end before the start to zero.
 * runWithTimerSync keeps the end fixed around a runnable that may move the start. Notes come back
 * from a text dialog through onResultReceived.
 */
package com.zennezo.ui.feeding;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.zennezo.R;
import com.zennezo.ui.fragment.DateSetListener;
import com.zennezo.utils.CommonUtils;

import java.util.LinkedList;

import app.activity.Activity2;
import app.activity.DurationActivity;
import ads2.TextFormatter;
import app.dialog2.ItemPickedListener;
import app.breastfeeding.Event;
import app.tracking4.ScreenSourceContext;
import app.tracking4.TrackingManager;
import app.util3.FormatUtils;

public class SleepEntryFragment extends AbstractFeedingFragment<DurationActivity> {

    public static final String DIALOG_TITLE_KEY = SleepEntryFragment.class.getName() + ".DIALOG_TITLE";

    /**
     * Reused by every formatDuration call, so no new builder is allocated per update.
     */
    public final StringBuilder durationBuilder = new StringBuilder();
    public TextView noteView2;
    public View clearContainer;
    public TextView startButton;
    public TextView stopButton;
    public TextView durationView;
    /**
     * Created in onViewCreated. It is used as the listener for picker position 2 and receives the
     * end time for its views.
     */
    public SleepTimerController timerController;

    @Override
    public final boolean isFeedingTracker() {
        return false;
    }

    @Override
    public final boolean isSingleFeedingScreen() {
        return false;
    }

    @Override
    public final void onScreenTracked() {
        getTracker().trackScreenViewPage(this);
    }

    @Override
    public final int getSessionType() {
        return 5;
    }

    @Override
    public final String getSubtitle() {
        return "Sleep_entry";
    }

    @Override
    public final String getScreenName() {
        // Callers must not ask this screen for a screen name, because the call always throws.
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean isValidSession(DurationActivity entry) {
        // Every sleep entry is valid, including one with a zero duration.
        return true;
    }

    @Override
    public final void onNeutralResult(int id, Bundle data) {
        // Nothing to do
    }

    @Override
    public final ScreenSourceContext getTrackingInfo() {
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
    public final String getLabel() {
        return "f1a716ec865d4c93b6d38f3647c5fe4d";
    }

    @Override
    public final void onSessionReset() {
        // Nothing to do
    }

    @Override
    public final String getLink() {
        return "sleep_entry";
    }

    @Override
    public final Activity2 createNewSession() {
        // The type 5 passed here matches getSessionType.
        DurationActivity session = new DurationActivity(5, recordId, childId);
        session.appSessionUid = getTracker().getAppSessionId();
        session.start();
        return session;
    }

    @Override
    public final void onSaveSession(DurationActivity entry, LinkedList cvs) {
        DurationActivity session = entry;
        // The entry ends where the timer stops.
        session.endTime = session.startTime + session.duration;
        if (isEditingSession()) {
            // Set session edited time.
            session.updatedAt = System.currentTimeMillis();
        } else {
            // Add the event once
            if (cvs != null && !hasItemOfType(640, cvs)) {
                // On a new entry, the end event is stamped with the current time and its uid is
                // kept on the session to link them.
                final Event event = Event.createWithUid(5, TextFormatter.currentTime());
                session.endEventUid = event.mUid;
                cvs.add(event);
            }
        }
    }

    @Override
    public final void applyEditedSession(DurationActivity entry, LinkedList events) {
        // Add the event of the type unless the list already has one.
        if (events != null && !hasItemOfType(641, events)) {
            events.add(Event.fromType(5));
        }
    }

    /**
     * Keeps the end time fixed while the runnable changes the start. For example, start 1000 and
     * duration 500 give an end of 1500. A new start of 1200 leaves 300. A new start of 1800, past
     * the end, keeps 500 and moves the end to 2300. A session must exist before this is called.
     */
    public final void runWithTimerSync(Runnable runnable) {
        final DurationActivity session = (DurationActivity) this.session;
        // Save the current stop time.
        long stopTime = session.startTime + session.duration;
        runnable.run();
        long startTime = session.startTime;
        long duration;
        // Check whether we need to adjust stop time
        if (startTime > stopTime) {
            // The start moved past the stop time: keep the duration and move the stop time.
            duration = session.duration;
            stopTime = startTime + duration;
        } else {
            // Adjust duration
            duration = stopTime - startTime;
        }
        ((DurationActivity) this.session).duration = duration;
        // Update the duration text.
        updateDurationText(duration);
        // The timer views show the resulting end time, not the start.
        timerController.updateViews(stopTime);
    }

    public final void updateDurationText(long duration) {
        // A zero or negative duration shows the sleep_duration_none text instead of a formatted
        // time.
        if (duration > 0) {
            Resources r = requireContext().getResources();
            CharSequence timeText = TextFormatter.formatDuration(r, durationBuilder, duration);
            String text = getString(R.string.sleep_duration_format, timeText);
            durationView.setText(text);
        } else {
            durationView.setText(getString(R.string.sleep_duration_none));
        }
    }

    @Override
    public final ItemPickedListener getListener(int position) {
        ItemPickedListener result;
        switch (position) {
            case 2:
                result = timerController;
                break;
            default:
                result = new FeedingCallbackAdapter(this, position);
                break;
        }
        return result;
    }

    @Override
    public final DateSetListener getTab(int position) {
        // Follows the same position rule as getListener.
        DateSetListener result;
        switch (position) {
            case 2:
                result = timerController;
                break;
            default:
                result = new FeedingCallbackAdapter(this, position);
                break;
        }
        return result;
    }

    @Override
    public final void setControlsEnabled(boolean value) {
        noteView2.setEnabled(value);
        clearContainer.setEnabled(value);
        startButton.setEnabled(value);
        stopButton.setEnabled(value);
    }

    @Override
    public final void onSessionBound(DurationActivity entry) {
        long startTime;
        long duration;
        String text;
        // With no entry, the screen shows the session time as start, no note and a zero duration,
        // so the end equals the start.
        if (entry != null) {
            DurationActivity session = entry;
            text = session.notes;
            duration = session.duration;
            startTime = session.startTime;
        } else {
            startTime = getSessionTime();
            text = null;
            duration = 0;
        }
        // Update the note text.
        clearContainer.setVisibility(TextUtils.isEmpty(text) ? View.INVISIBLE : View.VISIBLE);
        // The delete control is visible only when there is note text.
        noteView2.setText(text);
        // Update the timer views.
        timerController.updateViews(startTime + duration);
        // Update the duration text.
        updateDurationText(duration);
    }

    @Override
    public final void onResultReceived(int requestCode, Bundle data) {
        // Request code 42 carries the edited note under TEXT_KEY, read as null when the key is
        // absent. All other codes go to the base class.
        if (requestCode == 42) {
            final String text = data.getString(TextEditFragment.TEXT_KEY, null);
            DurationActivity session = (DurationActivity) this.session;
            // Without a session the note is shown but not stored.
            if (session != null) {
                session.notes = text;
            }
            clearContainer.setVisibility(TextUtils.isEmpty(text) ? View.INVISIBLE : View.VISIBLE);
            noteView2.setText(text);
            updateSaveEnabled(true);
            // The view is scrolled back to the top so a long new note starts visible.
            noteView2.scrollTo(0, 0);
            TrackingManager tracker = getTracker();
            tracker.dispatchEvent(null, "Save_note_tap", tracker.buildScreenParams("Feeding Tracker", "Sleep_entry"));
        } else {
            super.onResultReceived(requestCode, data);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        View view = inflater.inflate(R.layout.sleep_entry_layout, container, false);
        // Save the references to views.
        noteView2 = view.findViewById(R.id.sleep_note);
        clearContainer = view.findViewById(R.id.feeding_note_delete);
        startButton = view.findViewById(R.id.sleep_start_button);
        stopButton = view.findViewById(R.id.sleep_stop_button);
        durationView = view.findViewById(R.id.sleep_duration_text);
        return view;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedState) {
        super.onViewCreated(view, savedState);
        // All four controls share clickListener, which leads to onClick below.
        noteView2.setOnClickListener(clickListener);
        clearContainer.setOnClickListener(clickListener);
        startButton.setOnClickListener(clickListener);
        stopButton.setOnClickListener(clickListener);
        // Initialize the timer controller.
        timerController = new SleepTimerController(
                this,
                this,
                startButton,
                stopButton,
                new FeedingStateSupplier(this, 0),
                new FeedingStateSupplier(this, 1),
                new app.ui.bridge.DispatchingCallback(this, 24));
        // The controller is set to 2, the same position for which getListener and getTab return
        // it.
        timerController.requestCode = 2;
        // Enable the buttons.
        startButton.setEnabled(true);
        stopButton.setEnabled(true);
        // A brand-new entry gets its session at once, so the timer has a start to work from.
        // Restored or edited screens keep their existing session.
        if (savedState == null && !isEditingSession()) {
            ensureSession();
        }
        // Bind the current session.
        bindSession((DurationActivity) this.session);
    }

    @Override
    public final void onClick(View view) {
        final int viewId = view.getId();
        if (viewId == R.id.sleep_note) {
            // Launch the note dialog
            FragmentManager fm = getChildFragmentManager();
            // The tag lookup stops repeated taps from opening a second note dialog.
            if (fm.findFragmentByTag(DIALOG_TITLE_KEY) == null) {
                // The dialog is seeded with the trimmed current note and the view's hint.
                final Bundle args = TextEditFragment.newArguments(CommonUtils.getTrimmedText(noteView2), noteView2.getHint().toString());
                LimitedTextEditFragment dialog = new LimitedTextEditFragment();
                // Not cancelable, so back presses and outside taps do not close the dialog.
                dialog.setCancelable(false);
                dialog.setArguments(args);
                dialog.show(fm, DIALOG_TITLE_KEY);
            }
        } else if (viewId == R.id.feeding_note_delete) {
            final DurationActivity session = (DurationActivity) this.session;
            if (session != null) {
                session.notes = null;
            }
            // The note was just cleared, so the delete control is hidden.
            clearContainer.setVisibility(TextUtils.isEmpty(null) ? View.INVISIBLE : View.VISIBLE);
            noteView2.setText(null);
            updateSaveEnabled(true);
        } else if (viewId == R.id.sleep_start_button) {
            // The start control opens the date picker and the stop control opens the time picker,
            // each with its own tracking event.
            timerController.showDatePicker();
            getTracker().trackDateEditTap(5, "Feeding Tracker", "Sleep_entry");
        } else if (viewId == R.id.sleep_stop_button) {
            timerController.showTimePicker();
            getTracker().trackTimeEditTap(5, "Feeding Tracker", "Sleep_entry");
        } else {
            super.onClick(view);
        }
    }
}
