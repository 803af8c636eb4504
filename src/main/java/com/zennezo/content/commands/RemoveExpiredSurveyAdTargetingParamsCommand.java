/*
 * Prunes an account's stored survey ad-targeting parameters, dropping each one that
 * SurveyAdTargetingParamsHelper.isValid rejects. The read, filter and write-back all run inside
 * SurveyAdTargetingParamsHelper.PARAMS_LOCK, so other code that synchronizes on that lock cannot
 * interleave its own read-modify-write. The list is written back only when something was removed,
 * and the result is always SUCCESS with 200.
 */
package com.zennezo.content.commands;

import android.accounts.Account;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.zennezo.auth.AccountInfo;
import com.zennezo.auth.AccountManagerHelper;
import com.zennezo.net.Status;
import com.zennezo.net.commands.ServiceCommand;
import com.zennezo.net.commands.SurveyAdTargetingParamsHelper;
import com.zennezo.ui.survey.AdTargetingParam;

import java.net.HttpURLConnection;
import java.util.Iterator;
import java.util.List;

/**
 * {@link ServiceCommand} to remove survey ad targeting parameters that are expired
 */
public class RemoveExpiredSurveyAdTargetingParamsCommand extends ServiceCommand {

    public final Account account;

    public RemoveExpiredSurveyAdTargetingParamsCommand(Account account) {
        this.account = account;
    }

    @NonNull
    @Override
    public Bundle run() {
        // Account info is fetched before the lock is taken; only access to the parameters is
        // guarded.
        final AccountInfo accountInfo = AccountManagerHelper.getAccountInfo(getContext(), account);
        boolean modified = false;
        synchronized (SurveyAdTargetingParamsHelper.PARAMS_LOCK) {
            final List<AdTargetingParam> params = accountInfo.getSurveyAdTargetingParamsRaw();
            if (!params.isEmpty()) {
                Iterator<AdTargetingParam> iter = params.iterator();
                while (iter.hasNext()) {
                    AdTargetingParam p = iter.next();
                    if (!SurveyAdTargetingParamsHelper.isValid(p)) {
                        iter.remove();
                        modified = true;
                    }
                }
                // Skipping the write-back when nothing was removed avoids rewriting unchanged data
                // to the account.
                if (modified) {
                    accountInfo.setSurveyAdTargetingParamsRaw(params);
                }
            }
        }
        final Bundle b = new Bundle();
        Status.SUCCESS.setStatus(b, HttpURLConnection.HTTP_OK);
        return b;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the account is parcelled, and CREATOR reads it back to rebuild the command.
        dest.writeParcelable(this.account, flags);
    }

    public static final Parcelable.Creator<RemoveExpiredSurveyAdTargetingParamsCommand> CREATOR =
            new Parcelable.Creator<RemoveExpiredSurveyAdTargetingParamsCommand>() {
        @Override
        public RemoveExpiredSurveyAdTargetingParamsCommand createFromParcel(Parcel source) {
            return new RemoveExpiredSurveyAdTargetingParamsCommand(source.readParcelable(
                    Account.class.getClassLoader()
            ));
        }

        @Override
        public RemoveExpiredSurveyAdTargetingParamsCommand[] newArray(int size) {
            return new RemoveExpiredSurveyAdTargetingParamsCommand[size];
        }
    };
}
