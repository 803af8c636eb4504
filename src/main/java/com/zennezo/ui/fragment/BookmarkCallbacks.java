/*
 * Adapts one BookmarksFragment to several listener interfaces and forwards each event to that
 * fragment's fields and methods. Item clicks open an intent built from the topic's ctaText and
 * send a tracking event when the tapped row has view type 2. Bookmark actions flip the topic's
 * membership in the fragment's itemKeys. Other callbacks refresh the adapter, re-issue the
 * fragment's request, open the community screen or show an error snackbar.
 */
package com.zennezo.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.ui.CommunityActivity;
import com.zennezo.ui.CustomSnackbar;

import app.adapter2.ObjectActionListener;
import app.adapter2.ParcelableActionListener;
import app.adapter2.OptionsAdapter;
import app.loaders2.ItemKeySet;
import app.community2.LoadMoreListener;
import app.network.NetworkAvailabilityListener;
import app.community2.TransientBarDismissListener;
import app.feed.ui.ClickListener;
import app.feed.ui.StatusViews;
import app.feed.model.Topic2;
import app.deeplink.DeepLinkHandler;
import com.zennezo.ui.fragment.ErrorListener;
import app.tracking4.TrackingManager;

public final class BookmarkCallbacks
        implements NetworkAvailabilityListener, ObjectActionListener, LoadMoreListener, ParcelableActionListener, ClickListener,
        ErrorListener {

    /**
     * Every callback reads or changes state on this fragment, so it must outlive all the views and
     * adapters this object is registered with.
     */
    public final BookmarksFragment fragment;

    public BookmarkCallbacks(BookmarksFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick2(View v, Object item) {
        final BookmarksFragment f = fragment;

        // The item must be a Topic2, or the cast throws ClassCastException.
        final Topic2 t = (Topic2) item;

        final Context context = v.getContext();

        final DeepLinkHandler handler = new DeepLinkHandler();
        // The topic's ctaText becomes the link URL, and the fragment is passed in as provider
        // data.
        handler.setUrl(t.ctaText);
        handler.setProviderData(f);

        final Intent intent = handler.buildViewIntent(context);
        // buildViewIntent can return null, and then no screen opens; the tracking block below
        // still runs.
        if (intent != null) {
            f.startActivity(intent);
        }

        // Tracking
        {
            // findContainingViewHolder returns null when v is not inside the fragment's
            // RecyclerView, and then no event is sent.
            final RecyclerView.ViewHolder vh = f.recyclerView.findContainingViewHolder(v);
            if (vh != null && vh.getItemViewType() == 2) {
                final TrackingManager tracker = f.getTracker();

                tracker.dispatchEvent(null, "Discussion_posted_in_tap",
                        tracker.buildDiscussionParams("Community",
                                "My_bookmarks",
                                t.category,
                                t.title,
                                null,
                                t.pinned));
            }
        }
    }

    @Override
    public void onParcelableAction(View v, Parcelable data) {
        final Topic2 t = (Topic2) data;
        final BookmarksFragment f = fragment;
        final ItemKeySet bookmarks = f.itemKeys;
        // With no key set loaded there is nothing to compare against, so the tap does nothing.
        if (bookmarks != null) {
            // The new state is the opposite of the current one: a topic already in the set is
            // passed as false (unbookmark), and a missing topic is passed as true.
            final boolean bookmarked = !bookmarks.containsItem(t);
            f.setBookmarked(t, bookmarked);
        }
    }

    @Override
    public void onAvailabilityChanged(boolean loading) {
        final OptionsAdapter adapter = fragment.adapter;
        // The callback argument is copied into the adapter's internetAvailable flag, and then
        // refresh is called so the adapter picks up the new value.
        adapter.internetAvailable = loading;
        adapter.refresh();
    }

    @Override
    public void onRetry() {
        fragment.executeRequest(2, 4, null);
    }

    @Override
    public void onClick(View v) {
        // Tracking
        final BookmarksFragment f = fragment;
        {
            // The tracking event is sent before the community screen is started.
            final TrackingManager tracker = f.getTracker();
            tracker.dispatchEvent(null, "Discussion_posted_in_see_all",
                    tracker.buildScreenParams("Community", "My_bookmarks"));
        }

        final Context context = v.getContext();
        final Intent intent = new Intent(context, CommunityActivity.class);

        final Bundle args = new Bundle();
        // CommunityActivity.putArguments fills the bundle, which is then attached to the intent as
        // extras.
        CommunityActivity.putArguments(args,
                4,
                context.getString(2132019326),
                null);

        intent.putExtras(args);
        f.startActivity(intent);
    }

    @Override
    public void onError(int error) {
        final BookmarksFragment f = fragment;
        final View v = f.getView();
        // getView is null when the fragment has no view, and then the error is dropped without a
        // snackbar.
        if (v != null) {
            final CustomSnackbar snackbar = StatusViews.createSnackbar(v, StatusViews.getMessageText(error, v), 0, 1);

            // Set transient bar listener.
            f.mPendingSnackbar = null;
            // Any earlier pending snackbar reference is cleared first. The new one gets a
            // TransientBarDismissListener tied to this fragment.
            snackbar.addCallback(new TransientBarDismissListener(f, 2));

            // The snackbar is shown only while the fragment's menu is visible, but it is kept in
            // mPendingSnackbar either way.
            if (f.isMenuVisible()) {
                snackbar.show();
            }

            f.mPendingSnackbar = snackbar;
        }
    }
}
