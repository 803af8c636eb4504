/*
 * Keeps one feeding entry under edit. onCreate takes the stored entry and start time from the
 * arguments or restores the working copy and events from saved state, ensureActivity creates the
 * working copy on first input, and updateUi pushes it to the date, time, note, save and delete
 * views. Save and delete share one set of loader callbacks keyed by loader id, which builds a
 * FeedingActivityOperationLoader from the entry and the collected events and disables the UI while
 * it runs. The leave listener is registered only between onResume and onPause, and hasChanges
 * drives both the save button and the data-loss prompt.
 */
package com.zennezo.ui.feeding;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.zennezo.feeding.Event;
import com.zennezo.feeding.FeedingActivityOperationLoader;
import com.zennezo.feeding.activities.Activity;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.zennezo.ui.LoaderUtils;
import com.zennezo.ui.adapter.viewholder.SnackbarUtil;
import com.zennezo.ui.fragment.ActionHandler;
import com.zennezo.ui.fragment.dialogs.DialogClickListener;
import com.zennezo.ui.fragment.dialogs.Dialogs;
import com.zennezo.utils.BundleUtils;
import com.zennezo.utils.FragmentUtils;
import com.zennezo.utils.LoaderResponse;
import com.qualalia.view.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Base of the older feeding entry screens (bottle, pumping, diaper, generic item and manual
 * breastfeeding) hosted by FeedingActivity. It holds the entry being edited, its note and start
 * time, and saves or deletes it through FeedingActivityOperationLoader with the API events the
 * subclass adds in onSave/onDelete. Leaving the screen with unsaved data asks first (data-loss
 * warning), and signed-out users get the auth prompt instead of any change.
 *
 * @param <T> the entry type of the screen
 */
