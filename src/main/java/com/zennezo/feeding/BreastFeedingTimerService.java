/*
 * Runs a breastfeeding timer as an Android service. It keeps one session with a left and a right
 * side timer, saves it to the "breast_feeding_timer" preferences after each timer or note change,
 * and shows a foreground notification while a side is timed. Clients bind and go through
 * ServiceProxy: sendCommand and setNote end in toggleSide, stopSession or saveSession, all run
 * under the shared lock. Changes fan out to the TrackerCallbacks observers in events, and
 * ServiceProxy forwards them as messages to each registered Messenger. toggleSide acts only once
 * hasSession() is true or restoreSession() has reloaded the stored session, and a
 * ChildTrackerThread lives from the first start until stopSession tears it down.
 */
package com.zennezo.feeding;

import app.dispatch2.TaggedDispatcher;

import androidx.core.app.NotificationCompat;

import androidx.core.content.ContextCompat;

import app.breastfeeding.BreastfeedingSession;
import app.breastfeeding.BreastfeedingActionReceiver;
import app.breastfeeding.AccountsListener;
import app.breastfeeding.ChildTrackerThread;
import app.breastfeeding.CodeLabel;
import app.breastfeeding.ContentChangeNotifier;
import app.breastfeeding.MessageHandler;
import app.breastfeeding.TimerBinder;
import app.breastfeeding.TimerInfo;
import app.breastfeeding.TrackerCallbacks;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

import app.account.AccountHelper;
import app.account.AccountStore;
import app.build.FeatureFlags;
import app.build.PendingIntentFlags;
import app.delegate2.ViewCallbacks;
import app.log.CrashLog;
import app.notification.NotificationHelper;

import com.zennezo.R;
import com.zennezo.ui.BaseMenuActivity;
import com.zennezo.ui.feeding.BreastFeedingNotification;
import com.zennezo.ui.feeding.TrackerIntentBuilder;
import com.zennezo.utils.ObserverRegistry;

import ads2.TextFormatter;

import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

public class BreastFeedingTimerService extends Service {

    /**
     * Tags for events.notifyObservers: sessionUpdatedEvent is sent with the session,
     * sessionEndedEvent with null and errorEvent with a CodeLabel.
     */
    public static final TaggedDispatcher sessionUpdatedEvent = new TaggedDispatcher(8);
    public static final TaggedDispatcher sessionEndedEvent = new TaggedDispatcher(9);
    public static final TaggedDispatcher errorEvent = new TaggedDispatcher(10);

    /**
     * Guards session, the two ids, sessionPending and binder. Java monitors are reentrant, so code
     * already holding it can call the synchronized helpers below; sendCommand, for example, holds
     * it while toggleSide takes it again.
     */
    public final Object lock = new Object();
    public BreastfeedingSession session;
    public ViewCallbacks sessionStore;
    public ChildTrackerThread timerThread;
    /**
     * -1 in either id means no target; hasSession() is true only when both are set.
     */
    public long childId = -1L;
    public long userId = -1L;
    public boolean sessionPending;
    public TimerBinder binder;
    public BreastFeedingNotification foregroundNotifier;
    public final ObserverRegistry events = new ObserverRegistry(TrackerCallbacks.class);
    /**
     * True from the first successful compareAndSet in startForegroundMode until
     * stopForegroundMode, so repeated starts post the foreground notification only once.
     */
    public final AtomicBoolean foregroundStarting = new AtomicBoolean(false);

    public final BreastfeedingActionReceiver toggleReceiver = new BreastfeedingActionReceiver(this, 0);
    public final AccountsListener timerReceiver = new AccountsListener(this, 0);

    @Override
    public final IBinder onBind(Intent intent) {
        // One binder is created lazily and handed to every client until onDestroy clears it; the
        // lock matters because onStartCommand also calls this method.
        synchronized (lock) {
            if (binder == null) {
                binder = new TimerBinder(this);
            }
            return binder;
        }
    }

