/*
 * Runs parcelled commands off the main thread inside an Android started service. A caller starts
 * the service with an intent that carries a wrapped command and an optional action string. Each
 * start is queued on a shared static thread pool, where handleIntent unwraps the command and calls
 * its execute method with the action. If unwrapping or execution throws, the exception is logged
 * and broadcast locally to the caller's action, or to ACTION_EXCEPTION when no action was given.
 * Start ids are kept in pendingIds so that each finished task can call stopSelf.
 */
package com.zennezo.net;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zennezo.utils.log.Log;
import com.zennezo.widget.RemoteIntentUtils;

import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ExecutorService extends Service {

    public static final String CLASS_NAME = ExecutorService.class.getName();
    public static final String EXTRA_COMMAND = CLASS_NAME + ".COMMAND";
    public static final String EXTRA_ACTION = CLASS_NAME + ".ACTION";
    public static final String ACTION_EXCEPTION = CLASS_NAME + ".EXCEPTION";

    /**
     * Numbers threads from 0 in creation order across the whole process, so names read
     * "[ExecutorService #0]", "[ExecutorService #1]" and so on.
     */
    public static final ThreadFactory threadFactory = new ThreadFactory() {
        public final AtomicInteger nextThreadNumber = new AtomicInteger(0);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "[ExecutorService #" + nextThreadNumber.getAndIncrement() + "]");
        }
    };

    public static final ThreadPoolExecutor executor;

    static {
        // Ten core threads stay alive. Extra threads up to 128 are created only once the bounded
        // queue of 128 is full, and they idle out after one second. With 128 running and 128
        // queued, the pool's default policy rejects the next task, and execute throws from
        // onStartCommand.
        final int corePoolSize = 10;
        final int maximumPoolSize = 128;
        final int keepAliveSeconds = 1;
        executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveSeconds, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(maximumPoolSize), threadFactory);
    }

    /**
     * Holds the start id of every accepted intent that has not finished. The ids are removed in
     * arrival order when tasks complete, not matched to the task that finishes.
     */
    public final ConcurrentLinkedQueue<Integer> pendingIds = new ConcurrentLinkedQueue<>();

    @Override
    public void onDestroy() {
        super.onDestroy();
        ThreadPoolExecutor e = executor;
        if (e.getActiveCount() > 0) {
            String msg = String.format(Locale.US, "Destroying service while %d commands are running", e.getActiveCount());
        }
    }

    /**
     * Runs on a pool thread. The action is read before the command so that it is still known for
     * the failure broadcast if unwrapping throws.
     */
    public void handleIntent(Intent intent) {
        String action = null;
        boolean commandResolved = false;
        try {
            Bundle arguments = intent.getExtras();
            action = arguments.getString(EXTRA_ACTION);
            ExecutorServiceCommand<?> command = (ExecutorServiceCommand<?>) RemoteIntentUtils.unwrapParcelable(
                    arguments, EXTRA_COMMAND, ExecutorService.class.getClassLoader());
            // Past this point any exception comes from the command's own execute, which decides
            // the logging path below.
            commandResolved = true;
            if (command != null) {
                command.execute(this, action);
            } else {
                new StringBuilder().append("Missing command class: ").append(intent);
            }
        } catch (Exception e) {
            String msg = "Cannot schedule command, action=" + action;
            // Failures while reading the command are reported, failures of the command itself are only logged
            if (!commandResolved) {
                Log.crashlytics(CLASS_NAME, msg, e);
            } else {
                Log.e(CLASS_NAME, msg, e);
            }
            // An empty or missing action falls back to ACTION_EXCEPTION, so a failure is always
            // broadcast somewhere.
            String eventAction = TextUtils.isEmpty(action) ? ACTION_EXCEPTION : action;
            Intent statusIntent = new Intent(eventAction);
            // Limits the intent to this app's package. The broadcast also stays in-process through
            // LocalBroadcastManager.
            statusIntent.setPackage(getPackageName());
            // The exception travels as a Serializable extra under the same key that
            // JobSchedulerSubmitter uses.
            statusIntent.putExtra(Status.EXTRA_EXCEPTION_SERIALIZABLE, e);
            LocalBroadcastManager.getInstance(this).sendBroadcast(statusIntent);
        }
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        // The id must be queued before the task is submitted, because the finally block removes
        // from this queue.
        pendingIds.add(startId);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The priority is set on each run, because pool threads are reused and the call
                // affects only the current thread.
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                try {
                    handleIntent(intent);
                } finally {
                    // The finally block runs even when handleIntent throws. stopSelf(int) stops
                    // the service only if the id passed is the most recent start id, so the
                    // service outlives tasks that are still pending. With starts 1, 2 and 3
                    // queued, the first finisher removes 1, and only the removal of 3 lets the
                    // service stop.
                    stopSelf(pendingIds.remove());
                }
            }
        });
        // If the process is killed, the system does not recreate the service or redeliver the
        // intents, so queued commands are lost.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so clients can only start the service and cannot bind to it.
        return null;
    }
}
