package com.zennezo.ui;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import app.community.AbuseReportCommand;
import app.community.JobSchedulingCommand;
import app.consent.util.IntentActions;
import app.feed.model.GroupTypeCodec;
import app.helpers.AppHelpers;
import app.taskloader.Loader;
import com.zennezo.utils.CommandLoader;
import com.zennezo.utils.Outcome;
import loader2.LoaderCallbacks;

/**
 * Loader 0 of the report screen: the report goes to the community service as an abuse report of
 * the reported message (its id and group type, the report's text). Once sent, the screen closes
 * with its arguments as the result (the discussion reads the violation type and the message id
 * from them); a failure unlocks the form and shows the error.
 */
public final class ReportViolationCallbacks implements LoaderCallbacks {
    public final CommunityReportViolationActivity activity;

    public ReportViolationCallbacks(CommunityReportViolationActivity activity) {
        this.activity = activity;
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        if (id != 0) {
            throw new IllegalArgumentException("Unsupported loader id=" + id);
        }
        return new ReportLoader(activity, args);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Outcome outcome = (Outcome) data;
        CommunityReportViolationActivity activity = this.activity;
        // The loader goes either way, so the next send starts a new report.
        NavigationUtils.destroyLoader(loader2.LoaderManager.getInstance(activity), 0);
        if (outcome.getException() == null) {
            Intent result = new Intent().putExtras(((ReportLoader) loader).args);
            activity.setResult(Activity.RESULT_OK, result);
            activity.finish();
        } else {
            activity.setMenuItemVisible(false);
            String message = outcome.getMessage();
            if (!TextUtils.isEmpty(message)) {
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    /** Sends the report built by the screen's buildReportArgs. */
    public static final class ReportLoader extends CommandLoader {
        public final Bundle args;

        public ReportLoader(Context context, Bundle args) {
            super(context);
            this.args = args;
            localizedErrors = true;
        }

        @Override
        public JobSchedulingCommand createCommand(Context context) {
            Account account = AppHelpers.getParcelableCompat(args, IntentActions.EXTRA_ACCOUNT, Account.class);
            int groupType = GroupTypeCodec.decode(args.getString(CommunityReportViolationActivity.EXTRA_GROUP_TYPE));
            return new AbuseReportCommand(account, groupType,
                    args.getString(CommunityReportViolationActivity.EXTRA_ITEM_GUID),
                    args.getString(CommunityReportViolationActivity.EXTRA_TEXT), null);
        }

        @Override
        public Outcome parseSuccess(Bundle data) {
            return new Outcome(Boolean.TRUE);
        }
    }
}
