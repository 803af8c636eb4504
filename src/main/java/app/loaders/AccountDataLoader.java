/*
 * Runs one of four account-scoped commands, chosen by mKind, and turns its result bundle into a
 * matching object. Kind 0 gives a deeplink result, 1 a super-posts page, 2 a subscription status,
 * and any other value a group. createCommand and parseSuccess switch on the same mKind, so the
 * bundle keys that are read belong to the command class that was built.
 */
package app.loaders;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ads2.EmailSubscriptionStatus;
import app.community.CommunityDeeplinkRequest;
import app.community.GroupDetailRequest;
import app.community.JobSchedulingCommand;
import app.community.SuperPostsCommand;
import app.community.UserSubscriptionsCommand;
import app.feed.model.FeedPage;
import app.feed.model.Group2;
import app.helpers.AppHelpers;

import com.zennezo.utils.CommandLoader;
import com.zennezo.utils.Outcome;

public final class AccountDataLoader extends CommandLoader {
    public final Account mAccount;
    public final String mToken;
    /**
     * Selects both the command and how its bundle is parsed. Every value other than 0, 1 and 2
     * takes the group-detail path.
     */
    public final int mKind;

    /**
     * Deeplink form with mKind fixed at 0. Only this constructor sets localizedErrors; the other
     * leaves the base default.
     */
    public AccountDataLoader(Context context, @NonNull Account account, String token) {
        super(context);
        localizedErrors = true;
        mKind = 0;
        mAccount = account;
        mToken = token;
    }

    /**
     * Unlike the other constructor, account may be null here and the kind is chosen by the caller.
     */
    public AccountDataLoader(int kind, @Nullable Account account, @NonNull Context context, String token) {
        super(context);
        mKind = kind;
        mAccount = account;
        mToken = token;
    }

    @Override
    public final Outcome parseSuccess(@NonNull Bundle source) {
        Object result;
        switch (mKind) {
            // Combines the entry type, entry, position and topic group with this loader's token
            // into a DeeplinkResult. An absent int in the bundle reads as 0.
            case 0: {
                int type = source.getInt(CommunityDeeplinkRequest.ENTRY_TYPE_KEY);
                Parcelable entry = AppHelpers.getParcelableCompat(source,
                        CommunityDeeplinkRequest.ENTRY_KEY,
                        Parcelable.class);
                int position = source.getInt(CommunityDeeplinkRequest.POSITION_KEY);
                Group2 extra = AppHelpers.getParcelableCompat(source,
                        CommunityDeeplinkRequest.TOPIC_GROUP_KEY,
                        Group2.class);
                result = new DeeplinkResult(type, entry, mToken, position, extra);
                break;
            }
            case 1:{
                FeedPage items = AppHelpers.getParcelableCompat(source,
                        SuperPostsCommand.SUPER_POSTS_EXTRA,
                        FeedPage.class);
                // The super posts' page itself (BackToTopProvider is the lists' back-to-top callback
                // interface, not a holder of pages).
                result = items;
                break;
            }
            // Kind 2 returns the status object itself rather than a page.
            case 2: {
                result = AppHelpers.getParcelableCompat(source,
                        UserSubscriptionsCommand.USER_DATA_KEY,
                        EmailSubscriptionStatus.class);
                break;
            }
            // Any kind not matched above reads the group-detail feed.
            default: {
                FeedPage items = AppHelpers.getParcelableCompat(source,
                        GroupDetailRequest.GROUP_EXTRA_FEED,
                        FeedPage.class);
                // The feed must hold at least one item, and its first item must be a Group2 for
                // this cast to succeed.
                result = (Group2) items.getItems().get(0);
                break;
            }
        }
        return new Outcome(result);
    }

    /**
     * Each kind's command is built from mAccount and mToken. Kind 2 also passes a fixed 2 to
     * UserSubscriptionsCommand.
     */
    @Override
    public final JobSchedulingCommand createCommand(@NonNull Context context) {
        switch (mKind) {
            case 0: {
                return new CommunityDeeplinkRequest(mAccount, mToken);
            }
            case 1:{
                return new SuperPostsCommand(mAccount, mToken);
            }
            case 2:{
                return new UserSubscriptionsCommand(2,
                        mAccount,
                        mToken);
            }
            default: {
                return new GroupDetailRequest(mAccount, mToken);
            }
        }
    }
}