public abstract class AbstractEditFragment<T extends Activity> extends BaseFeedingFragment<FeedingHost>
        implements ActionHandler.Callback, DialogClickListener {

    /**
     * TAG prefixes every bundle key and dialog tag below, so each key is scoped to this class's
     * tag.
     */
    public static final String TAG = FragmentUtils.getTag(AbstractEditFragment.class);
    public static final String KEY_ACTIVITY = TAG + ".ACTIVITY";
    public static final String KEY_ORIGINAL_ACTIVITY = TAG + ".ORIGINAL_ACTIVITY";
    public static final String KEY_API_EVENTS = TAG + ".API_EVENTS";
    public static final String KEY_WARNING_ACTION = TAG + ".WARNING_ACTION";
    public static final String TAG_NOTE = TAG + ".NOTE";
    public static final String TAG_DATA_LOSS = TAG + ".DATA_LOSS";
    public static final String TAG_DELETE = TAG + ".DELETE";

    /**
     * Loader ids: 0 saves the entry, 1 deletes it.
     */
    public static final int LOADER_SAVE = 0;
    /**
     * Both ids go to the same operationCallbacks, which picks insert-or-update or delete by id and
     * throws on any other id.
     */
    public static final int LOADER_DELETE = 1;

    /**
     * Working copy the user edits: null until first input, a restored state, or onCreate copying
     * the stored entry in edit mode.
     */
    @Nullable
    public T currentActivity;
    /**
     * The entry as stored, in edit mode only; null for a new entry.
     */
    @Nullable
    public T originalActivity;
    /**
     * Start time given by the intent (FeedingActivity.setStartDate) for the next new entry;
     * Long.MIN_VALUE uses the clock.
     */
    public long pendingStartDate = Long.MIN_VALUE;
    /**
     * API events collected for the next save or delete: the subclass fills the list in
     * onSave/onDelete, it travels in the loader args and the saved instance state, and
     * resetActivity replaces it with an empty list.
     */
    public ArrayList<Event> events = new ArrayList<>();

    /**
     * Created in onViewCreated, so it is unset before the first view; onAuthorizationComplete
     * posts through it.
     */
    public ActionHandler<AbstractEditFragment<T>> actionHandler;
    public final View.OnClickListener clickListener = this::onClick;
    /**
     * Kept as fields so the same listener instance is registered in onResume and unregistered in
     * onPause.
     */
    public final FeedingHost.OnLeaveListener leaveListener = this::onAttemptLeaveFragment;

    /**
     * Each view is optional: a layout without one is skipped by the null checks below.
     */
    @Nullable
    public TextView startDateView;
    @Nullable
    public TextView startTimeView;
    @Nullable
    public TextView noteView;
    @Nullable
    public View deleteNoteButton;
    @Nullable
    public View saveButton;
    @Nullable
    public View deleteButton;
    /**
     * Set in onViewCreated; showTimes uses them without a null check, so it must not run before
     * the view exists.
     */
    public DateFormat dateFormat;
    public DateFormat timeFormat;

    public abstract int getActivityType();

    @NonNull
    public abstract String getAdsUnitId();

    public abstract boolean hasData(@NonNull T activity);

    @NonNull
    public abstract T onCreateActivity();

    /**
     * Adds the API events of a delete to events.
     */
    public abstract void onDelete(@NonNull T activity, @Nullable List<Event> events);

    /**
     * Completes the entry before it is stored and adds the API events of the save to events.
     */
    public abstract void onSave(@NonNull T activity, @Nullable List<Event> events);

    /**
     * The entry was dropped (resetActivity): subclasses clear their own per-entry state.
     */
    public void onResetActivity() {
    }

    public abstract void onUiEnabled(boolean enabled);

    public abstract void onUpdateUi(@Nullable T activity);

    public boolean isAdsEnabled() {
        return true;
    }

    public boolean isRecommendedContentEnabled() {
        return true;
    }

    /**
     * The account's measurement settings changed (getMeasurementSystem).
     */
    public void onMetricsChanged() {
    }

    /**
     * The screen's Snowplow page view; onResume calls it unless this screen was the last one
     * tracked.
     */
    public void onTrackSnowplowPage() {
    }

    @Override
    public final Class<FeedingHost> getHostClass() {
        return FeedingHost.class;
    }

    /**
     * Edit mode is fixed by the arguments, since originalActivity is assigned only in onCreate.
     */
    public final boolean isEditMode() {
        return originalActivity != null;
    }

    @Nullable
    public final T getCurrentActivity() {
        return currentActivity;
    }

    public final void setCurrentActivity(@Nullable T activity) {
        currentActivity = activity;
    }

    /**
     * Creates the entry on first input: a copy of the stored one in edit mode, else a new one
     * starting at the intent's start time or now.
     */
    @SuppressWarnings("unchecked")
    public final void ensureActivity() {
        // Does nothing when a working copy exists, so repeated calls keep earlier edits.
        if (currentActivity == null) {
            if (originalActivity != null) {
                // A copy, not the stored object, so originalActivity stays the reference that
                // hasChanges compares against.
                currentActivity = (T) originalActivity.copy();
            } else {
                T activity = onCreateActivity();
                long now = System.currentTimeMillis();
                // A start date of Long.MIN_VALUE (none given in the arguments) falls back to now;
                // any other value is used as is, while the modify date is set to now in both
                // cases.
                activity.setStartDate(pendingStartDate != Long.MIN_VALUE ? pendingStartDate : now);
                activity.setModifyDate(now);
                currentActivity = activity;
            }
        }
    }

    /**
     * True when the entry holds data and, in edit mode, differs from the stored one.
     */
    public boolean hasChanges() {
        T activity = currentActivity;
        // An entry without data never counts as a change, even in edit mode, so clearing all data
        // disables save.
        if (activity == null || !hasData(activity)) {
            return false;
        }
        // A new entry with data is always a change; an edited one only when equals finds a
        // difference from the stored one.
        return originalActivity == null || !originalActivity.equals(activity);
    }

    @NonNull
    public final ActionHandler<AbstractEditFragment<T>> getActionHandler() {
        return actionHandler;
    }

    @NonNull
    public final View.OnClickListener getClickListener() {
        return clickListener;
    }

    public final void setSaveEnabled(boolean enabled) {
        if (saveButton != null) {
            saveButton.setEnabled(enabled);
        }
    }

    public final void updateUi(@Nullable T activity) {
        // Subclass views are filled first, then the shared time and note views and the save and
        // delete buttons.
        onUpdateUi(activity);
        long time;
        String note;
        if (activity != null) {
            time = activity.getStartDate();
            note = activity.getNotes();
        } else {
            // With no entry the views show the time a new entry would get, the same choice of
            // pendingStartDate or now that ensureActivity makes.
            time = pendingStartDate != Long.MIN_VALUE ? pendingStartDate : System.currentTimeMillis();
            note = null;
        }
        showTimes(time);
        showNote(note);
        // Save state comes from the working copy, not from the argument: resetActivity passes
        // originalActivity while currentActivity is null, which leaves save disabled.
        setSaveEnabled(hasChanges());
        if (deleteButton != null) {
            // Delete is shown only for a stored entry.
            deleteButton.setVisibility(isEditMode() ? View.VISIBLE : View.GONE);
        }
    }

    public final void setNoteText(@Nullable String noteText) {
        T activity = currentActivity;
        if (activity != null) {
            // Without a working copy only the views change; callers run ensureActivity first when
            // the note must stick to the entry.
            activity.setNotes(noteText);
        }
        showNote(noteText);
    }

    public final void showNote(@Nullable String noteText) {
        if (deleteNoteButton != null) {
            // INVISIBLE rather than GONE, so the delete-note button keeps its space in the layout.
            deleteNoteButton.setVisibility(TextUtils.isEmpty(noteText) ? View.INVISIBLE : View.VISIBLE);
        }
        if (noteView != null) {
            noteView.setText(noteText);
        }
    }

    public final void showTimes(long time) {
        if (startDateView != null) {
            startDateView.setText(dateFormat.format(time));
        }
        if (startTimeView != null) {
            startTimeView.setText(timeFormat.format(time));
        }
    }

    public final void setUiEnabled(boolean enabled) {
        if (noteView != null) {
            noteView.setEnabled(enabled);
        }
        if (deleteNoteButton != null) {
            deleteNoteButton.setEnabled(enabled);
        }
        if (deleteButton != null) {
            deleteButton.setEnabled(enabled);
        }
        // Save comes back only when there is something to save, so re-enabling the UI after a
        // failed operation still respects hasChanges.
        setSaveEnabled(enabled && hasChanges());
        onUiEnabled(enabled);
    }

    /**
     * Drops the entry and its events: a new entry starts empty, an edit goes back to the stored
     * values.
     */
    public final void resetActivity() {
        currentActivity = null;
        // Events from the dropped edit must not reach the next save or delete.
        events = new ArrayList<>();
        onResetActivity();
        // originalActivity gives the stored values for an edit, or null for a new entry, which
        // shows the pending start time and no note.
        updateUi(originalActivity);
    }

    /**
     * Underlined text marks a value the user can tap to change.
     */
    public final void prepareClickableView(@NonNull TextView view) {
        // The OR keeps the existing paint flags and only adds the underline.
        view.setPaintFlags(view.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    public final void prepareDurationView(@NonNull TextView view) {
        prepareClickableView(view);
    }

    /**
     * Flips one side bit (1 left, 2 right) of a last-side bit set.
     */
    public static int toggleSide(int flags, int side) {
        // XOR flips just that bit: flags 3 (both sides) with side 1 gives 2 (right only), and
        // flags 2 with side 1 gives 3.
        return flags ^ side;
    }

    public static boolean containsActivityEvent(@NonNull List<Event> events, int type) {
        // Linear scan that stops at the first match; an empty list gives false.
        for (Event event : events) {
            if (event.type == type) {
                return true;
            }
        }
        return false;
    }

    public static boolean containsEvent(@NonNull List<Event> events, int type) {
        return containsActivityEvent(events, type);
    }

    @Nullable
    public static Event findEventByType(@NonNull Event[] events, int type) {
        for (Event event : events) {
            // Null slots in the array are skipped, and the first event of that type is returned.
            if (event != null && event.type == type) {
                return event;
            }
        }
        return null;
    }

    /**
     * Shows the policy text with its marked parts ("#1...#1", "#2...#2") as links to the privacy
     * policy page; the markers are removed. The optional listener also gets taps on the view.
     */
    public static void setPolicy(@Nullable TextView view,
                                 @Nullable View.OnClickListener listener,
                                 @NonNull String policyText,
                                 @Nullable String trackingSection,
                                 @Nullable String trackingScreen) {
        if (view == null) {
            return;
        }
        String url = view.getContext().getString(R.string.url_privacy_policy);
        SpannableStringBuilder text = new SpannableStringBuilder(policyText);
        // Only the first pair of each marker is linked; a marker without a closing twin fails the
        // check below and stays in the text.
        for (String marker : new String[]{"#1", "#2"}) {
            int open = text.toString().indexOf(marker);
            int close = open < 0 ? -1 : text.toString().indexOf(marker, open + marker.length());
            if (close > open) {
                // Delete the closing marker first so the opening one keeps its index.
                text.delete(close, close + marker.length());
                text.delete(open, open + marker.length());
                // Example: "a#1bc#1d" has open 1 and close 5; deleting 5 to 7 and then 1 to 3
                // leaves "abcd", and the span from 1 to 3 covers "bc".
                text.setSpan(new URLSpan(url), open, close - marker.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        view.setText(text);
        // The URLSpan only reacts to taps with LinkMovementMethod set.
        view.setMovementMethod(LinkMovementMethod.getInstance());
        if (listener != null) {
            view.setOnClickListener(listener);
        }
    }

    /**
     * Common controls: note, delete note, save and delete. Signed-out users get the auth prompt
     * instead.
     */
    public void onClick(@NonNull View view) {
        // Every control, even opening the note dialog, is blocked for signed-out users; request
        // code 0 comes back through onAuthorizationComplete to the action handler.
        if (!getCached().isAuthorized()) {
            requestAuthPrompt(0, null);
            return;
        }
        int id = view.getId();
        if (id == R.id.feeding_tracker_note) {
            showNoteDialog();
            if (isTrackingAllowed()) {
                getTrackingManager().trackAddFeedingNoteTap(getTrackingSection(), getTrackingScreen());
            }
        } else if (id == R.id.feeding_tracker_delete_note) {
            // The working copy must exist before the note is cleared, or setNoteText would change
            // only the view and save would stay off.
            ensureActivity();
            setNoteText(null);
            setSaveEnabled(hasChanges());
            if (isTrackingAllowed()) {
                getTrackingManager().trackDeleteFeedingNoteTap(getTrackingSection(), getTrackingScreen());
            }
        } else if (id == R.id.button_save) {
            saveActivity();
        } else if (id == R.id.feeding_activity_delete) {
            showDeleteDialog();
        }
    }

    public final void showNoteDialog() {
        FragmentManager fm = getChildFragmentManager();
        // The tag check keeps a second tap from opening another dialog on top of the first.
        if (fm.findFragmentByTag(TAG_NOTE) == null) {
            Bundle args = new Bundle(1);
            // The dialog starts with the note as shown, trimmed; null when the layout has no note
            // view.
            String note = noteView != null ? noteView.getText().toString().trim() : null;
            args.putString(FeedingAddNoteDialogFragment.EXTRA_DIALOG_NOTE_TEXT, note);
            FeedingAddNoteDialogFragment.getInstance(args).show(fm, TAG_NOTE);
        }
    }

    public final void showDeleteDialog() {
        FragmentManager fm = getChildFragmentManager();
        if (fm.findFragmentByTag(TAG_DELETE) == null) {
            FeedingDeleteActivityDialogFragment.getInstance(requireContext()).show(fm, TAG_DELETE);
        }
    }

    /**
     * Completes the entry (onSave) and stores it with its events. Only one save runs at a time.
     */
    public final void saveActivity() {
        // ensureActivity comes first so a save without input still has an entry; hasData then
        // stops the save when that entry is empty.
        ensureActivity();
        T activity = currentActivity;
        if (activity == null || !hasData(activity)) {
            return;
        }
        // onSave may add events, and must do so before startOperation copies them into the loader
        // args.
        onSave(activity, events);
        startOperation(LOADER_SAVE, activity);
    }

    public final void deleteActivity() {
        // The stored entry is deleted rather than the working copy, so unsaved edits play no part;
        // without a stored entry the working copy is used, and with neither nothing happens.
        T activity = originalActivity != null ? originalActivity : currentActivity;
        if (activity == null) {
            return;
        }
        onDelete(activity, events);
        startOperation(LOADER_DELETE, activity);
    }

    public final void startOperation(int loaderId, @NonNull T activity) {
        LoaderManager loaderManager = LoaderManager.getInstance(this);
        // An existing loader under this id means the operation is still running, so a second
        // request is dropped.
        if (loaderManager.getLoader(loaderId) == null) {
            Bundle args = new Bundle(2);
            args.putParcelable(KEY_ACTIVITY, activity);
            // The events are copied into an array here, so later changes to the list don't reach
            // this operation.
            args.putParcelableArray(KEY_API_EVENTS, events.toArray(new Event[0]));
            loaderManager.initLoader(loaderId, args, operationCallbacks);
        }
    }

    public final void openHistoryAt(long userId, long childId, long time) {
        Intent intent = FeedingActivity.buildHistoryIntent(requireContext(), userId, childId);
        FeedingActivity.setHistoryDate(intent, time);
        startActivity(intent);
    }

    public final LoaderManager.LoaderCallbacks<LoaderResponse<Activity>> operationCallbacks =
            new LoaderManager.LoaderCallbacks<LoaderResponse<Activity>>() {
                @NonNull
                @Override
                public Loader<LoaderResponse<Activity>> onCreateLoader(int id, @Nullable Bundle args) {
                    // The UI stays disabled while the loader runs; onLoadFinished enables it
                    // again.
                    setUiEnabled(false);
                    Activity activity = args.getParcelable(KEY_ACTIVITY);
                    Event[] apiEvents = BundleUtils.getParcelableArray(args, KEY_API_EVENTS, Event[].class);
                    FeedingActivityOperationLoader.Builder builder = new FeedingActivityOperationLoader.Builder();
                    if (id == LOADER_SAVE) {
                        builder.insertOrUpdate(activity);
                    } else if (id == LOADER_DELETE) {
                        builder.delete(activity);
                    } else {
                        // Only LOADER_SAVE and LOADER_DELETE are ever started, through
                        // startOperation.
                        throw new IllegalArgumentException("Unknown loader id: " + id);
                    }
                    return builder.setApiEvents(apiEvents).build(requireContext());
                }

                @Override
                public void onLoadFinished(@NonNull Loader<LoaderResponse<Activity>> loader,
                                           LoaderResponse<Activity> response) {
                    int loaderId = loader.getId();
                    setUiEnabled(true);
                    if (response.getException() == null) {
                        Activity saved = response.getData();
                        // On success an edit screen closes the host, while a new entry is cleared
                        // for the next one and the history opens at the saved entry's user, child
                        // and start time.
                        if (isEditMode()) {
                            // The edit screen is done once the stored entry changed.
                            getFeedingHost().forceClose();
                        } else {
                            resetActivity();
                            if (saved != null) {
                                openHistoryAt(saved.getUserLocalId(), saved.getChildLocalId(),
                                        saved.getStartDate());
                            }
                        }
                    } else if (getView() != null) {
                        // A failure leaves the entry as it was so the user can try again, and
                        // shows the response message; String.valueOf prints "null" when there is
                        // none.
                        SnackbarUtil.make(getView(), String.valueOf(response.getMessage()),
                                BaseTransientBottomBar.LENGTH_LONG, SnackbarUtil.ERROR).show();
                    }
                    // Destroying the finished loader frees the id for the next operation and keeps
                    // onStart from reattaching to it.
                    LoaderUtils.destroyLoader(LoaderManager.getInstance(AbstractEditFragment.this), loaderId);
                }

                @Override
                public void onLoaderReset(@NonNull Loader<LoaderResponse<Activity>> loader) {
                    // Nothing to release.
                }
            };

    /**
     * Asks before leaving with unsaved data. True holds the action back until the user confirms
     * in the data-loss dialog, which then hands it back to the host.
     */
    public boolean onAttemptLeaveFragment(@NonNull FeedingHost.Action<?> action) {
        // Without changes this returns false and the host carries the action out at once.
        if (hasChanges()) {
            FragmentManager fm = getChildFragmentManager();
            if (fm.findFragmentByTag(TAG_DATA_LOSS) == null) {
                Bundle args = new Bundle(1);
                // The held action travels in the dialog's right-button extras and returns in
                // onRightButtonClick.
                args.putParcelable(KEY_WARNING_ACTION, action);
                FeedingDataLossWarningDialogFragment.getInstance(
                        FeedingDataLossWarningDialogFragment.newBuilder(requireContext())
                                .setActionRightExtras(args)
                                .build())
                        .show(fm, TAG_DATA_LOSS);
            }
            // True even when the dialog is already showing, so repeated attempts stay held.
            return true;
        }
        return false;
    }

    @Override
    public void onLeftButtonClick(Dialogs dialog, Bundle args) {
        if (dialog == Dialogs.FEEDING_ADD_NOTE && isTrackingAllowed()) {
            getTrackingManager().trackCancelFeedingNoteTap(getTrackingSection(), getTrackingScreen());
        }
    }

    @Override
    public void onRightButtonClick(Dialogs dialog, Bundle args) {
        if (dialog == Dialogs.FEEDING_DATA_LOSS) {
            // Confirming discards the edit before the host carries out the held action.
            resetActivity();
            FeedingHost.Action<?> action = args.getParcelable(KEY_WARNING_ACTION);
            if (action != null) {
                getFeedingHost().consumeAction(action);
            }
        } else if (dialog == Dialogs.FEEDING_ADD_NOTE) {
            ensureActivity();
            // The dialog's text replaces the note; a missing value clears it.
            setNoteText(args.getString(FeedingAddNoteDialogFragment.EXTRA_DIALOG_NOTE_TEXT, null));
            setSaveEnabled(hasChanges());
            if (isTrackingAllowed()) {
                getTrackingManager().trackSaveFeedingNoteTap(getTrackingSection(), getTrackingScreen());
            }
        } else if (dialog == Dialogs.FEEDING_ACTIVITY_DELETE) {
            // Reached only after the user confirmed in the delete dialog.
            deleteActivity();
        }
    }

    /**
     * A request made through requestAuthPrompt comes back as an action once the user signed in.
     */
    @Override
    public void onAuthorizationComplete(int requestCode, @Nullable Bundle extras) {
        actionHandler.postAction(requestCode, extras);
    }

    @Override
    public void onDataReady() {
        // Metric-dependent views exist only with a view, so data arriving earlier is not applied
        // here.
        if (getView() != null) {
            onMetricsChanged();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            originalActivity = (T) args.getParcelable(FeedingActivity.EXTRA_ITEM);
            // A missing start date reads as Long.MIN_VALUE, the marker for using the clock.
            pendingStartDate = args.getLong(FeedingActivity.EXTRA_START_DATE_MS, Long.MIN_VALUE);
        }
        if (savedInstanceState != null) {
            // Saved state wins over the arguments, so edits and collected events survive a
            // configuration change; a missing events array gives an empty list.
            currentActivity = (T) savedInstanceState.getParcelable(KEY_ACTIVITY);
            Event[] saved = BundleUtils.getParcelableArray(savedInstanceState, KEY_API_EVENTS, Event[].class);
            events = saved != null ? new ArrayList<>(Arrays.asList(saved)) : new ArrayList<>();
        } else if (originalActivity != null) {
            // A fresh edit screen starts with a copy of the stored entry, so hasChanges is false
            // until the user changes something.
            currentActivity = (T) originalActivity.copy();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created for each new view and released in onDestroyView.
        actionHandler = new ActionHandler<>(this);
        dateFormat = FeedingUtils.getActivityDateFormatter();
        timeFormat = FeedingUtils.getActivityTimeFormatter(view.getContext());
        startDateView = view.findViewById(R.id.feeding_activity_start_date);
        startTimeView = view.findViewById(R.id.feeding_activity_start_time);
        noteView = view.findViewById(R.id.feeding_tracker_note);
        deleteNoteButton = view.findViewById(R.id.feeding_tracker_delete_note);
        saveButton = view.findViewById(R.id.button_save);
        deleteButton = view.findViewById(R.id.feeding_activity_delete);
        // All four controls share one listener, and onClick tells them apart by view id.
        for (View v : new View[]{noteView, deleteNoteButton, saveButton, deleteButton}) {
            if (v != null) {
                v.setOnClickListener(clickListener);
            }
        }
        TextView policyView = view.findViewById(R.id.privacy_policy_card);
        setPolicy(policyView, null, getString(R.string.feeding_baby_tracker_card_policy),
                getTrackingSection(), getTrackingScreen());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reconnects to a save or delete still running, e.g. after a configuration change.
        LoaderManager loaderManager = LoaderManager.getInstance(this);
        // A loader that still exists is still running, since onLoadFinished destroys finished
        // ones; initLoader reuses it under the same id and only reattaches the callbacks.
        for (int id : new int[]{LOADER_SAVE, LOADER_DELETE}) {
            if (loaderManager.getLoader(id) != null) {
                setUiEnabled(false);
                loaderManager.initLoader(id, null, operationCallbacks);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getFeedingHost().registerOnLeaveListener(leaveListener);
        if (isTrackingAllowed()) {
            com.zennezo.tracking.SnowplowTracker.ScreenInfo last =
                    getTrackingManager().getLastSnowplowScreen();
            // The page is tracked only when the last tracked screen differs, so resuming this same
            // screen does not track it twice.
            if (last == null || !last.getId().equals(getSnowplowTrackingScreenId())) {
                onTrackSnowplowPage();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistered while paused, so leave attempts then are not checked against this screen's
        // changes.
        getFeedingHost().unregisterOnLeaveListener(leaveListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Null when no view was ever created.
        if (actionHandler != null) {
            actionHandler.onDestroyView();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The working copy and events are saved so onCreate can restore them; the stored entry
        // comes back from the arguments.
        outState.putParcelable(KEY_ACTIVITY, currentActivity);
        outState.putParcelableArray(KEY_API_EVENTS, events.toArray(new Event[0]));
    }
}
