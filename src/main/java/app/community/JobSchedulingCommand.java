/*
 * Runs a command either directly or through JobScheduler, and broadcasts the result bundle locally
 * to an action the caller chooses. execute records the context, action and broadcaster on the
 * instance before it calls the subclass's buildResult, so those fields are only set once execute
 * has started. schedule writes the command itself into transient job extras, so that
 * ExecutorJobSchedulerService can run it later.
 */
package app.community;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.bridge.status.CommandExecutor;
import app.bridge.status.RequestIdGenerator;
import app.bridge.status.ResultStatus;
import app.log.CrashLog;
import com.zennezo.commons.net.TokenException;
import com.zennezo.net.ExecutorJobSchedulerService;
import com.zennezo.net.JobSchedulerSubmitter;

import java.io.IOException;

public abstract class JobSchedulingCommand implements CommandExecutor {
    public static final RequestIdGenerator jobIdCounter = new RequestIdGenerator();
    public String action;
    public LocalBroadcastManager broadcaster;
    public Context context;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public final Bundle execute(Context context, String action) {
        // These are set before buildResult, so subclass code can read the context, action and
        // broadcaster.
        this.context = context;
        this.action = action;
        this.broadcaster = LocalBroadcastManager.getInstance(context);
        try {
            Bundle result = buildResult();
            String resultAction = this.action;
            // A null action means the caller wants only the returned bundle, with no broadcast.
            if (resultAction != null) {
                Intent intent = new Intent(resultAction);
                intent.putExtras(result);
                this.broadcaster.sendBroadcast(intent);
            }
            return result;
        } catch (Throwable th) {
            // Every failure is logged with an empty message and then rethrown unchanged.
            logFailure("", th);
            throw th;
        }
    }

    public final void logFailure(String message, Throwable th) {
        // IOException and TokenException go only to the Android log. Other throwables are reported
        // through CrashLog, together with the message when it is non-empty.
        if (!(th instanceof IOException) && !(th instanceof TokenException)) {
            if (TextUtils.isEmpty(message)) {
                CrashLog.logException(CrashLog.getClassName(getClass()), th);
            } else {
                CrashLog.logErrorWithCause(CrashLog.getClassName(getClass()), message, th);
            }
        } else {
            Log.e(CrashLog.getClassName(getClass()), message, th);
        }
    }

    public final void schedule(Context context, String action) {
        Bundle extras = new Bundle(3);
        extras.putString(ExecutorJobSchedulerService.ACTION_EXTRA, action);
        String commandKey = ExecutorJobSchedulerService.COMMAND_EXTRA;
        Bundle commandBundle = new Bundle(1);
        // The command travels as a Parcelable under the key data. Its class name and a version
        // string go under keys derived from the command extra key.
        commandBundle.putParcelable("data", this);
        extras.putBundle(commandKey, commandBundle);
        extras.putString(com.lansano.otpublishers.headless.Internal.Helper.b_2.o(new StringBuilder(), commandKey, ".class"),
                getClass().getName());
        extras.putString(commandKey + ".ver", "7.85(336)");
        // Each job takes a fresh id from the counter that JobSchedulerSubmitter numbers the same
        // service's jobs with. The job is not persisted and has a zero override deadline, and its
        // extras are transient, so nothing survives a reboot.
        JobInfo jobInfo = new JobInfo.Builder(JobSchedulerSubmitter.nextJobId.getAndIncrement(), new ComponentName(context, ExecutorJobSchedulerService.class)).setPersisted(false).setTransientExtras(extras).setOverrideDeadline(0L).build();
        JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
        try {
            // If JobScheduler rejects the job with IllegalStateException, the failure is logged.
            // When an action was given, the exception is also sent to that action's local
            // receivers under the exception key.
            jobScheduler.schedule(jobInfo);
        } catch (IllegalStateException e) {
            CrashLog.logErrorWithCause("JobSchedulerSubmitter", "Cannot schedule command, action=" + action, e);
            if (!TextUtils.isEmpty(action)) {
                Intent intent = new Intent(action);
                intent.setPackage(context.getPackageName());
                intent.putExtra(ResultStatus.EXCEPTION_KEY, e);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        }
    }

    /**
     * Subclasses do the work here and return the bundle that execute returns and broadcasts.
     */
    public abstract Bundle buildResult();
}
