/*
 * Reports a message's author for a violation through the executor-based loader. onSubmitCommand
 * builds a CommunityReportViolationCommand from the message's content type and GUID plus a
 * formatted report text. Once the command succeeds, onSuccess marks the message as reported
 * locally and then delivers the id it reads from the result bundle.
 */
package com.zennezo.content.loaders;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.zennezo.content.commands.ReportMessageActionCommand;
import com.zennezo.content.model.community.Message;
import com.zennezo.net.commands.CommunityDeleteMessageCommand;
import com.zennezo.net.commands.CommunityReportViolationCommand;
import com.zennezo.net.commands.ServiceCommand;
import com.zennezo.utils.AbstractExecutorAsyncLoader;
import com.zennezo.utils.LoaderResponse;
import com.qualalia.view.R;

public class ReportUserLoader extends AbstractExecutorAsyncLoader<String> {

    @NonNull
    public final Account account;
    @NonNull
    public final Message message;
    @NonNull
    public final String reporterUsername;

    public ReportUserLoader(@NonNull Context context,
                            @NonNull Account account,
                            @NonNull Message message,
                            @NonNull String reporterUsername) {
        super(context);
        this.account = account;
        this.message = message;
        this.reporterUsername = reporterUsername;
        setPrettyErrorsEnabled(true);
    }

    @Override
    @NonNull
    public ServiceCommand onSubmitCommand(@NonNull Context appContext) {
        // The report text comes from a format string resource filled with the fixed label "Report
        // User" and the reporter's username.
        String reportMessage =
                appContext.getString(R.string.report_violation_message_fmt,
                        "Report User",
                        reporterUsername);
        // Besides the account, content type, message GUID and report text, the command receives
        // the fixed string "User".
        return new CommunityReportViolationCommand(
                account,
                message.getContentType(),
                message.getGuid(),
                reportMessage,
                "User"
        );
    }

    @Override
    @NonNull
    public LoaderResponse<String> onSuccess(@NonNull Bundle data) {
        // Mark message as reported
        new ReportMessageActionCommand(account, message.getGuid()).call(getContext());
        // Runs after the synchronous reported-mark call above on the same loader thread, so that
        // mark has already been written when the id is delivered.
        return new LoaderResponse<>(CommunityDeleteMessageCommand.getMessageId(data));
    }

    @NonNull
    public Account getAccount() {
        return account;
    }

    @NonNull
    public Message getMessage() {
        return message;
    }

    @NonNull
    public String getReporterUsername() {
        return reporterUsername;
    }
}
