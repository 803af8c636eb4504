/*
 * Removes inactive survey items from the stored list in the account profile, and writes the list
 * back only if something was removed. The read, the filtering and the write all happen while
 * holding ResponseParsers.LOCK, so other code that synchronizes on that lock can't interleave a
 * change. The command reports SUCCESS whenever it finishes.
 */
package com.zennezo.content.commands;

import app.community.JobSchedulingCommand;
import app.community.ResponseParsers;

import android.accounts.Account;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import app.account.AccountProfile;
import app.account.AccountUtil;
import app.bridge.status.ResultStatus;

import com.zennezo.ui.survey.SurveyItem;
import com.zennezo.utils.ParcelWebUriUtils;

import java.net.HttpURLConnection;
import java.util.Iterator;
import java.util.List;

/**
 * The command filters survey info stored in the account details.
 *
 */
public final class SurveyFilterCommand extends JobSchedulingCommand {

    public final Account account;

    public SurveyFilterCommand(Account account) {
        this.account = account;
    }

    @Override
    public final Bundle buildResult() {
        final AccountProfile profile = AccountUtil.createProfile(this.context, account);

        synchronized (ResponseParsers.LOCK) {
            // The list is changed in place through its iterator; removing with it.remove avoids
            // ConcurrentModificationException during the loop.
            List<SurveyItem> items = profile.getServiceTokens();
            if (!items.isEmpty()) {
                boolean isChanged = false;
                Iterator<SurveyItem> it = items.iterator();
                while (it.hasNext()) {
                    SurveyItem item = it.next();
                    if (!ResponseParsers.isActiveTargetingParam(item)) {
                        it.remove();
                        isChanged = true;
                    }
                }
                // The profile is rewritten only when at least one item was removed.
                if (isChanged) {
                    profile.setServiceTokens(items);
                }
            }
        }

        Bundle result = new Bundle();
        ResultStatus.SUCCESS.writeToBundle(HttpURLConnection.HTTP_OK, result);
        return result;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Only the account is parceled.
        ParcelWebUriUtils.writeParcelable(dest, account, flags);
    }

    public static final Parcelable.Creator<SurveyFilterCommand> CREATOR = new androidx.fragment.app.b_2(20);

}
