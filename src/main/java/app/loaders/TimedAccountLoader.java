/*
 * Sends an account's NotificationSettings together with a timestamp through a
 * NotificationSettingsRequest. It then reads the NotificationSettings from the result bundle under
 * SETTINGS_KEY and wraps them in an Outcome. Every field is final, so each command this loader
 * creates carries the same account, settings and timestamp.
 */
package app.loaders;

import app.ads2.NotificationSettings;
import app.community.JobSchedulingCommand;
import app.community.NotificationSettingsRequest;
import app.helpers.AppHelpers;

import com.zennezo.utils.CommandLoader;
import com.zennezo.utils.Outcome;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

public final class TimedAccountLoader extends CommandLoader {

    public final Account account;
    public final NotificationSettings request;
    /**
     * Passed through unchanged to the request.
     */
    public final long timestamp;

    public TimedAccountLoader(Context context, Account account, NotificationSettings notificationSettings, long timestamp) {
        super(context);
        this.account = account;
        this.request = notificationSettings;
        this.timestamp = timestamp;
    }

    @Override
    public final JobSchedulingCommand createCommand(Context context) {
        Object obj = NotificationSettingsRequest.SETTINGS_KEY;
        long t = this.timestamp;
        return new NotificationSettingsRequest(this.account, this.request, t);
    }

    @Override
    public final Outcome parseSuccess(Bundle bundle) {
        return new Outcome(AppHelpers.getParcelableCompat(bundle, NotificationSettingsRequest.SETTINGS_KEY, NotificationSettings.class));
    }
}
