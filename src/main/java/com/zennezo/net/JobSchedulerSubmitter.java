/*
 * Submits a command as a one-off JobScheduler job on API 26 and later. The action and the wrapped
 * command go into transient extras under ExecutorJobSchedulerService's keys, and the job targets
 * that service with a zero deadline so it runs as soon as possible. A rejected schedule is turned
 * into an IllegalStateException so that it shares one failure path with an exception thrown by
 * schedule. That path logs the failure and, only when an action was given, broadcasts the
 * exception locally to that action.
 */
package com.zennezo.net;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zennezo.utils.log.Log;
import com.zennezo.widget.RemoteIntentUtils;

import java.util.concurrent.atomic.AtomicInteger;

public class JobSchedulerSubmitter implements CommandSubmitter {

    /**
     * Job ids start at 1 and count up for the life of the process. They restart at 1 after a
     * process restart, which is acceptable only because the jobs are not persisted.
     */
    public static final AtomicInteger nextJobId = new AtomicInteger(1);

    @RequiresApi(26)
    @Override
    public void submit(@NonNull Context context,
            @NonNull ExecutorServiceCommand<?> command,
            @Nullable String action) {
        Bundle extras = new Bundle(3);
        extras.putString(ExecutorJobSchedulerService.ACTION_EXTRA, action);
        RemoteIntentUtils.wrapParcelable(extras, ExecutorJobSchedulerService.COMMAND_EXTRA, command);
        int jobId = nextJobId.getAndIncrement();
        JobInfo jobInfo = new JobInfo.Builder(jobId, new ComponentName(context, ExecutorJobSchedulerService.class))
                .setPersisted(false)
                .setTransientExtras(extras)
                .setOverrideDeadline(0) // (re)start immediately
                .build();
        // Looking the service up by class requires API 23, which the API 26 requirement covers.
        JobScheduler scheduler = context.getSystemService(JobScheduler.class);
        try {
            // If scheduling throws IllegalStateException or the job is rejected, the failure is reported.
            if (scheduler.schedule(jobInfo) != JobScheduler.RESULT_SUCCESS) {
                throw new IllegalStateException("JobScheduler rejected job " + jobId);
            }
        } catch (IllegalStateException e) {
            String msg = "Cannot schedule command, action=" + action;
            Log.crashlytics("JobSchedulerSubmitter", msg, e);
            // Unlike ExecutorService, an empty action sends no broadcast at all; there is no
            // ACTION_EXCEPTION fallback here.
            if (!TextUtils.isEmpty(action)) {
                Intent intent = new Intent(action);
                intent.setPackage(context.getPackageName());
                // The same exception key as ExecutorService lets one receiver handle failures from
                // either submitter.
                intent.putExtra(Status.EXTRA_EXCEPTION_SERIALIZABLE, e);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        }
    }
}
