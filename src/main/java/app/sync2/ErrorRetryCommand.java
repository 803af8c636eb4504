/*
 * Adds handling after an account command comes back with 403 Forbidden. Mode 0 treats the payload
 * as a topic and any other mode treats it as a group. On a 403 the code either issues a follow-up
 * state command or rewrites the flags. It then broadcasts ACTION_FORBIDDEN_ERROR with an operation
 * type from 1 to 4, so receivers can tell the four cases apart.
 */
package app.sync2;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.bridge.status.ResultStatus;
import app.community.AccountCommand;
import app.consent.util.IntentActions;
import app.feed.model.Group2;
import app.feed.model.Topic2;
import com.zennezo.content.commands.GroupStateCommand;
import com.zennezo.content.commands.TopicStateCommand;

import java.net.HttpURLConnection;

public final class ErrorRetryCommand extends SubscriptionStateCommandWrapper {

    /**
     * Not final, because processResult sets it to 20 in the branch that sends no follow-up
     * command. Since 20 & 0x30 is 16, a later 403 on the same instance would take the other
     * branch.
     */
    public int mFlags;
    public final Context mContext;
    public final Parcelable mPayload;
    public final Account mAccount;
    public final int mMode;

    public ErrorRetryCommand(
            AccountCommand command,
            int flags,
            Context context,
            Parcelable payload,
            Account account,
            int mode)
    {
        super(command, null);
        mMode = mode;
        mAccount = account;
        mContext = context;
        mFlags = flags;
        mPayload = payload;
    }

    @Override
    public final Bundle processResult(Bundle res) {
        final Parcelable payload = mPayload;
        final Account account = mAccount;
        final Context context = mContext;

        switch (mMode) {
            default: {
                // The wrapped result handling runs first for every result, whether or not it
                // succeeded.
                super.processResult(res);
                ResultStatus status = ResultStatus.fromBundle(res);
                if (status != ResultStatus.SUCCESS) {
                    final int responseCode = res.getInt(ResultStatus.STATUS_CODE_KEY);
                    if (responseCode == HttpURLConnection.HTTP_FORBIDDEN) {
                        int type;
                        // The test needs bit 0x10 set and bit 0x20 clear: flags 0x14 give 0x10 and
                        // take this branch, while 0x24 or 0x34 do not. In this branch the payload
                        // must be a Group2, or the cast throws.
                        if ((mFlags & 0x30) == 16) {
                            type = 1;
                            new GroupStateCommand(
                                    account,
                                    32,
                                    (Group2) payload,
                                    true).execute(context, null);
                        } else {
                            mFlags = 20;
                            type = 2;
                        }
                        Intent intent = new Intent(IntentActions.ACTION_FORBIDDEN_ERROR);
                        intent.putExtra("EXTRA_ERROR_CODE", HttpURLConnection.HTTP_FORBIDDEN);
                        intent.putExtra("EXTRA_OPERATION_TYPE", type);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    }
                }
                break;
            }

            // Mirrors the group case for topics: the matching branch leaves the topic, and the
            // payload must be a Topic2. Types 3 and 4 here correspond to types 1 and 2 above.
            case 0: {
                super.processResult(res);
                ResultStatus status = ResultStatus.fromBundle(res);
                if (status != ResultStatus.SUCCESS) {
                    final int responseCode = res.getInt(ResultStatus.STATUS_CODE_KEY);
                    if (responseCode == HttpURLConnection.HTTP_FORBIDDEN) {
                        int type;
                        if ((mFlags & 0x30) == 16) {
                            TopicStateCommand.createLeave(account, (Topic2) payload)
                                    .execute(context, null);
                            type = 3;
                        } else {
                            mFlags = 20;
                            type = 4;
                        }
                        Intent intent = new Intent(IntentActions.ACTION_FORBIDDEN_ERROR);
                        intent.putExtra("EXTRA_ERROR_CODE", HttpURLConnection.HTTP_FORBIDDEN);
                        intent.putExtra("EXTRA_OPERATION_TYPE", type);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    }
                }
                break;
            }
        }

        return res;
    }

}