    @Override
    public final boolean onUnbind(Intent intent) {
        return false;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        running = true;
        synchronized (lock) {
            // noop
        }
        // The session lives in private preferences; sessionStore.target is cast back to
        // SharedPreferences wherever the stored copy is written or cleared.
        sessionStore = new ViewCallbacks(getSharedPreferences(
                "breast_feeding_timer",
                MODE_PRIVATE), 4);
        // The notification's toggle and finish actions reach the service as broadcasts to
        // toggleReceiver.
        IntentFilter filter = new IntentFilter("com.zennezo.BREASTFEEDING_NOTIFICATION_TOGGLE_LEFT_TIMER");
        filter.addAction("com.zennezo.BREASTFEEDING_NOTIFICATION_TOGGLE_RIGHT_TIMER");
        filter.addAction("com.zennezo.BREASTFEEDING_NOTIFICATION_FINISH");
        ContextCompat.registerReceiver(this, toggleReceiver, filter, 4);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        running = false;
        // false ends the session without sending sessionEndedEvent; the observers are dropped
        // right after.
        stopSession(false);
        events.unregisterAll();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; it is swallowed so destruction carries on.
        try {
            unregisterReceiver(toggleReceiver);
        } catch (IllegalArgumentException e) {
            // ignore
        }
        synchronized (lock) {
            binder = null;
        }
    }

