/*
 * Tree load action that waits for up to two pages, a top range and a bottom range, before
 * scrolling the tree fragment to its pending target. onLoadRequested hands both ranges to the
 * fragment as a RangeLoadRequest when a top range exists. onTopLoaded and onBottomLoaded each
 * clear their range once a page arrives whose number equals that range's start. Both ranges are
 * written to a parcel and read back in the same order.
 */
package com.zennezo.ui.fragment.discussion;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.ui.feeding.ParcelCreator;
import com.zennezo.utils.ParcelWebUriUtils;
import app.feed.model.FeedPage;

public class BaseRangeLoadAction implements TreeLoadAction {

    public static final Parcelable.Creator<BaseRangeLoadAction> CREATOR = new ParcelCreator(13);

    public MessageRange topRange;

    public MessageRange bottomRange;

    public BaseRangeLoadAction(@Nullable MessageRange topRange, @Nullable MessageRange bottomRange) {
        this.topRange = topRange;
        this.bottomRange = bottomRange;
    }

    public BaseRangeLoadAction(@NonNull Parcel in) {
        // Reads the top range and then the bottom one, matching the write order in writeToParcel.
        ClassLoader classLoader = MessageRange.class.getClassLoader();
        this.topRange = ParcelWebUriUtils.readNullableParcelable(in, classLoader, MessageRange.class);
        this.bottomRange = ParcelWebUriUtils.readNullableParcelable(in, classLoader, MessageRange.class);
    }

    @Override
    public boolean onLoadRequested(CommunityMessagesTreeFragment fragment) {
        boolean applied = false;
        MessageRange topRange = this.topRange;
        // A null top range makes the request a no-op that returns false.
        if (topRange != null) {
            applied = fragment.applyPendingScroll(new RangeLoadRequest(topRange, this.bottomRange));
        }
        return applied;
    }

    @Override
    public boolean onItemsLoaded(CommunityMessagesTreeFragment fragment, FeedPage page) {
        // A plain items load causes no action here.
        return false;
    }

    @Override
    public final boolean onBottomLoaded(CommunityMessagesTreeFragment fragment, FeedPage page) {
        boolean applied = false;
        // A page matches only when its pageNumber equals the range's start. The range is then
        // cleared, so the same page cannot trigger it twice.
        if (this.bottomRange != null && this.bottomRange.start == page.pageNumber) {
            this.bottomRange = null;
            fragment.scrollToPendingTarget();
            applied = true;
        }
        return applied;
    }

    @Override
    public final boolean onTopLoaded(CommunityMessagesTreeFragment fragment, FeedPage page) {
        boolean applied = false;
        if (this.topRange != null && this.topRange.start == page.pageNumber) {
            this.topRange = null;
            boolean scrolled = fragment.scrollToPendingTarget();
            // Reports success when no bottom range is still awaited, or when the fragment says it
            // scrolled. Otherwise the bottom page is still needed.
            applied = this.bottomRange == null || scrolled;
        }
        return applied;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(@NonNull Parcel dest, int flags) {
        ParcelWebUriUtils.writeNullableParcelable(dest, this.topRange, flags);
        ParcelWebUriUtils.writeNullableParcelable(dest, this.bottomRange, flags);
    }
}
