/*
 * Runs one of two account commands on two strings, and the constructor picks which. The
 * FragmentActivity constructor, mode 0, signs in with SignInCommand and returns the Account from
 * the result. The Context constructor, mode 1, validates a reset code with
 * ValidateResetCodeCommand and on success returns the second string itself. createCommand and
 * parseSuccess switch on the same mode.
 */
package app.loaders;

import app.community.JobSchedulingCommand;
import app.community.SignInCommand;
import app.community.ValidateResetCodeCommand;
import app.helpers.AppHelpers;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

import com.zennezo.utils.CommandLoader;
import com.zennezo.utils.Outcome;

import app.consent.util.IntentActions;

import androidx.fragment.app.FragmentActivity;

public final class TwoModeLoader extends CommandLoader {
    public final String first;
    public final int mode;
    public final String second;

    public TwoModeLoader(Context context, String str, String str2) {
        super(context);
        this.mode = 1;
        this.localizedErrors = true;
        this.first = str;
        this.second = str2;
    }

    @Override
    public final JobSchedulingCommand createCommand(Context context) {
        switch (this.mode) {
            case 0:
                return new SignInCommand(this.first, this.second);
            default:
                return new ValidateResetCodeCommand(this.first, this.second);
        }
    }

    @Override
    public final Outcome parseSuccess(Bundle bundle) {
        switch (this.mode) {
            case 0: {
                // The signed-in account, where SignInCommand puts it.
                String resultKey = IntentActions.EXTRA_ACCOUNT;
                return new Outcome(AppHelpers.getParcelableCompat(bundle, resultKey, Account.class));
            }
            default:
                // Mode 1 returns the stored second string and does not read the bundle.
                return new Outcome(this.second);
        }
    }

    /**
     * FragmentActivity is a Context, so Java picks this more specific overload whenever the
     * argument's static type is FragmentActivity. The argument type, not a flag, selects sign-in.
     */
    public TwoModeLoader(FragmentActivity fragmentActivity, String str, String str2) {
        super(fragmentActivity);
        this.mode = 0;
        this.first = str;
        this.second = str2;
        this.localizedErrors = true;
    }
}