    @Override
    public final int onStartCommand(final Intent intent, int flags, int startId) {
        Objects.toString(intent);
        // A null intent is how the system redelivers a START_STICKY service it killed and
        // recreated. The binder is rebuilt, and if a session is known or can be reloaded, its
        // tracker thread, foreground notification and observers are brought back.
        if (intent == null) {
            // Service restarted
            CrashLog.logError("BreastFeedingTimerService", "Restart after being killed");
            synchronized (lock) {
                onBind(null);
                if (hasSession() || restoreSession()) {
                    BreastfeedingSession bfi = getSession();
                    final long userId = this.userId;
                    final long childId = this.childId;
                    if (bfi != null) {
                        this.setTimerRunning(userId, childId, true);
                        startForegroundMode();
                        this.events.notifyObservers(sessionUpdatedEvent, bfi);
                    }
                }
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed, which leads to
        // the null-intent branch above.
        return START_STICKY;
    }

    public final BreastfeedingSession getSession() {
        synchronized (lock) {
            return this.session;
        }
    }

    /**
     * The session object may still be null while this is true, as after sendCommand has stored ids
     * for a child whose timer has not started yet.
     */
    public final boolean hasSession() {
        synchronized (lock) {
            return this.userId != -1L && this.childId != -1L;
        }
    }

    /**
     * Starts or stops tracking one user and child on the ChildTrackerThread. Stopping only resets
     * its range to -1 and -1 and keeps the thread; stopSession is what tears it down.
     */
    public final void setTimerRunning(long userId, long childId, boolean start) {
        if (start) {
            final AccountStore am = AccountHelper.getInstance(this);
            // Unregistering before registering keeps a repeated start from registering
            // timerReceiver on top of an existing registration.
            am.unregisterListener(this.timerReceiver);
            am.registerListener(this.timerReceiver);
            // The thread is built once per session. workHandler delivers its messages to the
            // service on the main looper, and replyHandler can only be made after start() because
            // it runs on the thread's own looper.
            if (this.timerThread == null) {
                final ChildTrackerThread trackerThread = new ChildTrackerThread();
                this.timerThread = trackerThread;
                final MessageHandler serviceCallback = new MessageHandler(this, 0);
                trackerThread.workHandler = new Handler(Looper.getMainLooper(), serviceCallback);
                trackerThread.service = this;
                trackerThread.start();
                trackerThread.replyHandler = new Handler(trackerThread.getLooper(),
                        new MessageHandler(trackerThread, 1));
                final ContentChangeNotifier observer =
                        new ContentChangeNotifier(trackerThread, trackerThread.replyHandler);
                trackerThread.observer = observer;
                // The content observer reports through replyHandler with a throttle of 100 ms.
                observer.throttleMillis = 100L;
            }
            this.timerThread.updateRange(userId, childId);
        } else if (this.timerThread != null) {
            this.timerThread.updateRange(-1L, -1L);
        }
    }

    /**
     * Reloads the stored session and adopts its ids. On failure it reports an error, pauses any
     * session still in memory, leaves foreground mode and posts a notification that opens
     * WrapperActivity to finish the session. Both callers already hold lock.
     */
    public final boolean restoreSession() {
        boolean result = false;
        try {
            // loadSession is given the current elapsed realtime; a null result means nothing
            // usable was stored.
            BreastfeedingSession bfi = this.sessionStore.loadSession(SystemClock.elapsedRealtime());
            if (bfi != null) {
                this.userId = bfi.userLocalId;
                this.childId = bfi.childLocalId;
                this.session = bfi;
                result = true;
            }
        } catch (Exception e) {
            // Stored data that cannot be read is wiped with commit(), so the next restore starts
            // from empty preferences instead of failing on the same data again.
            CrashLog.logErrorWithCause("BreastFeedingTimerService", "Unable to restore session", e);
            ((SharedPreferences) this.sessionStore.target).edit().clear().commit();
        }
        if (result) {
            CrashLog.logError("BreastFeedingTimerService", "Session restored");
        } else {
            BreastfeedingSession bfi = getSession();
            final long userId = this.userId;
            final long childId = this.childId;
            CrashLog.logError("BreastFeedingTimerService",
                "Unable to toggleSide. "
                + "User=" + (userId != -1L ? "exist" : "none")
                + ", Child=" + (childId != -1L ? "exist" : "none")
                + ", Activity=" + (bfi != null ? "exist" : "none"));
            // The error code is -5 when a user id is known and -4 when none is.
            this.events.notifyObservers(
                errorEvent,
                new CodeLabel(userId != -1L ? -5 : -4,
                    "Unable to toggle timer"));
            // Any running side of a session still in memory is paused and saved before the
            // foreground notification goes away.
            this.updateElapsed();
            this.stopForegroundMode();
            long localUserId;
            long localChildId;
            // The ids of the in-memory session, or -1 and -1 without one, go into the
            // notification's intent.
            if (bfi != null) {
                localUserId = bfi.userLocalId;
                localChildId = bfi.childLocalId;
            } else {
                localUserId = -1L;
                localChildId = -1L;
            }

            // Tapping the notification opens WrapperActivity with the finish action; it binds to
            // the service and hands over to TimerFinishConnection.
            final Intent intent = new Intent(
                    "com.zennezo.BREASTFEEDING_NOTIFICATION_FINISH",
                    null,
                    this,
                    WrapperActivity.class);
            final Bundle args = new Bundle(2);
            TrackerIntentBuilder.putTimeRange(args, localUserId, localChildId);
            intent.putExtras(args);
            final NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "ch_0");
            builder.setCategory("event");
            builder.setDefaults(-1);
            builder.setSmallIcon(R.drawable.ic_fiber_manual_record_24dp);
            builder.setColor(ContextCompat.getColor(this, R.color.accent));
            builder.setContentTitle(getString(R.string.notification_breast_feeding_timer_session_unsaved_message));
            builder.setContentText(getString(R.string.notification_breast_feeding_timer_session_recover_message));
            builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
            // FLAG_UPDATE_CURRENT makes a later notification with the same request code replace
            // the extras of the earlier pending intent instead of keeping the old ones.
            builder.setContentIntent(PendingIntent.getActivity(
                    this,
                    3585,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntentFlags.flagImmutable));
            builder.setAutoCancel(true);

            NotificationHelper.notifyTagged(this, null,
                    "com.zennezo.BREASTFEEDING_NOTIFICATION", 0, builder.build());
        }
        return result;
    }

    /**
     * Pauses both sides, folds their running time into the totals and recomputes endDate. It saves
     * and notifies only when at least one side was running.
     */
    public final void updateElapsed() {
        synchronized (lock) {
            final BreastfeedingSession bfi = getSession();
            if (bfi != null) {
                final long elapsedRealtime = SystemClock.elapsedRealtime();
                boolean changed = accumulateElapsed(elapsedRealtime, bfi.leftTimer);
                // |= rather than || so the right side is still accumulated when the left one
                // already changed.
                changed |= accumulateElapsed(elapsedRealtime, bfi.rightTimer);
                updateDuration(bfi);
                if (changed) {
                    saveSession(bfi);
                    this.events.notifyObservers(sessionUpdatedEvent, bfi);
                }
            }
        }
    }

    /**
     * Ends the session. Under lock it pauses and saves the timers, leaves foreground mode, forgets
     * the ids and the session, wipes the stored copy and asks the service to stop. It then tears
     * down the tracker thread and, only if notify is true, sends sessionEndedEvent.
     */
    public final void stopSession(boolean notify) {
        synchronized (lock) {
            this.updateElapsed();
            this.stopForegroundMode();
            this.setTimerRunning(-1L, -1L, false);
            this.childId = -1L;
            this.userId = -1L;
            this.sessionPending = false;
            this.session = null;
            ((SharedPreferences) this.sessionStore.target).edit().clear().commit();
            this.stopSelf();
        }
        AccountHelper.getInstance(this).unregisterListener(this.timerReceiver);
        final ChildTrackerThread trackerThread = this.timerThread;
        if (trackerThread != null) {
            // The range is reset under the thread's own lock rather than the service's.
            synchronized (trackerThread.lock) {
                trackerThread.endTime = -1L;
                trackerThread.startTime = -1L;
            }
            trackerThread.service.getContentResolver().unregisterContentObserver(trackerThread.observer);

            // Queued reply messages with what 0 are dropped, and quitSafely lets messages already
            // due run before the thread's loop ends.
            final Handler replyHandler = trackerThread.replyHandler;
            replyHandler.removeMessages(0);
            Looper looper = replyHandler.getLooper();
            if (looper != null) {
                looper.quitSafely();
            }

            // Messages with what 1 still waiting on the main looper are removed, so none reaches
            // the service after the thread is gone.
            final Handler workHandler = trackerThread.workHandler;
            workHandler.removeMessages(1);

            this.timerThread = null;
        }
        if (notify) {
            this.events.notifyObservers(sessionEndedEvent, null);
        }
    }

    /**
     * Writes every session field under its own bft_ key, with both timers stored through
     * ViewCallbacks.putTimer; apply() then writes to disk in the background.
     */
    public final void saveSession(BreastfeedingSession bfi) {
        final SharedPreferences.Editor editor =
                ((SharedPreferences) sessionStore.target)
                        .edit()
                        .putString("bft_a_guid", bfi.guid)
                        .putString("bft_a_note", bfi.note)
                        .putLong("bft_target_uid", bfi.userLocalId)
                        .putLong("bft_target_cid", bfi.childLocalId)
                        .putLong("bft_a_cdate", bfi.createdDate)
                        .putLong("bft_a_edate", bfi.endDate)
                        .putInt("bft_a_side_switch_cnt", bfi.sideSwitchesCount);
        ViewCallbacks.putTimer(editor, true, bfi.leftTimer);
        ViewCallbacks.putTimer(editor, false, bfi.rightTimer);
        editor.apply();
    }

    /**
     * Pauses a running timer and adds the time since its last start; for example lastStartRealtime
     * 5,000 and now 65,000 add 60,000 to the total. Returns false and changes nothing when the
     * timer was not running.
     */
    public static boolean accumulateElapsed(long elapsedRealtime, TimerInfo timer) {
        if (timer.isRunning) {
            timer.isRunning = false;
            timer.totalElapsedMilliseconds += elapsedRealtime - timer.lastStartRealtime;
            return true;
        }
        return false;
    }

    /**
     * endDate is createdDate plus both totals, so paused time does not count: createdDate
     * 1,000,000 with totals of 300,000 and 120,000 gives 1,420,000.
     */
    public static void updateDuration(BreastfeedingSession bfi) {
        final TimerInfo leftTimer = bfi.leftTimer;
        final TimerInfo rightTimer = bfi.rightTimer;
        bfi.endDate = bfi.createdDate + leftTimer.totalElapsedMilliseconds
                + rightTimer.totalElapsedMilliseconds;
    }

    /**
     * Only the caller that flips foregroundStarting from false to true goes on. The service starts
     * itself, so it stays alive after bound clients leave, then posts the notification built with
     * the binder as its foreground notification; if that throws, the notifier is released.
     */
    public final void startForegroundMode() {
        final AtomicBoolean startLock = this.foregroundStarting;
        if (startLock.compareAndSet(false, true)) {
            final Intent intent = new Intent(this, this.getClass());
            startService(intent);
            try {
                final BreastFeedingNotification fn = new BreastFeedingNotification();
                final Notification n = fn.createNotification(this, this.binder);
                this.foregroundNotifier = fn;
                startForeground(3584, n);
            } catch (RuntimeException e) {
                CrashLog.logErrorWithCause("BreastFeedingTimerService", "Unable to start foreground service", e);
                final BreastFeedingNotification fn = this.foregroundNotifier;
                if (fn != null) {
                    this.foregroundNotifier = null;
                    fn.release();
                }
            }
        }
    }

    /**
     * The finally block resets foregroundStarting even when stopForeground throws, so the next
     * startForegroundMode can post the notification again.
     */
    public final void stopForegroundMode() {
        final AtomicBoolean startLock = this.foregroundStarting;
        try {
            final BreastFeedingNotification fn = this.foregroundNotifier;
            if (fn != null) {
                this.foregroundNotifier = null;
                fn.release();
            }
            if (FeatureFlags.removeNotificationOnStop) {
                stopForeground(Service.STOP_FOREGROUND_REMOVE);
            } else {
                stopForeground(true);
            }
        } finally {
            startLock.set(false);
        }
    }

    /**
     * Starts or pauses one side: 0 is left, any other value right. Wall-clock time stamps a new
     * session's createdDate, while elapsed realtime drives the timers. Nothing happens unless the
     * ids are known or the stored session can be restored.
     */
    public final void toggleSide(int side) {
        final long curTS = System.currentTimeMillis();
        final long elapsedRealtime = SystemClock.elapsedRealtime();
        synchronized (lock) {
            if (hasSession() || restoreSession()) {
                BreastfeedingSession bfi = getSession();
                final long userId = this.userId;
                final long childId = this.childId;
                TimerInfo dstInfo;
                // The chosen side is running, so it is paused, endDate is recomputed and the
                // session is saved and announced.
                if (bfi != null && (side == 0 ? bfi.leftTimer : bfi.rightTimer).isRunning) {
                    dstInfo = side == 0 ? bfi.leftTimer : bfi.rightTimer;
                    if (accumulateElapsed(elapsedRealtime, dstInfo)) {
                        updateDuration(bfi);
                        this.saveSession(bfi);
                        this.events.notifyObservers(sessionUpdatedEvent, bfi);
                    }
                } else {
                    // The chosen side is stopped. Starting it pauses the opposite side, so a start
                    // never leaves both sides running, and the service enters foreground mode.
                    this.sessionPending = false;
                    this.startForegroundMode();
                    TimerInfo srcInfo = null;
                    if (bfi != null) {
                        // dstInfo is the opposite side here; it is kept as srcInfo even when it
                        // was not running, for the switch count below.
                        dstInfo = side == 0 ? bfi.rightTimer : bfi.leftTimer;
                        accumulateElapsed(elapsedRealtime, dstInfo);
                        updateDuration(bfi);
                        srcInfo = dstInfo;
                    } else {
                        // With ids but no session yet, the tracker thread is started for this user
                        // and child before the session is made.
                        this.setTimerRunning(userId, childId, true);
                    }
                    // A new session starts with both dates at Long.MIN_VALUE, a fresh guid, no
                    // note and no switches; createdDate then gets the wall-clock time.
                    if (this.session == null) {
                        BreastfeedingSession sessionInfo =
                            new BreastfeedingSession(
                                userId,
                                childId,
                                Long.MIN_VALUE,
                                Long.MIN_VALUE,
                                TextFormatter.generateGuid(), null, 0,
                                new TimerInfo(), new TimerInfo());
                        this.session = sessionInfo;
                        sessionInfo.createdDate = curTS;
                    }
                    bfi = this.session;
                    dstInfo = side == 0 ? bfi.leftTimer : bfi.rightTimer;
                    // A switch counts when the opposite side was started more recently than this
                    // one. Left at 10,000 then right at 20,000 counts one, because 10,000 beats
                    // right's Long.MIN_VALUE. Left again at 30,000 counts two, because 20,000
                    // beats 10,000. Pausing and resuming left at 40,000 counts nothing, because
                    // 20,000 is below 30,000.
                    if (srcInfo != null && srcInfo.lastStartRealtime > dstInfo.lastStartRealtime) {
                        bfi.sideSwitchesCount++;
                    }
                    if (!dstInfo.isRunning) {
                        dstInfo.isRunning = true;
                        // Only the first start sets firstStartRealtime, while it still holds
                        // Long.MIN_VALUE; later starts only move lastStartRealtime.
                        if (dstInfo.firstStartRealtime == Long.MIN_VALUE) {
                            dstInfo.firstStartRealtime = elapsedRealtime;
                        }
                        dstInfo.lastStartRealtime = elapsedRealtime;
                        this.saveSession(bfi);
                        this.events.notifyObservers(sessionUpdatedEvent, bfi);
                    }
                }
            }
        }
    }

    /**
     * Handles only the finish action from the recovery notification: it binds to the service and
     * lets TimerFinishConnection continue. Any other action closes it at once.
     */
    public static class WrapperActivity extends BaseMenuActivity {

        public final TimerFinishConnection connection = new TimerFinishConnection(this);

        @Override
        public final void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            final Intent intent = getIntent();
            final String action = intent.getAction();
            if ("com.zennezo.BREASTFEEDING_NOTIFICATION_FINISH".equals(action)) {
                final Intent bindIntent = new Intent(this, BreastFeedingTimerService.class);
                final TimerFinishConnection connection = this.connection;
                // If binding fails, the connection's onTrackerUnavailable is called directly
                // instead of waiting for a callback.
                if (!bindService(bindIntent, connection, Context.BIND_AUTO_CREATE)) {
                    connection.onTrackerUnavailable();
                }
            } else {
                finish();
            }
        }

        @Override
        public final void onDestroy() {
            super.onDestroy();
            unbindService(this.connection);
        }
    }

