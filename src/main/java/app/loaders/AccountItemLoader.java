/*
 * Loads the notification settings of one item for an account. createCommand builds a
 * NotificationSettingsCommand from the stored account and item id, and parseSuccess takes the
 * NotificationSettings parcelable out of that command's result bundle. Unlike most loaders here,
 * it does not set localizedErrors.
 */
package app.loaders;

import app.community.JobSchedulingCommand;
import app.community.NotificationSettingsCommand;
import app.ads2.NotificationSettings;
import app.helpers.AppHelpers;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

import com.zennezo.utils.CommandLoader;
import com.zennezo.utils.Outcome;

public final class AccountItemLoader extends CommandLoader {
    public final Account account;
    public final long itemId;

    public AccountItemLoader(Context context, Account account, long j) {
        super(context);
        this.account = account;
        this.itemId = j;
    }

    @Override
    public final JobSchedulingCommand createCommand(Context context) {
        return new NotificationSettingsCommand(this.account, this.itemId);
    }

    @Override
    public final Outcome parseSuccess(Bundle bundle) {
        // The parcelable is wrapped as returned, with no null check.
        return new Outcome(AppHelpers.getParcelableCompat(bundle, NotificationSettingsCommand.SETTINGS_DATA_KEY, NotificationSettings.class));
    }
}
