/*
 * Picks the navigation and menu provider for an account from its stored account status. Each
 * status maps to one of the shared providers built below, so repeated calls for the same status
 * return the identical object.
 */
package com.zennezo.ui.dependent;

import android.accounts.Account;
import android.content.Context;

import com.zennezo.auth.AccountInfo;
import com.zennezo.auth.AccountManagerHelper;

public class DueDependentViewsFactory {
    /**
     * Built once when the class loads and then returned as is by getInstance, never recreated per
     * call.
     */
    public static final DueDependent noAccount = new NoAccountImplementation();
    public static final DueDependent noData = new NoDataImplementation();
    public static final DueDependent noPregnancy = new NoPregnancyImplementation();

    public static final DueDependent healing = new HealingImplementation();
    public static final DueDependent pregnancy = new PregnancyImplementation();
    public static final DueDependent child = new ChildImplementation();
    public static final DueDependent childHardStop = new ChildHardStopImplementation();
    public static final DueDependent tryingToConceive = new TryingToConceiveImplementation();

    public static DueDependent getInstance(Context context, Account account) {
        final AccountInfo info = AccountManagerHelper.getAccountInfo(context, account);
        final AccountInfo.AccountStatus accountStatus = info.getAccountStatus();
        // A null status makes this switch throw NullPointerException before any case is tested.
        switch (accountStatus) {
            case NO_ACCOUNT:
                return noAccount;
            case NO_DATA:
                return noData;
            case NO_PREGNANCY:
                return noPregnancy;
            case HEALING_MODE:
                return healing;
            case PREGNANCY:
                return pregnancy;
            case CHILD:
                return child;
            case CHILD_HARD_STOP:
                return childHardStop;
            case TRYING_TO_CONCEIVE_MODE:
                return tryingToConceive;
            default:
                // Reached only by a status value that has no case above.
                throw new IllegalStateException("Unknown account status: " + accountStatus);
        }
    }

}
