/*
 * Runs a community delete-message command in the background and turns its result Bundle into a
 * LoaderResponse carrying the message id. If the command fails with custom error code 4033, the
 * same background call sends a report-violation command for that message instead, and a successful
 * report counts as a successful result. Every other failure, and a failed report, goes to the base
 * class error handling.
 */
package com.zennezo.content.loaders;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.zennezo.content.model.community.GroupType;
import com.zennezo.net.Status;
import com.zennezo.net.commands.CommunityDeleteMessageCommand;
import com.zennezo.net.commands.CommunityReportViolationCommand;
import com.zennezo.net.commands.ServiceCommand;
import com.zennezo.utils.AbstractExecutorAsyncLoader;
import com.zennezo.utils.LoaderResponse;
import com.qualalia.view.R;

public class DeleteMessageLoader extends AbstractExecutorAsyncLoader<String> {
    public final Account account;
    public final String messageId;
    public final GroupType groupType;

    public DeleteMessageLoader(@NonNull Context context, @NonNull Account account, @NonNull GroupType groupType, @NonNull String messageId) {
        super(context);
        this.account = account;
        this.groupType = groupType;
        this.messageId = messageId;
        setPrettyErrorsEnabled(true);
    }

    @Override
    @NonNull
    public LoaderResponse<String> onSuccess(@NonNull Bundle data) {
        // The id is read back from the command's result Bundle rather than taken from the
        // messageId field.
        return new LoaderResponse<>(CommunityDeleteMessageCommand.getMessageId(data));
    }

    @Override
    @NonNull
    public LoaderResponse<String> onFailure(@NonNull Bundle data) {
        LoaderResponse<String> res;
        // Deletion not allowed: report the message as a poster request instead.
        if (Status.getCustomErrorCode(data) == 4033) {
            Context context = getContext();
            String adminEmail = context.getString(R.string.report_violation_message_fmt,
                    "Poster Request", "Android user request");
            // call(context) runs the report command and returns its result Bundle, so this
            // background thread waits for the report to finish; the report text comes from a
            // formatted string resource.
            Bundle reportMessageData = new CommunityReportViolationCommand(account, groupType, messageId,
                    adminEmail, "User").call(context);
            if (Status.getStatus(reportMessageData) == Status.SUCCESS) {
                // A successful report returns the original messageId, so the caller gets the same
                // result as after a deletion.
                return new LoaderResponse<>(messageId);
            } else {
                // The report's Bundle is passed on instead of the original delete failure, so any
                // error shown comes from the report.
                res = super.onFailure(reportMessageData);
            }
        } else {
            res = super.onFailure(data);
        }

        return res;
    }

    @Override
    @NonNull
    public ServiceCommand onSubmitCommand(@NonNull Context context) {
        return new CommunityDeleteMessageCommand(account, groupType, messageId);
    }
}
