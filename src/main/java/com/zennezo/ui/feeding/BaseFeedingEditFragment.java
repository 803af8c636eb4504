/*
 * Drives the screen that creates a new logged entry (an Activity2 "session") or edits an existing
 * one, leaving the type-specific fields, validation, dialogs and intents to subclasses through
 * abstract methods. It keeps two copies. originalSession is set only when editing, and session is
 * the working copy that the views change. The Save button is enabled only when the working copy
 * differs from the original and passes validation. Saving and the type-33 result each run through
 * an androidx loader (ids 0 and 1), and a loader that is still running disables the controls when
 * the view is rebuilt. Lifecycle callbacks register listeners with the host TrackerActivity,
 * forward to the visibility tracker, and start, pause and recycle an optional top banner. Session
 * state survives recreation through the saved-instance bundle.
 */
package com.zennezo.ui.feeding;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.timepicker.MaterialTimePicker;
import com.zennezo.R;
import com.zennezo.ad.AdUtils;
import com.zennezo.ad.CorrelatorProvider;
import com.zennezo.abtest.RemoteConfigReader;
import com.zennezo.ui.CustomSnackbar;
import com.zennezo.ui.ViewClickDispatcher;
import com.zennezo.ui.fragment.DateSetListener;
import com.zennezo.ui.fragment.FragmentMessageHandler;
import com.zennezo.ui.fragment.HeaderProvider;
import com.zennezo.ui.fragment.RequestActionsFragment;
import com.zennezo.ui.fragment.ResultListener;
import com.zennezo.ui.fragment.TabProvider;
import com.zennezo.utils.BaseLoaderHelper;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.CustomTabsProvider;

import app.activity.Activity2;
import app.activity.BottleActivity;
import app.activity.JournalSymptomsEntry;
import app.ui.bridge.DispatchingCallback;
import supplier.AccountSupplier;
import app.dialog2.ActionTask;
import app.dialog2.BaseDialogFragment;
import app.dialog2.IndexSelectionListener;
import app.dialog2.ItemPickedListener;
import app.dialog2.ListenerProvider;
import app.dialog2.ResultCallback;
import app.breastfeeding.SessionAdapter;
import app.breastfeeding.Event;
import app.feed.ui.MultiActionClickListener;
import app.helpers.AppHelpers;
import app.helpers.ConfigHelpers;
import app.imageloader.BitmapShaders;
import app.imageloader.ImageLoader;
import app.taskloader.Loader;
import loader2.LoaderManager;
import loader2.LoaderManager2;
import app.tracking4.TrackingHelper;
import app.tracking4.TrackingManager;
import uihelpers.LegalTextLayoutListener;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

