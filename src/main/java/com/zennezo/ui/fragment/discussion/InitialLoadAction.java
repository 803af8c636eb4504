/*
 * Range action for the first load. It restarts pagination when the load is requested, then, once
 * items arrive, applies the top and bottom ranges computed from the first and last positions given
 * at construction.
 */
package com.zennezo.ui.fragment.discussion;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.zennezo.ui.feeding.TypedParcelableCreator;
import app.feed.model.FeedPage;

public final class InitialLoadAction extends BaseRangeLoadAction {

    public static final Parcelable.Creator<InitialLoadAction> CREATOR = new TypedParcelableCreator(12);

    public InitialLoadAction(int firstPosition, int lastPosition) {
        // Both ranges come from computePagePosition with Integer.MAX_VALUE as the second argument;
        // only the third argument differs between top and bottom.
        super(CommunityMessagesTreeFragment.computePagePosition(firstPosition, Integer.MAX_VALUE, 10),
                CommunityMessagesTreeFragment.computePagePosition(lastPosition, Integer.MAX_VALUE, 1073741823));
    }

    public InitialLoadAction(@NonNull Parcel in) {
        super(in);
    }

    @Override
    public boolean onLoadRequested(CommunityMessagesTreeFragment fragment) {
        fragment.restartPagination();
        return false;
    }

    @Override
    public boolean onItemsLoaded(CommunityMessagesTreeFragment fragment, FeedPage page) {
        // The base class's request step is deferred to the first items load, so the range request
        // is made only after pagination has produced items.
        return super.onLoadRequested(fragment);
    }
}
