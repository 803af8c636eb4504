/*
 * Base class for commands that run a request and deliver its result as a Bundle. execute stores
 * the context, the reply action and a LocalBroadcastManager, then calls the subclass's run(). If a
 * reply action was given, it broadcasts the resulting Bundle as Intent extras. The call methods
 * run a command on the current thread, while submit hands it to a submitter chosen once per
 * process by platform level. Failures are logged through logException and then rethrown to the
 * caller.
 */
package com.zennezo.net.commands;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zennezo.commons.net.TokenException;
import com.zennezo.commons.utils.CompatibilityUtils;
import com.zennezo.net.CommandSubmitter;
import com.zennezo.net.ExecutorServiceCommand;
import com.zennezo.net.ExecutorServiceSubmitter;
import com.zennezo.net.JobSchedulerSubmitter;
import com.zennezo.utils.log.Log;

import java.io.IOException;

/**
 * Base class for service commands
 */
public abstract class ServiceCommand implements ExecutorServiceCommand<Bundle> {
    public static final String CLASS_NAME = ServiceCommand.class.getName();

    /**
     * This submitter is shared by every command and chosen in the static block when the class
     * loads.
     */
    public static CommandSubmitter submitter;
    public LocalBroadcastManager broadcastManager;
    public Context context;
    @Nullable
    public String resultAction;

    static {
        // From Oreo on, commands go through JobSchedulerSubmitter; on older platforms they go
        // through ExecutorServiceSubmitter.
        if (CompatibilityUtils.HAS_OREO) {
            submitter = new JobSchedulerSubmitter();
        } else {
            submitter = new ExecutorServiceSubmitter();
        }
    }

    /**
     * Runs the service command in the current thread.
     *
     * @param context Service context
     * @return Bundle
     */
    @NonNull
    public final Bundle call(@NonNull Context context) {
        // Passing a null reply action means the result is returned but never broadcast.
        return this.execute(context, null);
    }

    /**
     * Trace exception
     *
     * @param msg Message
     * @param t   Throwable
     */
    public void logException(@Nullable String msg, @Nullable Throwable t) {
        // A null throwable logs nothing. IOException and TokenException go to the ordinary error
        // log, while every other throwable is reported through the crash logger, with the message
        // dropped when it is empty.
        if (t != null) {
            if (t instanceof IOException || t instanceof TokenException) {
                Log.e(Log.buildLogTag(getClass()), msg, t);
            } else {
                if (TextUtils.isEmpty(msg)) {
                    Log.crashlytics(Log.buildLogTag(getClass()), t);
                } else {
                    Log.crashlytics(Log.buildLogTag(getClass()), msg, t);
                }
            }
        }
    }

    /**
     * Notify broadcast subscribers of this execution result
     *
     * @param action Broadcast action
     * @param result Execution result
     */
    public void notifyResult(@NonNull String action, @NonNull Bundle result) {
        Intent intent = new Intent(action);
        intent.putExtras(result);
        // broadcastManager is set only by execute, so this must not be called before a command has
        // started executing.
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Tag under which this command logs: its class name.
     */
    public String getLogTag() {
        return Log.buildLogTag(getClass());
    }

    /**
     * Returns this command context
     */
    public Context getContext() {
        return context;
    }

    @NonNull
    public final Bundle call(@NonNull Context context, @Nullable String replyAction) {
        return this.execute(context, replyAction);
    }


    @Override
    public Bundle execute(@NonNull Context c, @Nullable String replyAction) {
        // These fields are assigned before run() so that run(), getContext() and notifyResult can
        // use them. A command that is executed again overwrites them.
        this.context = c;
        this.resultAction = replyAction;
        broadcastManager = LocalBroadcastManager.getInstance(c);
        try {
            Bundle result = run();
            if (resultAction != null) {
                notifyResult(resultAction, result);
            }
            return result;
        } catch (Throwable ex) {
            // The empty message makes crash reports take the path without a message; the throwable
            // is then rethrown unchanged.
            logException("", ex);
            throw ex;
        }
    }

    /**
     * Hands this command to the platform-specific command submitter.
     *
     * @param context Application context object
     */
    public final void submit(@NonNull Context context, @Nullable String replyAction) {
        // The reply action goes along with the command, so the submitter can pass it to execute
        // later.
        submitter.submit(context, this, replyAction);
    }

    @NonNull
    public abstract Bundle run();

    @Override
    public int describeContents() {
        return 0;
    }
}
