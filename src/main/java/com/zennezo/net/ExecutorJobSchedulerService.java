/*
 * Runs each scheduled job on a static thread pool shared by all service instances. onStartJob only
 * hands the job to the pool. runCommand then unparcels a command and an action name from the job's
 * transient extras and runs the command with this service as context. A failure is logged and,
 * when an action name was given, announced as a local broadcast of that action carrying the
 * exception. Every path ends in jobFinished.
 */
package com.zennezo.net;

import app.bridge.status.CommandExecutor;
import app.widget.NamedThreadFactory;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zennezo.utils.log.Log;
import com.zennezo.widget.RemoteIntentUtils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs scheduled jobs on a shared thread pool.
 */
public class ExecutorJobSchedulerService extends JobService {
    public static final String COMMAND_EXTRA =
            ExecutorJobSchedulerService.class.getName() + ".COMMAND";

    public static final String ACTION_EXTRA =
            ExecutorJobSchedulerService.class.getName() + ".ACTION";

    /**
     * Ten core threads; extra threads, up to 128, start only once the 128-slot queue is full and
     * die after one idle second; beyond that, execute rejects the job by throwing.
     */
    public static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(10,
            128, 1L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(128),
            new NamedThreadFactory(1));

    @Override
    public final boolean onStartJob(JobParameters jobParameters) {
        EXECUTOR.execute(() -> runCommand(jobParameters));
        // True keeps the job active while the pool works; jobFinished in runCommand releases it.
        return true;
    }

    @Override
    public final boolean onStopJob(JobParameters jobParameters) {
        // The job is not rescheduled when stopped.
        return false;
    }

    /**
     * Runs the command handed in with the job's transient extras, then finishes the job. The same
     * work as kind 11 of app.dispatch5.DispatchRunnable, which stays out of the build.
     */
    public void runCommand(JobParameters jobParameters) {
        String action = null;
        // Stays true until the command is unparcelled, so the catch can tell a bad bundle from a
        // failing command and log them differently.
        boolean unwrapFailed = true;
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        try {
            ClassLoader classLoader = CommandExecutor.class.getClassLoader();
            Bundle extras = jobParameters.getTransientExtras();
            // Without this loader the bundle could not unparcel the command's class.
            extras.setClassLoader(classLoader);
            action = extras.getString(ACTION_EXTRA);
            CommandExecutor command = RemoteIntentUtils.unwrapParcelable(extras, COMMAND_EXTRA, classLoader);
            unwrapFailed = false;
            command.execute(this, action);
        } catch (Exception e) {
            String msg = "Cannot schedule command, action=" + action;
            if (unwrapFailed) {
                Log.crashlytics(getClass().getName(), msg, e);
            } else {
                Log.e(getClass().getName(), msg, e);
            }
            if (!TextUtils.isEmpty(action)) {
                Intent intent = new Intent(action);
                intent.setPackage(getPackageName());
                intent.putExtra(Status.EXTRA_EXCEPTION_SERIALIZABLE, e);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            }
        } finally {
            // False means no reschedule, whether the command succeeded or failed.
            jobFinished(jobParameters, false);
        }
    }
}
