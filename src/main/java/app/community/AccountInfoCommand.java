/*
 * Gathers two feeds in one job result. buildResult runs a RelatedArticlesRequest and then a
 * TopicFeedRequest, one after the other and synchronously, using the stored account, user and
 * preferences. It packs the items of the requests that succeeded into a ResultSet under INFO_KEY.
 * If one request fails, its array stays empty and the whole result does not fail; an error with
 * HTTP 500 is written only when both arrays end up empty. The three fields are parceled as
 * nullable values.
 */
package app.community;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import app.ads2.ContactInfo;
import app.bridge.status.ResultStatus;
import app.feed.model.FeedPage;
import app.feed.model.Group2;
import app.feed.model.ResultSet;
import app.feed.model.Topic2;
import app.helpers.AppHelpers;

import com.zennezo.utils.ParcelWebUriUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;

public final class AccountInfoCommand extends JobSchedulingCommand {
    /**
     * The key is built from the fully qualified class name, so readers of the result must use this
     * constant and not a literal.
     */
    public static final String INFO_KEY =
            AccountInfoCommand.class.getName() + ".INFO";

    @Override
    public final Bundle buildResult() {
        Context context = this.context;
        Bundle out = new Bundle();

        // The first request gets only the account and user; its feed items are taken as
        // ContactInfo objects.
        RelatedArticlesRequest contactsReq = new RelatedArticlesRequest(this.account, this.user);
        Bundle contactsRes = contactsReq.execute(context, null);
        ResultStatus contactsStatus = ResultStatus.fromBundle(contactsRes);
        // Starting with a zero-length array means a failed request and a successful empty page
        // both leave zero contacts.
        ContactInfo[] contacts = new ContactInfo[0];
        if (contactsStatus == ResultStatus.SUCCESS) {
            FeedPage contactsResult =
                    AppHelpers.getParcelableCompat(
                            contactsRes, RelatedArticlesRequest.EXTRA_FEED, FeedPage.class);
            ArrayList<ContactInfo> items;
            // The empty check lets an empty page keep the preallocated empty array. For example, a
            // page with 2 items gives a contacts array of length 2.
            if (!(items = contactsResult.getItems()).isEmpty()) {
                contacts = items.toArray(new ContactInfo[items.size()]);
            }
        }

        Topic2[] topics = new Topic2[0];
        TopicFeedRequest communityReq = new TopicFeedRequest(this.account, this.user, this.preferences);
        Bundle communityRes = communityReq.execute(context, null);
        ResultStatus communityStatus = ResultStatus.fromBundle(communityRes);
        if (communityStatus == ResultStatus.SUCCESS) {
            FeedPage result = AppHelpers
                    .getParcelableCompat(communityRes, TopicFeedRequest.EXTRA_FEED, FeedPage.class);
            // No empty check is made here; toArray on an empty list also gives a zero-length
            // array, so the outcome is the same as for contacts.
            ArrayList<Topic2> items = result.getItems();
            topics = items.toArray(new Topic2[items.size()]);
        }

        // Only the combined count decides. If contacts fail and 3 topics arrive, the result is
        // SUCCESS with 0 contacts and 3 topics. If both are empty, ERROR 500 is written and
        // INFO_KEY is not set.
        if (contacts.length == 0 && topics.length == 0) {
            ResultStatus.ERROR.writeToBundle(HttpURLConnection.HTTP_INTERNAL_ERROR, out);
        } else {
            ResultSet r = new ResultSet(contacts, topics);
            out.putParcelable(INFO_KEY, r);
            ResultStatus.SUCCESS.writeToBundle(HttpURLConnection.HTTP_OK, out);
        }
        return out;
    }

    // Packable
    /////////////////////////////////////////////////////////

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // No superclass state is written. The Parcel constructor reads back exactly these three
        // values, and in the same order: account, user, then preferences.
        ParcelWebUriUtils.writeNullableParcelable(dest, this.account, flags);
        ParcelWebUriUtils.writeNullableParcelable(dest, this.user, flags);
        ParcelWebUriUtils.writeNullableParcelable(dest, this.preferences, flags);
    }

    public static final Parcelable.Creator<AccountInfoCommand> CREATOR =
            new CommandParcelCreator(21);

    public AccountInfoCommand(Account account, Topic2 user, Group2 preferences) {
        this.account = account;
        this.user = user;
        this.preferences = preferences;
    }

    public AccountInfoCommand(Parcel in) {
        this.account =
                ParcelWebUriUtils.readNullableParcelable(
                        in, Account.class.getClassLoader(), Account.class);
        this.user =
                ParcelWebUriUtils.readNullableParcelable(
                        in, Topic2.class.getClassLoader(), Topic2.class);
        this.preferences =
                ParcelWebUriUtils.readNullableParcelable(
                        in, Group2.class.getClassLoader(), Group2.class);
    }

    public final Account account;
    public final Topic2 user;
    public final Group2 preferences;
}
