package app.loaders2;

import android.accounts.Account;
import android.content.Context;

import app.ads2.Child;
import app.account.AccountHelper;
import app.account.AccountProfile;
import app.account.AccountStore;
import app.account.AccountUtil;
import app.build.ResultLoader;

/**
 * A loader which saves the child data of the account profile, or resets it when no
 * {@link Child} data is given.
 */
public final class AccountSyncLoader extends ResultLoader {

    public final Account account;
    public final Child syncOptions;
    public final int maxItems;

    public AccountSyncLoader(Context context, Account account,
                             Child syncOptions, int maxItems) {
        super(context);
        this.account = account;
        this.syncOptions = syncOptions;
        this.maxItems = maxItems;

    }

    /**
     * Updates the child records of the account profile.
     * @return  {@link Boolean#TRUE} if operation succeeded.
     *          {@link Boolean#FALSE} otherwise.
     */
    @Override
    public final Object loadInBackground() {
        // Returns TRUE or FALSE and never throws. Any exception inside the try becomes FALSE.
        Account account = this.account;
        Context context = getContext();
        boolean success = true;
        try {
            // The lock covers the whole profile write. Unlocking in finally releases it even when
            // a save throws.
            AccountUtil.lock();
            AccountProfile profile = AccountUtil.createProfile(context, account);
            // A null or not-live syncOptions resets the child profile. The fallback mode is saved
            // only for maxItems 0 or above, so a negative value leaves just the reset.
            if (syncOptions == null || !syncOptions.isLive) {
                profile.resetChildProfile();
                if (maxItems >= 0) {
                    profile.setFallbackMode(maxItems);
                }
            } else {
                profile.saveChild(syncOptions);
            }
        } catch (Exception e) {
            success = false;
        } finally {
            AccountUtil.unlock();
        }
        // Both change notifications (2, then 3) are sent after the lock is released, and only when
        // the write succeeded.
        if (success) {
            AccountStore accountHelper = AccountHelper.getInstance(context);
            accountHelper.sendAccountChanged(2, null);
            accountHelper.sendAccountChanged(3, null);
            return Boolean.TRUE;
        } else {
            return Boolean.FALSE;
        }
    }

}