    // The message protocol of BreastFeedingTrackerManager: it binds this service, sends commands
    // through a ServiceProxy and gets the timer's state back as messages to its Messenger (what is
    // the command answered, or 0 for a change of state; the data holds EXTRA_ACTIVITY, EXTRA_ERROR
    // or, when the session ends, EXTRA_EVENTS).

    public static final String EXTRA_ACTIVITY = BreastFeedingTimerService.class.getName() + ".ACTIVITY";
    /**
     * Keys start with the service's class name so they cannot clash with other extras in the same
     * Bundle.
     */
    public static final String EXTRA_ERROR = BreastFeedingTimerService.class.getName() + ".ERROR";
    public static final String EXTRA_EVENTS = BreastFeedingTimerService.class.getName() + ".EVENTS";

    /** Whether an instance of the service is created and not yet destroyed. */
    public static volatile boolean running;

    public static boolean isRunning() {
        return running;
    }

    /** The name of a command code, for logs. */
    public static String getCommandName(int what) {
        // The codes are the what values ServiceProxy sends and accepts, such as 0 for state
        // replies, 7 for finish and 8 for the register reply; any other number is returned as its
        // digits.
        switch (what) {
            case 0: return "STATE";
            case 1: return "STOP_LEFT";
            case 2: return "STOP_RIGHT";
            case 3: return "START_LEFT";
            case 4: return "START_RIGHT";
            case 5: return "TOGGLE_LEFT";
            case 6: return "TOGGLE_RIGHT";
            case 7: return "FINISH";
            case 8: return "REGISTER";
            case 9: return "UNREGISTER";
            case 10: return "SET_NOTE";
            default: return String.valueOf(what);
        }
    }

