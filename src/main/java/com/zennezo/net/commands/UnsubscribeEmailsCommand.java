/*
 * Unsubscribes one account from community newsletters, email subscriptions or both, as chosen by
 * the flags. For each selected branch, run() first calls a fetch command and turns every
 * subscribed item into a change command in a list. It then runs that list, merging each failing
 * response into the shared aggregate bundle. When a branch fully succeeds, it stores the due date
 * read at the start under that branch's key, and once both keys equal that date the source entry
 * is cleared. The aggregate gets SUCCESS with 200 only when every selected branch succeeded.
 */
package com.zennezo.net.commands;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.auth.AccountInfo;
import com.zennezo.auth.AccountManagerHelper;
import com.zennezo.content.model.EmailSubscriptionStatus;
import com.zennezo.content.model.community.Newsletter;
import com.zennezo.net.Status;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UnsubscribeEmailsCommand extends ServiceCommand {

    public static final String CLASS_NAME3 = UnsubscribeEmailsCommand.class.getName();

    /**
     * Single-bit flags combined with bitwise OR, so FLAG_ALL is 1 | 2 = 3; validateFlags accepts
     * only 1, 2 or 3.
     */
    public static final int FLAG_COMMUNITY_DAILY_DIGEST_NEWSLETTERS = 1;
    public static final int FLAG_EMAIL_SUBSCRIPTIONS = 1 << 1;
    public static final int FLAG_ALL = FLAG_COMMUNITY_DAILY_DIGEST_NEWSLETTERS | FLAG_EMAIL_SUBSCRIPTIONS;
    /**
     * Built once when the class loads; ids in this set never get a change command from
     * unsubscribeEmailSubscriptions, even when their status is on.
     */
    public static final Set<String> SKIPPED_SUBSCRIPTION_IDS = buildSkippedSubscriptionIds();

    @Retention(RetentionPolicy.SOURCE)
    public @interface Flags {
    }

    public final Account account;
    public final int flags;

    /**
     * Lead source values passed to each email change command; they are set through setTrackingData
     * and carried through the parcel.
     */
    @Nullable
    public String leadSource;
    @Nullable
    public String leadSourceDetail;

    /**
     * Flags are checked here, so 0 or any value other than 1, 2 and 3 throws
     * IllegalArgumentException, including when the command is rebuilt from a parcel.
     */
    public UnsubscribeEmailsCommand(Account account, int flags) {
        this.account = account;
        this.flags = validateFlags(flags);
    }

    /**
     * Calls every command in order and keeps going after a failure, so later commands still run;
     * returns true only if no response had ERROR status.
     */
    public static boolean runAllCommands(@NonNull Context context,
                                         @NonNull List<ServiceCommand> commands,
                                         @NonNull Bundle aggregate) {
        boolean success = true;
        for (ServiceCommand command : commands) {
            Bundle response = command.call(context);
            success &= propagateErrors(response, aggregate);
        }
        return success;
    }

    /**
     * Copies the whole error response into the aggregate with putAll, so with several errors a
     * later response overwrites the keys of an earlier one; non-error responses leave the
     * aggregate untouched.
     */
    public static boolean propagateErrors(@NonNull Bundle response, @NonNull Bundle aggregate) {
        if (Status.getStatus(response) == Status.ERROR) {
            aggregate.putAll(response);
            return false;
        }
        return true;
    }

    public static Set<String> buildSkippedSubscriptionIds() {
        // Subscriptions that are never unsubscribed by this command
        Set<String> ids = new HashSet<>();
        ids.add("list::nl::31");
        return ids;
    }

    /**
     * Only adds change commands to the caller's list, and nothing changes on the server until
     * runAllCommands runs them. Returns false, with the fetch error already in the aggregate, when
     * the newsletter fetch fails.
     */
    public final boolean unsubscribeCommunityNewsletters(@NonNull Bundle aggregate,
                                                         @NonNull Context context,
                                                         @NonNull List<ServiceCommand> commands) {
        ServiceCommand command = new GetCommunityNewslettersCommand(account);
        Bundle response = command.call(context);
        boolean success = propagateErrors(response, aggregate);
        if (success) {
            List<Newsletter> newsletters = GetCommunityNewslettersCommand.getFeed(response);
            for (Newsletter newsletter : newsletters) {
                if (newsletter.isSubscribed()) {
                    // The newsletter is set to unsubscribed before it is wrapped, so the change
                    // command carries the new state.
                    newsletter.setSubscribed(false);
                    commands.add(new ChangeCommunityNewsletterSubscriptionCommand(account, newsletter));
                }
            }
        }
        return success;
    }

    /**
     * Works like unsubscribeCommunityNewsletters, but for the user's email subscriptions looked up
     * by user uid, with the lead source attached to each change command.
     */
    public final boolean unsubscribeEmailSubscriptions(@NonNull Bundle aggregate,
                                                       @NonNull Context context,
                                                       @NonNull List<ServiceCommand> commands,
                                                       @NonNull String userUid) {
        ServiceCommand command = new GetUserEmailSubscriptionsStatusV2Command(account, 2, userUid);
        Bundle response = command.call(context);
        boolean success = propagateErrors(response, aggregate);
        if (success) {
            EmailSubscriptionStatus entry = GetUserEmailSubscriptionsStatusV2Command.getData(response);
            for (String subscriptionId : entry.getSubscriptionIds()) {
                // An id gets a change command only if it is not in the skip set and its status
                // reads true; a missing status counts as false.
                if (!SKIPPED_SUBSCRIPTION_IDS.contains(subscriptionId)
                        && entry.getStatus(subscriptionId, false)) {
                    commands.add(new ChangeUserEmailSubscriptionV2Command(
                            account, userUid, subscriptionId, 0).setLeadSource(leadSource,
                            leadSourceDetail));
                }
            }
        }
        return success;
    }

    @Override
    @NonNull
    public Bundle run() {
        final Bundle aggregate = new Bundle();
        final Context context = getContext();
        AccountInfo accountInfo = AccountManagerHelper.getAccountInfo(context, account);
        // Long.MIN_VALUE when no due date is stored; that value is still written to the branch
        // keys and compared at the end.
        final long rlUnsubDueDate = accountInfo.getLong("g_aj_report_a_loss", Long.MIN_VALUE);
        boolean result = true;

        if ((flags & FLAG_COMMUNITY_DAILY_DIGEST_NEWSLETTERS) == FLAG_COMMUNITY_DAILY_DIGEST_NEWSLETTERS) {
            List<ServiceCommand> commands = new ArrayList<>();
            result = unsubscribeCommunityNewsletters(aggregate, context, commands);
            if (result) {
                // Run commands matching selected flag
                result = runAllCommands(context, commands, aggregate);
                if (result) {
                    // Remember the processed due date
                    accountInfo.setString("rl_unsub_dd_duedate", String.valueOf(rlUnsubDueDate));
                }
            }
        }
        if ((flags & FLAG_EMAIL_SUBSCRIPTIONS) == FLAG_EMAIL_SUBSCRIPTIONS) {
            // Without a user uid the email branch is not attempted and counts as failed, so the
            // run ends without SUCCESS even though this branch added no error.
            String userUid = accountInfo.getUserUid();
            boolean emailsResult = false;
            if (!TextUtils.isEmpty(userUid)) {
                List<ServiceCommand> commands = new ArrayList<>();
                emailsResult = unsubscribeEmailSubscriptions(aggregate, context, commands, userUid);
                if (emailsResult) {
                    // Run commands matching selected flag
                    emailsResult = runAllCommands(context, commands, aggregate);
                    if (emailsResult) {
                        // Remember the processed due date
                        accountInfo.setString("rl_unsub_nl_duedate", String.valueOf(rlUnsubDueDate));
                    }
                }
            }
            // Combined with the newsletter result, so one failed branch keeps the whole run from
            // success.
            result &= emailsResult;
        }

        // Clearing needs both keys to match the current due date. For example, a run with only
        // FLAG_EMAIL_SUBSCRIPTIONS clears it only if an earlier newsletter run already stored the
        // same date.
        if (result) {
            // Check if we've processed all report a loss requests
            if (rlUnsubDueDate == accountInfo.getLong("rl_unsub_dd_duedate", Long.MIN_VALUE)
                    && rlUnsubDueDate == accountInfo.getLong("rl_unsub_nl_duedate", Long.MIN_VALUE)) {
                accountInfo.setString("g_aj_report_a_loss", null);
            }

            // Everything went fine
            Status.SUCCESS.setStatus(aggregate, HttpURLConnection.HTTP_OK);
        }
        return aggregate;
    }

    /**
     * Returns this so it can be chained after the constructor, as createFromParcel does.
     */
    public UnsubscribeEmailsCommand setTrackingData(@Nullable String leadSource, @Nullable String leadSourceDetail) {
        this.leadSource = leadSource;
        this.leadSourceDetail = leadSourceDetail;
        return this;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match createFromParcel: account, flags, lead source, then lead source
        // detail.
        dest.writeParcelable(this.account, flags);
        dest.writeInt(this.flags);
        dest.writeString(this.leadSource);
        dest.writeString(this.leadSourceDetail);
    }

    public static final Parcelable.Creator<UnsubscribeEmailsCommand> CREATOR = new Parcelable.Creator<UnsubscribeEmailsCommand>() {
        @Override
        public UnsubscribeEmailsCommand createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so the first readString gives leadSource and
            // the second gives leadSourceDetail, mirroring the write order.
            return new UnsubscribeEmailsCommand((Account) source.readParcelable(Account.class.getClassLoader()),
                    source.readInt()).setTrackingData(source.readString(), source.readString());
        }

        @Override
        public UnsubscribeEmailsCommand[] newArray(int size) {
            return new UnsubscribeEmailsCommand[size];
        }
    };

    public final int validateFlags(int flags) {
        switch (flags) {
            case FLAG_COMMUNITY_DAILY_DIGEST_NEWSLETTERS:
            case FLAG_EMAIL_SUBSCRIPTIONS:
            case FLAG_ALL:
                return flags;
            default:
                throw new IllegalArgumentException("Unsupported flag:" + flags);
        }
    }
}
