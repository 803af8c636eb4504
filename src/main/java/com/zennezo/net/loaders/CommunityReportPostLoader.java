/*
 * Sends a report about a community post, either as a violation report or as an escalation for
 * review depending on reportType, and reports success as Boolean.TRUE. Each instance gets its own
 * intent action from a shared prefix and a counter, and that action is passed to whichever command
 * is submitted. The reason is stored and exposed through getReason but is passed to neither
 * command.
 */
package com.zennezo.net.loaders;

import android.accounts.Account;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;

import com.zennezo.content.model.community.GroupType;
import com.zennezo.net.commands.CommunityEscalatePostToReviewCommand;
import com.zennezo.net.commands.CommunityReportViolationCommand;
import com.zennezo.ui.CommunityReportViolationActivity;
import com.zennezo.utils.AbstractLoader;
import com.zennezo.utils.LoaderResponse;

import java.util.concurrent.atomic.AtomicInteger;

public class CommunityReportPostLoader extends AbstractLoader<Boolean> {

    /**
     * A process-wide counter that gives each instance a different action suffix, starting from 0.
     */
    public static final AtomicInteger requestCounter = new AtomicInteger(0);

    public static final String actionPrefix = CommunityReportPostLoader.class.getName()
            + ".ACTION_POST";

    public final Account account;

    public final GroupType groupType;

    public final String postId;
    public final String groupId;
    public final String reason;

    public final CommunityReportViolationActivity.ReportPostType reportType;
    /**
     * Used only by the escalation command.
     */
    public final long postNumber;

    public CommunityReportPostLoader(Context context,
                                     Account account,
                                     GroupType groupType,
                                     String postId,
                                     String groupId,
                                     String reason,
                                     CommunityReportViolationActivity.ReportPostType reportType,
                                     long postNumber) {
        super(context, new IntentFilter(actionPrefix + requestCounter.getAndIncrement()));
        this.account = account;
        this.groupType = groupType;

        this.postId = postId;
        this.groupId = groupId;
        this.reason = reason;
        this.reportType = reportType;
        this.postNumber = postNumber;

        // We want to see error details.
        setPrettyErrorsEnabled(true);
    }

    @Override
    public void onSubmitCommand(Context context) {
        // Switching on a null reportType throws NullPointerException, and any value other than the
        // two cases below submits nothing.
        switch (reportType) {
            case VIOLATION:
                // A violation report carries the group type, post id and group id.
                CommunityReportViolationCommand violationCommand =
                        new CommunityReportViolationCommand(account,
                                groupType,
                                postId,
                                groupId);

                violationCommand.submit(context, getFilter().getAction(0));
                break;
            case ESCALATE:
                // An escalation carries the post number in place of the group type.
                final CommunityEscalatePostToReviewCommand escalatePostToReviewCommand =
                        new CommunityEscalatePostToReviewCommand(account, postId, postNumber, groupId);

                escalatePostToReviewCommand.submit(context, getFilter().getAction(0));
                break;
        }
    }

    public String getReason() {
        return reason;
    }

    @Override
    public LoaderResponse<Boolean> onSuccess(String action, Bundle replyBundle) {
        // The contents of the reply are ignored; reaching onSuccess is the whole answer.
        return new LoaderResponse<>(Boolean.TRUE);
    }
}
