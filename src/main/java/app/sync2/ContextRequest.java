/*
 * Pairs a JobSchedulingCommand with an action string. execute3 runs the command for that action
 * and passes the returned Bundle through processResult, which subclasses override to adjust the
 * result.
 */
package app.sync2;

import app.community.JobSchedulingCommand;

import android.content.Context;
import android.os.Bundle;

public class ContextRequest {

    public final JobSchedulingCommand executor;
    public final String action;
    /**
     * Mutable and not set by the constructor, so it stays null until assigned.
     */
    public String tag;

    public ContextRequest(JobSchedulingCommand executor, String action) {
        this.executor = executor;
        this.action = action;
    }

    public Bundle execute3(Context context) {
        Bundle extras = executor.execute(context, action);
        return processResult(extras);
    }

    public String getTag() {
        return tag;
    }

    /**
     * The default hook returns the Bundle unchanged.
     */
    public Bundle processResult(Bundle result) {
        return result;
    }
}
