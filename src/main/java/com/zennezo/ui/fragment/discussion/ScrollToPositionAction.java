/*
 * Stateless load action that scrolls to the adapter's pending position. When no position is
 * pending, it requests page 1 first and scrolls once that page has loaded. It has no fields, so
 * its parcel is empty.
 */
package com.zennezo.ui.fragment.discussion;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import app.adapter2.DiscussionAdapter;
import com.zennezo.ui.feeding.TypedParcelableCreator;
import app.feed.model.FeedPage;

public final class ScrollToPositionAction implements TreeLoadAction {

    public static final Parcelable.Creator<ScrollToPositionAction> CREATOR = new TypedParcelableCreator(13);

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
    }

    @Override
    public boolean onLoadRequested(CommunityMessagesTreeFragment fragment) {
        DiscussionAdapter adapter = fragment.adapter;
        int pendingPosition = adapter.pendingPosition;
        boolean applied = false;
        // A negative pendingPosition means there is none. A range starting at page 1 is then
        // requested, which is the page onTopLoaded waits for.
        if (pendingPosition >= 0) {
            fragment.scrollToItem(pendingPosition);
            applied = true;
        } else {
            MessageRange range = new MessageRange(1, 0);
            applied = fragment.applyPendingScroll(new RangeLoadRequest(range, null));
        }
        return applied;
    }

    @Override
    public boolean onItemsLoaded(CommunityMessagesTreeFragment fragment, FeedPage page) {
        return false;
    }

    @Override
    public boolean onBottomLoaded(CommunityMessagesTreeFragment fragment, FeedPage page) {
        return false;
    }

    @Override
    public boolean onTopLoaded(CommunityMessagesTreeFragment fragment, FeedPage page) {
        boolean applied = false;
        // Page 1 ends the action even when no position is pending, returning true; any other page
        // returns false.
        if (page.pageNumber == 1) {
            int pendingPosition = fragment.adapter.pendingPosition;
            if (pendingPosition >= 0) {
                fragment.scrollToItem(pendingPosition);
            }
            applied = true;
        }
        return applied;
    }
}
