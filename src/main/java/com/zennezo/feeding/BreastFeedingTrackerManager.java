/*
 * Process-wide client for the breastfeeding timer service. The public API methods make sure the
 * service is started and bound, then turn each request into an integer command that goes through
 * the service proxy or waits in a queue until a connection exists. Replies arrive on the main
 * looper through the Messenger, which updates the cached activity and ids, notifies callbacks and
 * replays the queue. Most mutable state is guarded by the static INSTANCE_LOCK. Connecting sends
 * the register command (8), and a completion reply (7) unbinds and lets reset() report the
 * finished activity with its events.
 */
package com.zennezo.feeding;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Pair;

import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.utils.BundleUtils;
import com.zennezo.utils.Observer;
import com.zennezo.utils.SessionStorage;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public final class BreastFeedingTrackerManager {

    /**
     * Receivers of manager events; registered callbacks are notified through the Observer helper
     * using the three operation constants below.
     */
    public static abstract class Callback {
        public abstract void onActivityChanged(@NonNull BreastfeedingTimerActivity activity);
        /**
         * events may be null when the service connection was lost before a completion reply stored
         * any.
         */
        public abstract void onActivityCompleted(@NonNull BreastfeedingTimerActivity activity,
                                                 @Nullable Event[] events);
        public abstract void onError(@NonNull Error e);
    }

    /**
     * Key of the finish flag in SessionStorage, prefixed with the class name to keep it apart from
     * other keys in that store.
     */
    private static final String FINISH_REQUESTED_KEY =
            BreastFeedingTrackerManager.class.getName().concat(".FINISH_REQUESTED");

    private static final Observer.Operation<Callback, Object> ACTIVITY_CHANGED_OP = (observer, arg) ->
            observer.onActivityChanged((BreastfeedingTimerActivity) arg);

    /**
     * The argument must be the activity/events Pair built in reset(); the cast is unchecked, so
     * any other argument raises ClassCastException only when observers are notified.
     */
    private static final Observer.Operation<Callback, Object> ACTIVITY_COMPLETED_OP = (observer, arg) -> {
        @SuppressWarnings("unchecked")
        Pair<BreastfeedingTimerActivity, Event[]> p = (Pair<BreastfeedingTimerActivity, Event[]>) arg;
        observer.onActivityCompleted(p.first, p.second);
    };

    private static final Observer.Operation<Callback, Object> ERROR_OP = (observer, arg) ->
            observer.onError((Error) arg);

    public static final String TAG = "BreastFeedingTrackerManager";

    private static final Object INSTANCE_LOCK = new Object();

    /**
     * Lazily created singleton that holds the application context, so it is not tied to any one
     * screen.
     */
    @GuardedBy("INSTANCE_LOCK")
    private static BreastFeedingTrackerManager instance;

    @GuardedBy("INSTANCE_LOCK")
    @Nullable
    private BreastFeedingTimerService.ServiceProxy service;

    private final Observer<Callback> callbacks = new Observer<>(Callback.class);

    @NonNull
    private final Context context;

    /**
     * Current user local Id.
     */
    private long userLocalId = -1;

    /**
     * Current child local Id.
     */
    private long childLocalId = -1;

    /**
     * Commands queue.
     */
    private final List<Integer> pendingCommands = new LinkedList<>();

    /**
     * Last activity reported by the service; registerCallback hands it to new callbacks and
     * reset() reports it as completed.
     */
    @Nullable
    private BreastfeedingTimerActivity currentActivity;

    /**
     * Events from the completion reply, kept until reset() delivers them together with the
     * activity.
     */
    private Event[] pendingEvents;

    /**
     * User requested manager to close.
     */
    @GuardedBy("INSTANCE_LOCK")
    private boolean recycled;

    /**
     * User notes.
     */
    private String note;

    /**
     * Service is being started and {@link ServiceConnection#onServiceConnected}
     * was not called.
     */
    @GuardedBy("INSTANCE_LOCK")
    private boolean serviceStarted;

    /**
     * Service is being bound and {@link ServiceConnection#onServiceConnected}
     * was not called.
     */
    @GuardedBy("INSTANCE_LOCK")
    private boolean serviceBinding;

    /**
     * Handles messages from service.
     */
    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper(),
            new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            final int what = msg.what;
            new StringBuilder().append("handleMessageIncomming:")
                    .append(BreastFeedingTimerService.getCommandName(what));
            Bundle data = msg.getData();
            // The class loader must be set before reading parcelables so Error,
            // BreastfeedingTimerActivity and Event can be unmarshalled.
            data.setClassLoader(BreastFeedingTrackerManager.class.getClassLoader());

            // Check for error.
            Error e = data.getParcelable(BreastFeedingTimerService.EXTRA_ERROR);
            // An error reply ends handling here: any activity in the same bundle is not applied
            // and queued commands are not replayed.
            if (e != null) {
                callbacks.notifyObservers(ERROR_OP, e);
                return true;
            }

            // If activity available.
            BreastfeedingTimerActivity activity = data.getParcelable(
                    BreastFeedingTimerService.EXTRA_ACTIVITY);
            // A reply without an activity leaves the cached activity and ids unchanged.
            if (activity != null) {
                setCurrentActivity(activity);
            }

            // Replies 3 and 4, the codes startLeft and startRight send, clear the finish flag and
            // then share the handling of 0, 1, 2, 8 and 10.
            switch (what) {
                case 3:
                case 4:
                    saveFinishRequested(false);
                    // fall through
                case 0:
                case 1:
                case 2:
                case 8:
                case 10: {
                    if (activity != null) {
                        callbacks.notifyObservers(ACTIVITY_CHANGED_OP, activity);
                    }
                    // Run pending commands.
                    Iterator<Integer> iterator = pendingCommands.iterator();
                    while (iterator.hasNext()) {
                        int command = iterator.next();
                        iterator.remove();
                        sendCommand(command);
                    }
                    break;
                }
                case 5:
                case 6:
                    throw new UnsupportedOperationException();
                // Completion reply: store the events, clear both ids so setTargetChild can choose
                // a new child, unbind, and let reset() report the finished activity with those
                // events.
                case 7: {
                    // Remove activity cache.
                    Event[] pendingEvents = BundleUtils.getParcelableArray(data,
                            BreastFeedingTimerService.EXTRA_EVENTS, Event[].class);
                    setPendingEvents(pendingEvents);
                    userLocalId = -1;
                    childLocalId = -1;
                    context.unbindService(serviceConnection);
                    reset();
                    break;
                }
                default:
                    return false;
            }
            return false;
        }
    }));

    /**
     * Connection callbacks run on the main thread. Clearing both in-progress flags lets
     * ensureServiceBound start or bind again later; setting service first makes sendCommand(8) go
     * straight to the proxy instead of the queue.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        @SuppressLint("WrongConstant")
        public void onServiceConnected(ComponentName name, IBinder service) {
            synchronized (INSTANCE_LOCK) {
                serviceStarted = false;
                serviceBinding = false;
                BreastFeedingTrackerManager.this.service = new BreastFeedingTimerService.ServiceProxy(service);
            }
            sendCommand(8);
        }

        // Losing the service drops queued commands and reports the cached activity as completed
        // with whatever events were stored.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            reset();
        }
    };

    /**
     * getInstance passes the application context; a manager built directly is separate from the
     * singleton and never runs init().
     */
    public BreastFeedingTrackerManager(@NonNull Context context) {
        this.context = context;
    }

    @NonNull
    public static BreastFeedingTrackerManager getInstance(@NonNull Context context) {
        synchronized (INSTANCE_LOCK) {
            // The lock keeps concurrent first calls from creating two instances; the first
            // caller's context supplies the application context.
            if (instance == null) {
                instance = new BreastFeedingTrackerManager(context.getApplicationContext());
                instance.init();
            }
        }
        return instance;
    }

    public long getChildLocalId() {
        return childLocalId;
    }

    @Nullable
    public BreastfeedingTimerActivity getCurrentActivity() {
        return currentActivity;
    }

    public long getUserLocalId() {
        return userLocalId;
    }

    /**
     * True only once both ids are set, by setTargetChild or by an activity from the service; the
     * completion reply sets both back to -1.
     */
    public boolean hasTargetChild() {
        return userLocalId != -1 && childLocalId != -1;
    }

    private void init() {
        // Nothing
    }

    /**
     * The manager does not track this itself; it asks the service class.
     */
    private boolean isServiceRunning() {
        return BreastFeedingTimerService.isRunning();
    }

    private boolean isServiceConnected() {
        return service != null;
    }

    /**
     * Copies the activity and events out under the lock and notifies after releasing it, so
     * callbacks do not run while the lock is held. Clearing recycled lets ensureServiceBound bind
     * again. The user and child ids are not cleared here; only the completion reply does that.
     */
    private void reset() {
        BreastfeedingTimerActivity activity;
        Event[] events;
        synchronized (INSTANCE_LOCK) {
            pendingCommands.clear();
            serviceBinding = false;
            service = null;
            activity = currentActivity;
            events = pendingEvents;
            currentActivity = null;
            pendingEvents = null;
            recycled = false;
            note = null;
            saveFinishRequested(false);
        }
        // No completion callback when the service never reported an activity.
        if (activity != null) {
            callbacks.notifyObservers(ACTIVITY_COMPLETED_OP, Pair.create(activity, events));
        }
    }

    /**
     * Ids are taken from the activity, which replaces ids chosen earlier with setTargetChild.
     */
    private void setCurrentActivity(@Nullable BreastfeedingTimerActivity activity) {
        synchronized (INSTANCE_LOCK) {
            currentActivity = activity;
            if (activity != null) {
                userLocalId = activity.getUserLocalId();
                childLocalId = activity.getChildLocalId();
            }
        }
    }

    private void setPendingEvents(@Nullable Event[] v) {
        synchronized (INSTANCE_LOCK) {
            pendingEvents = v;
        }
    }

    /**
     * Sends the command to the service, or queues it until the service is connected.
     * Codes 0, 8, 9 and 10 have dedicated calls; other codes are timer commands.
     */
    private void sendCommand(int command) {
        synchronized (INSTANCE_LOCK) {
            if (isServiceConnected()) {
                try {
                    switch (command) {
                        case 8:
                            this.service.register(messenger);
                            break;
                        case 9:
                            this.service.unregister(messenger);
                            break;
                        // The note is read and cleared in one locked step, so a stored note is
                        // sent once; if the command was queued, the value sent is whatever setNote
                        // stored last.
                        case 10: {
                            String note = this.note;
                            this.note = null;
                            this.service.setNote(userLocalId, childLocalId, note);
                            break;
                        }
                        case 0:
                            this.service.requestState(messenger);
                            break;
                        // All other codes go to the service with the current user and child ids,
                        // which are -1 when no child is targeted.
                        default:
                            this.service.sendCommand(userLocalId, childLocalId, command);
                            break;
                    }
                } catch (RemoteException e) {
                    // Something went wrong, reset the state.
                    reset();
                }

            } else {
                // Waits here until a service reply replays the list in the messenger handler.
                pendingCommands.add(command);
            }

        }
    }

    private void saveFinishRequested(boolean v) {
        synchronized (INSTANCE_LOCK) {
            SessionStorage.getInstance().set(FINISH_REQUESTED_KEY, v);
        }
    }

    // region API

    public void finish() {
        // The flag is set before both stop commands; replies 1 and 2 leave it set, and only
        // replies 3 or 4 or reset() clear it.
        saveFinishRequested(true);
        stopAll();
    }

    /**
     * A missing key reads as false.
     */
    public boolean isFinishRequested() {
        synchronized (INSTANCE_LOCK) {
            return Boolean.TRUE.equals(
                    SessionStorage.getInstance().get(FINISH_REQUESTED_KEY, false));
        }
    }

    /**
     * ensureServiceBound runs before the recycled check so the completion command has a connection
     * to reach. Once recycled is set, ensureServiceBound does nothing until reset() clears the
     * flag.
     */
    public void recycle() {
        ensureServiceBound();
        synchronized (INSTANCE_LOCK) {
            // A second recycle before the completion reply sends nothing.
            if (recycled) {
                return;
            }
            recycled = true;
        }
        sendCommand(7);
    }

    /**
     * A callback added while connected receives the current activity at once; otherwise it waits
     * for the next reply that carries one.
     */
    public void registerCallback(@NonNull Callback cb) {
        callbacks.addObserver(cb);
        BreastfeedingTimerActivity activity = null;
        synchronized (INSTANCE_LOCK) {
            if (isServiceConnected()) {
                activity = currentActivity;
            }
        }
        if (activity != null) {
            cb.onActivityChanged(activity);
        }
    }

    public void setNote(@Nullable String note) {
        ensureServiceBound();

        synchronized (INSTANCE_LOCK) {
            this.note = note;
        }

        sendCommand(10);
    }

    /**
     * Ids are adopted only when none are set; passing the current ids does nothing. Example: with
     * 5/9 set, a call with 5/10 reports ERROR_CODE_ACTIVITY_NOT_FINISHED and keeps 5/9; after a
     * completion reply sets both to -1, the same call succeeds.
     */
    public void setTargetChild(long userLocalId, long childLocalId) {
        boolean notify = false;
        Error e = null;
        synchronized (INSTANCE_LOCK) {
            if (this.userLocalId != userLocalId || this.childLocalId != childLocalId) {
                // Either id being set is enough to refuse the change.
                if (this.userLocalId != -1 || this.childLocalId != -1) {
                    e = new Error(Error.ERROR_CODE_ACTIVITY_NOT_FINISHED,
                            "Recycle previous activity.");
                    notify = true;
                } else {
                    this.userLocalId = userLocalId;
                    this.childLocalId = childLocalId;
                }
            }
        }
        if (notify) {
            callbacks.notifyObservers(ERROR_OP, e);
        }
    }

    public void startLeft() {
        ensureServiceBound();
        sendCommand(3);
    }

    public void startRight() {
        ensureServiceBound();
        sendCommand(4);
    }

    public void stopAll() {
        ensureServiceBound();
        // Both stop commands are sent in this order, or both are queued when not connected.
        sendCommand(1);
        sendCommand(2);
    }

    public void stopLeft() {
        ensureServiceBound();
        sendCommand(1);
    }

    public void stopRight() {
        ensureServiceBound();
        sendCommand(2);
    }

    public void toggleLeft() {
        ensureServiceBound();
        sendCommand(5);
    }

    public void toggleRight() {
        ensureServiceBound();
        sendCommand(6);
    }

    public void unregisterCallback(@NonNull Callback cb) {
        callbacks.deleteObserver(cb);
    }

    /**
     * Starting and binding are requested separately: a started service keeps running apart from
     * the binding, while the binding supplies the proxy. The two flags suppress repeat requests
     * while one is outstanding, and onServiceConnected clears them.
     */
    private void ensureServiceBound() {
        synchronized (INSTANCE_LOCK) {
            if (recycled) {
                return;
            }

            if (!isServiceRunning() && !serviceStarted) {
                serviceStarted = true;
                Intent intent = new Intent(context, BreastFeedingTimerService.class);
                context.startService(intent);
            }

            if (service == null && !serviceBinding) {
                serviceBinding = true;
                Intent intent = new Intent(context, BreastFeedingTimerService.class);
                context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }
    // endregion

}
