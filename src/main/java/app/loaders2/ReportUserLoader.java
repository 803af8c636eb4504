/*
 * Files an abuse report about a message's author through the command loader. createCommand builds
 * the report with a localized title that contains the user name. On success, parseSuccess first
 * runs an AddRecordCommand for the same message id, then wraps the message id from the response
 * bundle as the outcome.
 */
package app.loaders2;

import app.community.AbuseReportCommand;
import app.community.DeleteMessageCommand;
import app.community.JobSchedulingCommand;
import app.feed.model.Message2;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

import com.zennezo.R;
import com.zennezo.content.commands.AddRecordCommand;
import com.zennezo.utils.CommandLoader;
import com.zennezo.utils.Outcome;

/**
 * Loader to report user!
 */
public final class ReportUserLoader extends CommandLoader {
    public final Account account;
    public final Message2 user;
    public final String userName;

    public ReportUserLoader(Context context, Account account, Message2 user, String userName) {
        super(context);
        this.userName = userName;
        this.account = account;
        this.user = user;
        localizedErrors = true;
    }

    @Override
    public JobSchedulingCommand createCommand(Context context) {
        // The fixed label and the user name fill the two format arguments of the string resource.
        final String title = context.getString(R.string.req_report_item_f, "Report User", userName);
        return new AbuseReportCommand(
            account,
            user.messageType,
            user.messageId,
            title,
            "User"
        );
    }

    @Override
    public Outcome parseSuccess(Bundle data) {
        // This command's return value is ignored, and it runs before the outcome is built.
        new AddRecordCommand(
            account,
            user.messageId
        ).execute(getContext(), null);
        // Taken from the response bundle rather than from user.messageId; a missing key yields
        // null.
        String messageId = data.getString(DeleteMessageCommand.MESSAGE_ID_KEY);
        return new Outcome(messageId);
    }
}
