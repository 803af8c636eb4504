/*
 * An Outcome whose value is an Account, carrying the Pregnancy week data and whether it is the
 * first week.
 */
package app.loaders;

import android.accounts.Account;

import com.zennezo.utils.Outcome;

import app.ads2.Pregnancy;

public final class AccountDataResult extends Outcome {

    public final Pregnancy weekData;
    public final boolean isFirstWeek;

    public AccountDataResult(Account account, Pregnancy weekData, boolean isFirstWeek) {
        super(account);
        this.weekData = weekData;
        this.isFirstWeek = isFirstWeek;
    }

}