public abstract class BaseFeedingEditFragment<T extends Activity2, HOST extends Host2>
        extends BaseFeedingFragment<HOST>
        implements HeaderProvider, TabProvider, ListenerProvider, ResultCallback, IndexSelectionListener,
        ResultListener {

    /**
     * Bundle key for the working session, used both in saved state and in loader arguments. All
     * keys are prefixed with the class name so they cannot clash with other entries in the same
     * bundle.
     */
    public static final String ACTIVITY_KEY = BaseFeedingEditFragment.class.getName() + ".ACTIVITY";

    /**
     * Used as a fragment tag for the unsaved-changes dialog rather than as a bundle key. NOTE_KEY
     * and DELETE_KEY below are likewise dialog tags, and the tag lookup stops a second copy of a
     * dialog from being shown.
     */
    public static final String DATA_LOSS_KEY = BaseFeedingEditFragment.class.getName() + ".DATA_LOSS";
    public static final String NOTE_KEY = BaseFeedingEditFragment.class.getName() + ".NOTE";
    public static final String DELETE_KEY = BaseFeedingEditFragment.class.getName() + ".DELETE";
    public static final String ORIGINAL_ACTIVITY_KEY = BaseFeedingEditFragment.class.getName() + ".ORIGINAL_ACTIVITY";
    public static final String API_EVENTS_KEY = BaseFeedingEditFragment.class.getName() + ".API_EVENTS";
    /**
     * Key, inside the unsaved-changes dialog's arguments, for the action that runs once the user
     * confirms discarding.
     */
    public static final String WARNING_ACTION_KEY = BaseFeedingEditFragment.class.getName() + ".WARNING_ACTION";

    /**
     * Long.MIN_VALUE means no time has been chosen. getSessionTime then falls back to the current
     * clock, and ensureSession consumes a real value once and resets it to the sentinel.
     */
    public long pendingTime = Long.MIN_VALUE;
    /**
     * Each lifecycle callback (start, stop, resume, pause, destroy view) calls a matching run
     * method on this object.
     */
    public final RequestActionsFragment visibilityTracker = new RequestActionsFragment();
    public final androidx.appcompat.view.menu.n_2 refreshAction = new androidx.appcompat.view.menu.n_2(this, 20);

    public BaseLoaderHelper adController;
    public ImageLoader adConfig;

    public TextView primaryButton;
    public TextView secondaryButton;
    public DateTimePickerHelper sessionController;
    public TextView infoView;
    public TextView noteView;
    public View noteClearButton;
    public View optionsButton;
    public View saveButton;

    /**
     * Working copy that the views edit. It stays null in create mode until ensureSession builds
     * it, and resetSession or a confirmed discard can set it back to null.
     */
    public Activity2 session;
    /**
     * Non-null only when an existing entry is being edited, which is what isEditingSession tests.
     * It is read and copied here but never changed.
     */
    public Activity2 originalSession;
    /**
     * Events that go with the session. They are handed to onSaveSession/applyEditedSession, sent
     * to the loaders, and saved as a parcelable array.
     */
    public LinkedList<Event> pendingItems;

    public CustomSnackbar snackbar;
    public FragmentMessageHandler resultHelper;
    public CustomTabsProvider callbacks2;
    public CorrelatorProvider correlatorProvider;

    @Override
    public final void onIndexSelected(int index) {
        // 34 is also the note editor's result type in onResultReceived and onResultCancelled, so
        // this logs the same cancel event that a cancelled note edit logs.
        if (index == 34) {
            TrackingManager tracker = getTracker();
            tracker.dispatchEvent(null, "Cancel_note_tap",
                    tracker.buildScreenParams(getDescription(), getSubtitle()));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Created with each new view. onResume registers it and onDestroyView releases it, so it
        // only exists while a view does.
        resultHelper = new FragmentMessageHandler(this, 0);

        primaryButton = view.findViewById(R.id.button_primary);
        ViewClickDispatcher listener = clickListener;
        primaryButton.setOnClickListener(listener);
        secondaryButton = view.findViewById(R.id.button_secondary);
        secondaryButton.setOnClickListener(listener);

        // originalSession has already been restored in onCreate from arguments or saved state, so
        // the mode is known before any view is shown or hidden.
        boolean editMode = isEditingSession();
        View backView = view.findViewById(R.id.back_view);
        if (backView != null) {
            backView.setOnClickListener(listener);
            // The back-to-history link is shown only when creating, and the options (delete)
            // button below only when editing.
            backView.setVisibility(editMode ? View.GONE : View.VISIBLE);
        }

        sessionController =
                new DateTimePickerHelper(this, primaryButton, secondaryButton,
                        new com.google.firebase.crashlytics.internal.concurrency.b_2(this, 14), createTimeSource(),
                        new DispatchingCallback(this, 24));
        // sessionController also answers getTab and getListener, so the date and time picker
        // results are routed back to it.
        sessionController.requestCode = 1;

        saveButton = view.findViewById(R.id.button_save);
        saveButton.setOnClickListener(listener);

        noteView = view.findViewById(R.id.noteEdit);
        noteView.setMovementMethod(ScrollingMovementMethod.getInstance());
        noteView.setOnClickListener(listener);
        noteView.setOnTouchListener(touchListener);
        noteClearButton = view.findViewById(R.id.noteClearButton);
        noteClearButton.setOnClickListener(listener);

        optionsButton = view.findViewById(R.id.button_options);
        optionsButton.setOnClickListener(listener);
        optionsButton.setVisibility(editMode ? View.VISIBLE : View.GONE);

        TextView infoTextView = view.findViewById(R.id.infoTextView);
        infoView = infoTextView;
        LegalTextLayoutListener.watchLegalText(infoView);
        LegalTextLayoutListener.applyClickableSpans(infoTextView, getResources().getString(R.string.message_see_privacy_notice_footer), getDescription(), getSubtitle());
        // The controls start enabled. The loader check below may disable them all again if a save
        // or delete is still running.
        setButtonsEnabled(true);

        // Both branches create the correlator provider lazily. The else branch also reuses
        // adConfig, which onDestroyView clears, so a new image loader is fetched for each new
        // view.
        if (isFeedingTracker()) {
            if (RemoteConfigReader.isSetting49Enabled(requireContext())) {
                if (correlatorProvider == null) {
                    correlatorProvider = AdUtils.getCorrelatorProvider(this);
                }
                adController = new FeedingBannerAdController(this, 7, visibilityTracker, correlatorProvider);
            } else {
                if (correlatorProvider == null) {
                    correlatorProvider = AdUtils.getCorrelatorProvider(this);
                }
                if (adConfig == null) {
                    adConfig = BitmapShaders.getImageLoader(this);
                }
                adController = new TrackerRefreshTask(this, this, correlatorProvider, adConfig);
            }
            ((ActionListener) adController).setUnitId(getScreenName());
            ((RecyclableView) adController).setContainer((ViewGroup) getView().findViewById(R.id.tracker_top_banner_container));
            ((ActionListener) adController).onCancel();
            ((ActionListener) adController).onSelected(getLabel(), getScreenViewId());
        }

        // An existing loader 0 (save) or 1 means the operation started before the view was
        // recreated. The controls are disabled, and initLoader with an existing id reconnects the
        // callbacks to the running loader instead of starting a new one.
        androidx.loader.app.LoaderManager lm = androidx.loader.app.LoaderManager.getInstance(this);
        androidx.loader.content.Loader<?> l = lm.getLoader(0);
        com.lansano.otpublishers.headless.UI.fragment.d_2 c = loaderCallbacks;
        if (l != null) {
            setAllEnabled(false);
            lm.initLoader(0, null, c);
        }

        l = lm.getLoader(1);
        if (l != null) {
            setAllEnabled(false);
            lm.initLoader(1, null, c);
        }

        FragmentManager fm = getChildFragmentManager();

        // Pickers restored by the FragmentManager after recreation do not keep listeners that were
        // added in code, so their listeners are attached again here.
        ConfigHelpers.attachDatePickerListener(fm, "I9.d");

        Fragment fragment = fm.findFragmentByTag("V7.Z");
        if (fragment instanceof MaterialTimePicker) {
            MaterialTimePicker tp = ((MaterialTimePicker) fragment);
            tp.addOnPositiveButtonClickListener(new MultiActionClickListener(tp, 1));
        }
    }

    @Override
    public final void onFirstScreenView() {
        TrackingManager tracker = getTracker();
        tracker.trackScreenView(requireActivity(), getSubtitle(), getDescription(), null);
    }

    /**
     * True only when a working copy exists, it is not equal to the original, and the subclass
     * accepts it. In create mode with session still null this is false. When editing, a copy that
     * equals the original also gives false.
     */
    public boolean hasUnsavedChanges() {
        return !Objects.equals(session, originalSession) && session != null && isValidSession((T) session);
    }

    // Ads are shown on every editor except the ad-free one.
    public boolean isFeedingTracker() {
        return !(this instanceof AdFreeEditFragment);
    }

    public AccountSupplier createTimeSource() {
        return new com.vungle.ads.internal.util.e_2(3);
    }

    public final boolean isEditingSession() {
        return originalSession != null;
    }

    public abstract String getScreenName();

    public abstract int getSessionType();

    /**
     * Returns pendingTime if one was set, otherwise the current time. Unlike ensureSession, it
     * does not clear pendingTime.
     */
    public final long getSessionTime() {
        return pendingTime != Long.MIN_VALUE ? pendingTime : System.currentTimeMillis();
    }

    public abstract void setControlsEnabled(boolean enabled);

    public void setButtonsEnabled(boolean enabled) {
        primaryButton.setEnabled(enabled);
        secondaryButton.setEnabled(enabled);
    }

    public abstract boolean isValidSession(T session);

    /**
     * The ad controller is rebound on every call, both on resume and on pause. The snackbar is
     * optional. When showing, it is skipped if already shown or queued, so repeated resumes do not
     * stack it.
     */
    public final void updateSnackbar(boolean showSnackbar) {
        if (adController != null) {
            ((RecyclableView) adController).bind();
        }

        if (showSnackbar) {
            BaseTransientBottomBar bar = snackbar;
            if (bar != null) {
                if (!bar.isShownOrQueued()) {
                    snackbar.show();
                }
            }
        } else {
            BaseTransientBottomBar bar = snackbar;
            if (bar != null) {
                bar.dismiss();
            }
        }
    }

    /**
     * Returns true when there are unsaved changes. The discard dialog is then shown, or left up if
     * already open, and the caller must not go on. The action travels as a parcelable and runs in
     * onResultReceived type 32 only after confirmation. With no changes the session is reset at
     * once and false lets the caller proceed, as the back_view branch of onClick does.
     */
    public boolean confirmUnsavedChanges(FeedingPayload action) {
        boolean promptForSave = hasUnsavedChanges();
        if (promptForSave) {
            FragmentManager fm = getChildFragmentManager();
            String tag = DATA_LOSS_KEY;
            if (fm.findFragmentByTag(tag) == null) {
                Bundle args = new Bundle(1);
                args.putParcelable(WARNING_ACTION_KEY, action);
                createUnsavedDialog(args).show(fm, tag);
            }
        }
        if (!promptForSave) {
            resetSession();
        }
        return promptForSave;
    }

    public abstract void onSaveSession(T session, LinkedList<Event> pending);

    public abstract void applyEditedSession(T session, LinkedList<Event> pending);

    public Intent createIntentFor(T session) {
        return createHistoryIntent(session.userLocalId, session.childId, session.startTime);
    }

    public abstract Intent createHistoryIntent(long recordId, long childId, long timestamp);

    /**
     * Only sends analytics. Types 9 and above use the tracker-log event, and type 9 also passes
     * the journal entry's symptom ids. Lower types use the baby-routine event. Both build their
     * parameters from the delete and edit flags.
     */
    public final void showSessionDialog(boolean delete, boolean editMode, Activity2 session) {
        if (session.getType() >= 9) {
            int[] params = session.getType() == 9 ? ((JournalSymptomsEntry) session).symptoms : null;
            getTracker().trackTrackerLogTap(getSubtitle(), getDescription(),
                    TrackingHelper.buildEventParams(delete, editMode, session, requireContext()), params);
            return;
        }
        getTracker().trackBabyRoutineTap(getSubtitle(), getDescription(),
                TrackingHelper.buildEventParams(delete, editMode, session, requireContext()));
    }

    public void onSessionReset() {
    }

    /**
     * Throws away edits. When editing, the working copy is replaced by a new copy of the original;
     * when creating, it becomes null. Pending events are cleared before the subclass hook and the
     * rebind, so both see the reset state.
     */
    public final void resetSession() {
        session = isEditingSession() ? originalSession.copy() : null;
        pendingItems = new LinkedList<>();
        onSessionReset();
        bindSession(session);
    }

    public abstract Activity2 createNewSession();

    /**
     * Builds the working copy only if there is none. In create mode, with pendingTime = 1000 and
     * the clock at 5000, startTime becomes 1000, updatedAt becomes 5000, and pendingTime goes back
     * to the sentinel so later entries use the real clock.
     */
    public final void ensureSession() {
        if (session == null) {
            if (isEditingSession()) {
                session = originalSession.copy();
            } else {
                session = createNewSession();
                long now = System.currentTimeMillis();
                long ts = pendingTime != Long.MIN_VALUE ? pendingTime : now;
                pendingTime = Long.MIN_VALUE;
                session.startTime = ts;
                session.updatedAt = now;
            }
        }
    }

    public abstract void onSessionBound(T session);

    /**
     * With no session, the pickers show getSessionTime (the pending time or now) and Save is
     * disabled. INVISIBLE rather than GONE keeps the clear button's space in the layout when there
     * is no note.
     */
    public final void bindSession(Activity2 session) {
        Objects.toString(session);
        onSessionBound((T) session);

        long time;
        String comment;
        boolean hasSession;
        if (session != null) {
            time = session.startTime;
            comment = session.notes;
            hasSession = true;
        } else {
            time = getSessionTime();
            comment = null;
            hasSession = false;
        }

        sessionController.updateViews(time);
        updateSaveEnabled(hasSession);

        boolean hasComment = !TextUtils.isEmpty(comment);
        noteClearButton.setVisibility(hasComment ? View.VISIBLE : View.INVISIBLE);
        noteView.setText(comment);
    }

    public void onClick(View v) {
        int viewId = v.getId();
        // The subclass writes its fields into the session first, then loader 0 saves those same
        // objects. Analytics are sent after the save has started.
        if (viewId == R.id.button_save) {
            Activity2 session = this.session;
            LinkedList<Event> pending = pendingItems;
            onSaveSession((T) session, pending);
            startSessionLoader(0, session, pending);
            showSessionDialog(false, isEditingSession(), this.session);
            TrackingManager tracker = getTracker();
            String description = getDescription();
            String subtitle = getSubtitle();
            Activity2 saved = this.session;
            boolean editMode = isEditingSession();
            LinkedHashMap params = tracker.buildScreenParams(description, subtitle);
            String eventName;
            // The event name is picked from the entry type and the edit flag. An unknown type
            // returns without an event, but the save above has already begun.
            switch (saved.getType()) {
                case 1:
                    eventName = editMode ? "Update_breastfeeding" : "Save_manual_breastfeeding";
                    break;
                case 2: {
                    eventName = editMode ? "Update_bottle_feeding" : "Save_bottle_feeding";
                    String milkType;
                    // Maps bottleType 1–6 to a milk name. Any other value puts null under
                    // Milk_type.
                    switch (((BottleActivity) saved).bottleType) {
                        case 1:
                            milkType = "breast";
                            break;
                        case 2:
                            milkType = "formula";
                            break;
                        case 3:
                            milkType = "cow";
                            break;
                        case 4:
                            milkType = "goat";
                            break;
                        case 5:
                            milkType = "soy";
                            break;
                        case 6:
                            milkType = "other";
                            break;
                        default:
                            milkType = null;
                            break;
                    }
                    params.put("Milk_type", milkType);
                    break;
                }
                case 3:
                    eventName = editMode ? "Update_pump_session" : "Save_pump_session";
                    break;
                case 4:
                    eventName = editMode ? "Update_diaper_session" : "Save_diaper_session";
                    break;
                case 5:
                    eventName = editMode ? "Update_baby_sleep_session" : "Save_baby_sleep_session";
                    break;
                case 6:
                    eventName = editMode ? "Update_baby_custom_session" : "Save_baby_custom_session";
                    break;
                case 7:
                    eventName = editMode ? "Update_tummy_time_session" : "Save_tummy_time_session";
                    break;
                case 8:
                    eventName = editMode ? "Update_food_session" : "Save_food_session";
                    break;
                case 9:
                    eventName = editMode ? "Update_journal_symptoms_session" : "Save_journal_symptoms_session";
                    break;
                case 10:
                    eventName = editMode ? "Update_journal_custom_session" : "Save_journal_custom_session";
                    break;
                case 11:
                    eventName = editMode ? "Update_journal_memory_session" : "Save_journal_memory_session";
                    break;
                case 12:
                    eventName = editMode ? "Update_journal_medication_session" : "Save_journal_medication_session";
                    break;
                case 13:
                    eventName = editMode ? "Update_journal_baby_kicks_session" : "Save_journal_baby_kicks_session";
                    break;
                case 14:
                    eventName = editMode ? "Update_journal_weight_session" : "Save_journal_weight_session";
                    break;
                default:
                    return;
            }
            tracker.dispatchEvent(null, eventName, params);
            return;
        } else if (viewId == R.id.noteEdit) {
            FragmentManager fm = getChildFragmentManager();
            String tag = NOTE_KEY;
            if (fm.findFragmentByTag(tag) == null) {
                Bundle args = TextEditFragment.newArguments(CommonUtils.getTrimmedText(noteView), noteView.getHint().toString());
                TextEditFragment f = new TextEditFragment();
                f.setCancelable(false);
                f.setArguments(args);
                f.show(fm, tag);
            }
            TrackingManager tracker = getTracker();
            tracker.dispatchEvent(null, "Add_note_tap",
                    tracker.buildScreenParams(getDescription(), getSubtitle()));
            return;
        } else if (viewId == R.id.noteClearButton) {
            // Removes the note from the session, if there is one, and empties the field. Save is
            // then rechecked against the original.
            Activity2 session = this.session;
            String comment = null;
            if (session != null) {
                session.notes = null;
            }
            boolean hasComment = !TextUtils.isEmpty(comment);
            noteClearButton.setVisibility(hasComment ? View.VISIBLE : View.INVISIBLE);
            noteView.setText(comment);
            updateSaveEnabled(true);
            TrackingManager tracker = getTracker();
            tracker.dispatchEvent(null, "Delete_note_tap",
                    tracker.buildScreenParams(getDescription(), getSubtitle()));
            return;
        } else if (viewId == R.id.button_primary) {
            // The primary button opens the date picker and the secondary button opens the time
            // picker. Both read session.getType() for tracking.
            sessionController.showDatePicker();
            TrackingManager tracker = getTracker();
            tracker.trackDateEditTap(session.getType(), getDescription(), getSubtitle());
            return;
        } else if (viewId == R.id.button_secondary) {
            sessionController.showTimePicker();
            TrackingManager tracker = getTracker();
            tracker.trackTimeEditTap(session.getType(), getDescription(), getSubtitle());
            return;
        } else if (viewId == R.id.button_options) {
            // Opens the subclass's history dialog unless it is already showing, and logs the tap
            // with delete set to true.
            FragmentManager fm = getChildFragmentManager();
            String tag = DELETE_KEY;
            if (fm.findFragmentByTag(tag) == null) {
                createHistoryDialog().show(fm, tag);
            }
            showSessionDialog(true, isEditingSession(), this.session);
            return;
        } else if (viewId == R.id.back_view) {
            // Navigates only when confirmUnsavedChanges showed no dialog. Passing Long.MIN_VALUE
            // as the timestamp leaves the history intent without a specific time; recordId and
            // childId are fields of the base class.
            if (!confirmUnsavedChanges(new FeedingHistoryItem())) {
                startActivity(createHistoryIntent(recordId, childId, Long.MIN_VALUE));
                TrackingManager tracker = getTracker();
                tracker.dispatchEvent(null, "Feeding_history_tap",
                        tracker.buildScreenParams(getDescription(), getSubtitle()));
            }
        }
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement CustomTabsProvider; the helper is given the interface to look
        // up.
        this.callbacks2 = CommonUtils.requireCallbackHost(this, CustomTabsProvider.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();

        pendingItems = new LinkedList<>();
        if (savedInstanceState != null) {
            pendingTime = savedInstanceState.getLong(TrackerActivity.EXTRA_PENDING_TIME, Long.MIN_VALUE);
            session = AppHelpers.getParcelableCompat(savedInstanceState, ACTIVITY_KEY, Activity2.class);
            originalSession = AppHelpers.getParcelableCompat(savedInstanceState, ORIGINAL_ACTIVITY_KEY,
                    Activity2.class);
            Event[] events = (Event[]) CommonUtils.getParcelableArraySafe(savedInstanceState,
                    API_EVENTS_KEY, Event[].class);
            if (events != null) {
                Collections.addAll(pendingItems, events);
            }
        } else if (args != null) {
            pendingTime = args.getLong(TrackerActivity.EXTRA_PENDING_TIME, Long.MIN_VALUE);
            originalSession = AppHelpers
                    .getParcelableCompat(args, TrackerActivity.EXTRA_ITEM, Activity2.class);
            if (originalSession != null) {
                session = originalSession.copy();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(ACTIVITY_KEY, session);
        outState.putParcelable(ORIGINAL_ACTIVITY_KEY, originalSession);
        LinkedList<Event> pending = pendingItems;
        Parcelable[] events = pending != null ?
                pending.toArray(new Event[pending.size()]) : null;
        outState.putParcelableArray(API_EVENTS_KEY, events);
        outState.putLong(TrackerActivity.EXTRA_PENDING_TIME, pendingTime);
    }

    @CallSuper
    @Override
    public void onResume() {
        super.onResume();

        // The host must be a TrackerActivity. Listeners added here are removed in onPause and
        // again in onDestroyView.
        TrackerActivity activity = ((TrackerActivity) host);
        activity.registerListener(activityListener);
        activity.fragmentTargets.register(activityCallback);

        resultHelper.register();

        visibilityTracker.runReload();

        // adController is non-null here only because onViewCreated built it under the same
        // isFeedingTracker check.
        if (isFeedingTracker()) {
            ActionListener actionListener = (ActionListener) adController;
            actionListener.onRetry();
        }
        updateSnackbar(true);
    }

    @CallSuper
    @Override
    public void onPause() {
        super.onPause();
        TrackerActivity activity = (TrackerActivity) host;
        activity.unregisterListener(activityListener);
        activity.fragmentTargets.unregister(activityCallback);
        visibilityTracker.runRetryAlt();
        updateSnackbar(false);
    }

    @CallSuper
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Repeats the unregistration from onPause, then releases resultHelper and recycles the ad
        // controller, which onViewCreated will recreate for the next view.
        TrackerActivity activity = (TrackerActivity) host;
        activity.unregisterListener(activityListener);
        activity.fragmentTargets.unregister(activityCallback);
        resultHelper.release();

        if (adController != null) {
            ((RecyclableView) adController).recycle();
        }

        visibilityTracker.runRetry();
        visibilityTracker.unregisterAll();
        // Cleared so the next onViewCreated fetches a new image loader instead of keeping one tied
        // to this view.
        adConfig = null;
    }

    @Override
    public final void onStart() {
        super.onStart();
        visibilityTracker.runRefresh();
    }

    @Override
    public final void onStop() {
        super.onStop();
        visibilityTracker.runPrivacy();
    }

    /**
     * Runs only for an entry belonging to the current child. It is skipped while a loader with
     * this id exists, so a second tap during a save or delete does not queue another one. The
     * session and events travel in the loader's argument bundle.
     */
    public final void startSessionLoader(int what, Activity2 session, LinkedList<Event> pending) {
        if (session.childId == childId) {
            androidx.loader.app.LoaderManager lm = androidx.loader.app.LoaderManager.getInstance(this);
            if (lm.getLoader(what) == null) {
                Bundle b = new Bundle(2);
                b.putParcelable(ACTIVITY_KEY, session);
                if (pending != null) {
                    Parcelable[] events = pending.toArray(new Event[pending.size()]);
                    b.putParcelableArray(API_EVENTS_KEY, events);
                }
                lm.initLoader(what, b, loaderCallbacks);
            }
        }
    }

    public void onNeutralResult(int type, Bundle result) {
    }

    @Override
    public void onResultReceived(int type, Bundle result) {
        // Type 32 confirms discarding changes. The entry is reset before the stored action runs.
        // FeedingBase actions act on this fragment; TrackerAction acts on the host activity.
        if (type == 32) {
            resetSession();
            FeedingPayload action = AppHelpers.getParcelableCompat(result, WARNING_ACTION_KEY, FeedingPayload.class);
            if (action instanceof FeedingBase) {
                ((FeedingBase) action).apply(this);
                return;
            }
            TrackerActivity activity = (TrackerActivity) host;
            if (action instanceof TrackerAction) {
                ((TrackerAction) action).apply(activity);
            }
        } else if (type == 34) {
            // Type 34 carries the edited note. The note is stored on the session if one exists,
            // Save is rechecked, and the field scrolls back to its first line.
            String note = result.getString(TextEditFragment.TEXT_KEY, null);
            Activity2 session = this.session;
            if (session != null) {
                session.notes = note;
            }
            boolean hasNote = !TextUtils.isEmpty(note);
            noteClearButton.setVisibility(hasNote ? View.VISIBLE : View.INVISIBLE);
            noteView.setText(note);
            updateSaveEnabled(true);
            noteView.scrollTo(0, 0);
            TrackingManager tracker = getTracker();
            tracker.dispatchEvent(null, "Save_note_tap",
                    tracker.buildScreenParams(getDescription(), getSubtitle()));
        } else if (type == 33) {
            // Type 33 stamps updatedAt before the subclass applies its changes. It then starts
            // loader 1 and logs a delete event. this.session must be non-null here.
            this.session.updatedAt = System.currentTimeMillis();
            Activity2 session = this.session;
            LinkedList<Event> pending = pendingItems;
            applyEditedSession((T) session, pending);
            startSessionLoader(1, session, pending);
            TrackingManager tracker = getTracker();
            tracker.trackDelete(this.session.getType(), getDescription(), getSubtitle());
        }
    }

    @Override
    public final void onResultCancelled(int type, Bundle result) {
        if (type == 34) {
            TrackingManager tracker = getTracker();
            tracker.dispatchEvent(null, "Cancel_note_tap",
                    tracker.buildScreenParams(getDescription(), getSubtitle()));
        }
    }

    @Override
    public final void onAuthResultReceived(int type, Bundle result) {
        // The result is posted into resultHelper instead of being handled at once, and returns
        // through onResult to onDialogResult.
        resultHelper.sendWithBundle(type, result);
    }

    /**
     * The messages of resultHelper (FragmentMessageHandler kind 0): the auth results posted above
     * and the screens' delayed messages (a tooltip's timeout, what 1).
     */
    @Override
    public final void onResult(int what, Bundle data) {
        onDialogResult(what, data);
    }

    /**
     * Empty hook for subclasses that receive messages from resultHelper.
     */
    public void onDialogResult(int what, Bundle data) {
    }

    @Override
    public DateSetListener getTab(int index) {
        return sessionController;
    }

    @Override
    public ItemPickedListener getListener(int index) {
        return sessionController;
    }

    /**
     * Both the flag and a real change are needed. setAllEnabled(true) enables Save only when
     * hasUnsavedChanges is true, while false always disables it.
     */
    public final void updateSaveEnabled(boolean enabled) {
        saveButton.setEnabled(enabled && hasUnsavedChanges());
    }

    /**
     * Toggled off while a save or delete loader is running. It covers the subclass controls, the
     * date and time buttons, Save, note editing and options.
     */
    public final void setAllEnabled(boolean enabled) {
        setControlsEnabled(enabled);
        setButtonsEnabled(enabled);
        updateSaveEnabled(enabled);
        noteView.setEnabled(enabled);
        noteClearButton.setEnabled(enabled);
        optionsButton.setEnabled(enabled);
    }

    public abstract SessionAdapter createSessionAdapter(Activity2 session);

    public abstract BaseDialogFragment createUnsavedDialog(Bundle args);

    public abstract BaseDialogFragment createHistoryDialog();

    /**
     * Field initializers run when the instance is built, so these listeners already exist when
     * onViewCreated attaches them, even though they are declared last.
     */
    public final ViewClickDispatcher clickListener = new ViewClickDispatcher(this, 4);

    public final com.lansano.otpublishers.headless.UI.fragment.d_2 loaderCallbacks = new com.lansano.otpublishers.headless.UI.fragment.d_2(this, 12);

    public final ParentInterceptTouchListener touchListener = new ParentInterceptTouchListener();

    public final FragmentTarget activityCallback = new FragmentTarget(this, 0);

    public final ActionTask activityListener = new ActionTask(this, 1);

    /**
     * Scans from the end of the list and stops at the first event whose mType matches. An empty
     * list returns false.
     */
    public static boolean hasItemOfType(int type, List<Event> events) {
        Event e;
        int i = events.size() - 1;
        while (true) {
            if (i < 0) {
                e = null;
                break;
            }
            e = events.get(i);
            if (e.mType == type) {
                break;
            }
            i--;
        }
        return e != null;
    }

    /**
     * ORs in the underline flag so the paint's other flags are kept.
     */
    public static void underlineText(TextView view) {
        Paint paint = view.getPaint();
        paint.setFlags(paint.getFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }
}
