/*
 * Load action that starts the messages loader and then uses the loaded messages to choose pages to
 * jump to. onLoadRequested starts loader 162 for the discussion's topic. onItemsLoaded derives a
 * top range from the first message's kudos and asks the fragment to apply it. When that top page
 * arrives, onTopLoaded looks up a message in it and derives a bottom range the same way before the
 * final scroll. Only the two ranges are written to a parcel.
 */
package com.zennezo.ui.fragment.discussion;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;

import app.adapter2.DiscussionAdapter;
import com.zennezo.ui.feeding.ParcelCreator;
import com.zennezo.utils.ParcelWebUriUtils;
import app.feed.model.AccountSettings;
import app.feed.model.FeedPage;
import app.feed.model.GroupTypeCodec;
import app.feed.model.Message2;

public final class LoadMessagesAction implements TreeLoadAction {

    public static final Parcelable.Creator<LoadMessagesAction> CREATOR = new ParcelCreator(12);

    public MessageRange topRange;

    public MessageRange bottomRange;

    public LoadMessagesAction() {
    }

    @Override
    public boolean onLoadRequested(CommunityMessagesTreeFragment fragment) {
        Bundle args = new Bundle(3);
        // The topic id is the discussion's subtitle, and GroupTypeCodec turns the group type into
        // a string.
        args.putString(CommunityMessagesTreeFragment.TOPIC_ID_EXTRA, fragment.discussion.subtitle);
        args.putString(CommunityMessagesTreeFragment.GROUP_TYPE_EXTRA, GroupTypeCodec.encode(fragment.discussion.groupType));
        AccountSettings settings = fragment.presenter.getAuthState();
        // The account is added only when shouldSync(1) holds; otherwise the loader gets no user.
        if (settings.shouldSync(1)) {
            args.putParcelable(CommunityMessagesArgs.USER_EXTRA, settings.account);
        }
        // initLoader keeps an existing loader 162 instead of restarting it. The method returns
        // false because nothing has scrolled yet.
        LoaderManager.getInstance(fragment).initLoader(162, args, fragment.messagesCallback);
        return false;
    }

    @Override
    public boolean onItemsLoaded(CommunityMessagesTreeFragment fragment, FeedPage page) {
        boolean r = false;
        // An empty page changes nothing and returns false.
        if (page.items.size() > 0) {
            Message2 firstItem = (Message2) page.getItem(0);
            // The top range is computed from kudos - 1 and kudos of the first message. A null
            // result means there is no range, so pagination restarts and the call reports success.
            MessageRange topRange = CommunityMessagesTreeFragment.computePagePosition(firstItem.kudos - 1, firstItem.kudos, 10);
            if (topRange != null) {
                this.topRange = topRange;
                topRange.pending = true;
                r = fragment.applyPendingScroll(new RangeLoadRequest(topRange, null));
            } else {
                fragment.restartPagination();
                r = true;
            }
        }
        return r;
    }

    @Override
    public boolean onBottomLoaded(CommunityMessagesTreeFragment fragment, FeedPage page) {
        boolean applied = false;
        if (this.bottomRange != null && this.bottomRange.start == page.pageNumber) {
            this.bottomRange = null;
            fragment.scrollToPendingTarget();
            applied = true;
        }
        return applied;
    }

    @Override
    public boolean onTopLoaded(CommunityMessagesTreeFragment fragment, FeedPage page) {
        boolean applied = false;
        if (this.topRange != null && this.topRange.start == page.pageNumber) {
            MessageRange unsetTopRange = this.topRange;
            this.topRange = null;
            DiscussionAdapter adapter = fragment.adapter;
            // Looks up a message in the arrived top range for the current user's subtitle, but
            // only when the adapter has items.
            Message2 message = !adapter.items.isEmpty() ? adapter.getMessageAt(unsetTopRange, adapter.currentUser.subtitle) : null;
            if (message != null) {
                // If a bottom range can be computed, the scroll waits for both ranges and the
                // fragment's answer is returned. Otherwise the fragment scrolls to its target now
                // and the call reports success.
                MessageRange bottomRange = CommunityMessagesTreeFragment.computePagePosition(message.kudos - 1, message.kudos, 1073741823);
                if (bottomRange != null) {
                    this.bottomRange = bottomRange;
                    return fragment.applyPendingScroll(new RangeLoadRequest(unsetTopRange, bottomRange));
                }
            }
            fragment.scrollToPendingTarget();
            applied = true;
        }
        return applied;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // Top range first, then bottom; anything reading the parcel must follow this order.
        ParcelWebUriUtils.writeNullableParcelable(dest, this.topRange, flags);
        ParcelWebUriUtils.writeNullableParcelable(dest, this.bottomRange, flags);
    }
}
