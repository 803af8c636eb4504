/*
 * Files a report and returns success only. Like the other broadcast tasks, each instance listens
 * on a unique action made from ACTION_POST plus a counter value. onLoadStarted maps type through
 * IntValueHelper.ordinal: ordinal 0 schedules an AbuseReportCommand, and ordinal 1 schedules a
 * ViolationReportRequest. Any other ordinal schedules nothing. buildResult ignores the bundle and
 * returns Boolean.TRUE.
 */
package app.loaders;

import app.community.AbuseReportCommand;
import app.community.ViolationReportRequest;

import android.accounts.Account;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;

import java.util.concurrent.atomic.AtomicInteger;

import com.zennezo.utils.BroadcastLoader;
import com.zennezo.utils.Outcome;

import helpers.IntValueHelper;

public final class PostActionTask extends BroadcastLoader {

    /**
     * Shared atomic counter that gives every instance a distinct broadcast action.
     */
    public static final AtomicInteger requestCounter = new AtomicInteger(0);
    public static final String ACTION_POST = PostActionTask.class.getName() + ".ACTION_POST";

    public final Account account;
    public final int childId;
    public final String name;
    public final String description;
    public final String detail;
    public final int type;
    public final long timestamp;

    public PostActionTask(
            Context context,
            Account account, int childId, String name, String description,
            String detail, int type, long timestamp) {
        super(context, new IntentFilter(ACTION_POST + requestCounter.getAndIncrement()));
        this.account = account;
        this.childId = childId;
        this.name = name;
        this.description = description;
        this.detail = detail;
        this.type = type;
        this.timestamp = timestamp;
        this.pendingDelivery = true;
    }

    @Override
    public final void onLoadStarted(Context context) {
        // childId is sent only with ordinal 0, and timestamp only with ordinal 1.
        switch (IntValueHelper.ordinal(this.type)) {
            case 0: {
                new AbuseReportCommand(account, childId, name,
                        description, null)
                        .schedule(context, getFilter().getAction(0));
                break;
            }
            case 1: {
                new ViolationReportRequest(timestamp,
                        account, name, description)
                        .schedule(context, getFilter().getAction(0));
                break;
            }
        }
    }

    @Override
    public final Outcome buildResult(Bundle data) {
        // The bundle's contents are not read, so any delivered result counts as success.
        return new Outcome(Boolean.TRUE);
    }
}
