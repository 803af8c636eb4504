/*
 * Pages through a list of groups near a latitude and longitude with GroupListFeed and returns each
 * page as the FeedPage under EXTRA_FEED. Both base arguments come from the caller. createCommand
 * adds the base's offset and count to the stored account, the enabled Boolean, the coordinates,
 * the flag and the key.
 */
package app.loaders;

import app.community.GroupListFeed;
import app.community.JobSchedulingCommand;
import app.feed.model.FeedPage;
import app.helpers.AppHelpers;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

public final class LocationLoader extends AbstractIndexedLoader {
    public final Account account;
    /**
     * enabled is a boxed Boolean, so it can be null as well as true or false, and it is forwarded
     * unchanged.
     */
    public final Boolean enabled;
    public final boolean flag;
    public final String key;
    public final double latitude;
    public final double longitude;

    public LocationLoader(Context context, Account account, Boolean bool, double d, double d2, boolean z, String str, int i, int i2) {
        super(context, i, i2);
        this.account = account;
        this.enabled = bool;
        this.latitude = d;
        this.longitude = d2;
        this.flag = z;
        this.key = str;
        this.localizedErrors = true;
    }

    @Override
    public final JobSchedulingCommand createCommand(Context context) {
        String str = GroupListFeed.EXTRA_FEED;
        return new GroupListFeed(this.account, this.enabled, this.latitude, this.longitude, this.flag, this.key, this.offset, this.count);
    }

    @Override
    public final FeedPage parseEntity(Bundle bundle) {
        return AppHelpers.getParcelableCompat(bundle, GroupListFeed.EXTRA_FEED, FeedPage.class);
    }
}