    /**
     * The session as the tracker manager's activity (the same guid, ids, dates, switches, timers
     * and note).
     */
    public static com.zennezo.feeding.BreastfeedingTimerActivity toTimerActivity(BreastfeedingSession session) {
        // Copies the session by writing its fields into a Parcel and reading them back through
        // BreastfeedingTimerActivity.CREATOR, so the write order has to match the order CREATOR
        // reads in. setDataPosition(0) rewinds before reading, and recycle in finally returns the
        // parcel even if reading throws.
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeString(session.guid);
            parcel.writeLong(session.userLocalId);
            parcel.writeLong(session.childLocalId);
            parcel.writeLong(session.createdDate);
            parcel.writeLong(session.endDate);
            parcel.writeInt(session.sideSwitchesCount);
            parcel.writeParcelable(toTimerInfo(session.leftTimer), 0);
            parcel.writeParcelable(toTimerInfo(session.rightTimer), 0);
            parcel.writeString(session.note);
            parcel.setDataPosition(0);
            return com.zennezo.feeding.BreastfeedingTimerActivity.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    /**
     * Copies the four timer fields into the feeding package's TimerInfo so it can be written with
     * writeParcelable.
     */
    private static com.zennezo.feeding.TimerInfo toTimerInfo(TimerInfo timer) {
        return new com.zennezo.feeding.TimerInfo()
                .setFirstStartRealtime(timer.firstStartRealtime)
                .setLastStartRealtime(timer.lastStartRealtime)
                .setTotalElapsedMilliseconds(timer.totalElapsedMilliseconds)
                .setRunning(timer.isRunning);
    }

    /**
     * The tracker manager's side of a binding: its commands run on the service (through the
     * binder it got), and each registered Messenger is told of the session's changes, errors and
     * end.
     */
    public static final class ServiceProxy {
        public final BreastFeedingTimerService service;
        /**
         * One forwarder per messenger, kept so unregister can remove the same observer from
         * events.
         */
        public final HashMap<Messenger, TrackerCallbacks> forwarders = new HashMap<>();

        public ServiceProxy(IBinder binder) {
            // The cast works only for the TimerBinder that onBind hands out; any other binder
            // throws ClassCastException.
            this.service = ((TimerBinder) binder).service;
        }

        /**
         * The first reply is what 8 with the current state. After that, updates and errors arrive
         * as what 0, and the end of the session arrives as what 7 carrying one end event.
         */
        public void register(final Messenger messenger) throws RemoteException {
            TrackerCallbacks forwarder = new TrackerCallbacks() {
                @Override
                public void onTimerStopped() {
                    Bundle data = new Bundle(1);
                    data.putParcelableArray(EXTRA_EVENTS,
                            new Event[]{Event.newBreastfeedingActivityEnd()});
                    // Callbacks cannot throw RemoteException, so they use sendQuietly and only log
                    // a messenger that can no longer be reached.
                    sendQuietly(messenger, 7, data);
                }

                @Override
                public void onTimerUpdated(BreastfeedingSession session) {
                    sendQuietly(messenger, 0, stateOf(session));
                }

                @Override
                public void onEventRecorded(CodeLabel label) {
                    Bundle data = new Bundle(1);
                    data.putParcelable(EXTRA_ERROR, new Error(label.code, label.label));
                    sendQuietly(messenger, 0, data);
                }
            };
            forwarders.put(messenger, forwarder);
            service.events.register(forwarder);
            // send, unlike sendQuietly, lets a RemoteException reach the caller of register.
            send(messenger, 8, stateOf(service.getSession()));
        }

        public void unregister(Messenger messenger) throws RemoteException {
            // An unknown messenger yields null, and nothing is unregistered.
            TrackerCallbacks forwarder = forwarders.remove(messenger);
            if (forwarder != null) {
                service.events.unregister(forwarder);
            }
        }

        public void requestState(Messenger messenger) throws RemoteException {
            // Answers with what 0; the Bundle has no EXTRA_ACTIVITY when there is no session.
            send(messenger, 0, stateOf(service.getSession()));
        }

        /**
         * Stores the note on the running session (as the timer screen saves it); without a session
         * the error -3 is reported.
         */
        public void setNote(long userLocalId, long childLocalId, String note) throws RemoteException {
            // The lock keeps the note change from interleaving with a toggle, and saving plus a
            // normal update event spreads the note like any other change.
            synchronized (service.lock) {
                BreastfeedingSession session = service.getSession();
                if (session != null) {
                    session.note = note;
                    service.saveSession(session);
                    service.events.notifyObservers(sessionUpdatedEvent, session);
                } else {
                    service.events.notifyObservers(errorEvent, new CodeLabel(-3, "Activity is not started"));
                }
            }
        }

        /**
         * Timer commands for the target child: 1 and 2 stop the left and right side, 3 and 4 start
         * them, 5 and 6 toggle them, 7 ends the session.
         */
        public void sendCommand(long userLocalId, long childLocalId, int command) throws RemoteException {
            // Finish is handled before taking lock; stopSession takes it itself.
            if (command == 7) {
                service.stopSession(true);
                return;
            }
            synchronized (service.lock) {
                // With no target yet, the given ids are adopted so toggleSide's hasSession() check
                // passes. A -1 in either id leaves the service without a target, and toggleSide
                // then depends on restoreSession.
                if (!service.hasSession() && userLocalId != -1L && childLocalId != -1L) {
                    service.userId = userLocalId;
                    service.childId = childLocalId;
                }
                BreastfeedingSession session = service.getSession();
                switch (command) {
                    case 1:
                    case 2:
                    case 3:
                    case 4: {
                        // Commands 1 to 4 act only when the side's state differs from the one
                        // wanted. Command 2 with the right side running gives side 1, start false
                        // and isRunning true, so toggleSide(1) pauses it. Command 4 on a running
                        // right side does nothing.
                        int side = command == 1 || command == 3 ? 0 : 1;
                        boolean start = command >= 3;
                        boolean isRunning = session != null
                                && (side == 0 ? session.leftTimer : session.rightTimer).isRunning;
                        if (isRunning != start) {
                            service.toggleSide(side);
                        }
                        break;
                    }
                    case 5:
                        service.toggleSide(0);
                        break;
                    case 6:
                        service.toggleSide(1);
                        break;
                    default:
                        // Any code other than 1 to 7 ends here, including 0 and 8 to 10.
                        throw new RemoteException("Unknown command " + command);
                }
            }
        }

        /**
         * The Bundle stays empty without a session, and receivers find no EXTRA_ACTIVITY.
         */
        private static Bundle stateOf(BreastfeedingSession session) {
            Bundle data = new Bundle(1);
            if (session != null) {
                data.putParcelable(EXTRA_ACTIVITY, toTimerActivity(session));
            }
            return data;
        }

        private static void send(Messenger messenger, int what, Bundle data) throws RemoteException {
            // The message has no target handler; it only carries what and data to the Messenger.
            Message message = Message.obtain(null, what);
            message.setData(data);
            messenger.send(message);
        }

        private static void sendQuietly(Messenger messenger, int what, Bundle data) {
            try {
                send(messenger, what, data);
            } catch (RemoteException e) {
                CrashLog.logErrorWithCause("BreastFeedingTimerService", "Unable to reach the tracker manager", e);
            }
        }
    }
}
