package app.consent2;

import android.accounts.Account;
import android.content.ContentValues;

/**
 * Four values carried together, read back by position. A deep link's tracker reads the product
 * parameters from it (product id, offer position, CMS page id, round-up id); a profile update
 * carries the account, the changed fields, then the event and section names.
 */
public final class SdkListHelper {

    public Object primary;
    public Object secondary;
    public Object tertiary;
    public Object quaternary;

    public SdkListHelper() {
    }

    /**
     * A profile update of the account: the changed fields go into the empty values in secondary.
     */
    public SdkListHelper(Account account) {
        this.primary = account;
        this.secondary = new ContentValues();
    }
}
