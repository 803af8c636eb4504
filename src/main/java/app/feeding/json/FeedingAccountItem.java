/*
 * Feed account bound to the feeding URL string resource; its handler is a FeedingEventHandler for
 * this account wrapped in the decoder chain built by ConfigHelpers, and that wrapper is what
 * callers receive.
 */
package app.feeding.json;

import android.accounts.Account;
import android.os.Parcel;

import com.zennezo.R;

import app.community.AccountFeed;
import events.FeedingEventHandler;
import app.helpers.ConfigHelpers;
import app.hooks.Hook;

public abstract class FeedingAccountItem extends AccountFeed {

    public FeedingAccountItem(Account account) {
        super(account);
    }
    
    public FeedingAccountItem(Parcel in) {
        super(in);
    }
    
    @Override
    public final int getUrlResId() {
        return R.string.feeding_url;
    }
    
    @Override
    public final Hook createHandler() {
        FeedingEventHandler handler =  new FeedingEventHandler(this, 8);
        return ConfigHelpers.buildDecoderChain(17, handler);
    }

}
