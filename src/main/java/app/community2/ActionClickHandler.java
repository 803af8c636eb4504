/*
 * Routes events from CommunityDiscoverFragment's list back to the fragment, with actionType
 * choosing what an item click means. Type 2 treats the item as an Attachment category, logs a
 * category tap and opens CommunityActivity with the category. Type 3 opens the active-discussions
 * screen and ignores the item. Every other type treats the item as a Group2 and opens that group.
 * Network availability, retries, closed ads and error ids are turned into fragment state updates,
 * reloads, tracking calls or a snackbar.
 */
package app.community2;

import com.zennezo.ui.fragment.discover.CommunityDiscoverFragment;
import com.zennezo.content.model.PregnancyFeed.AbstractAdEntry;
import app.adapter2.ObjectActionListener;
import app.feed.model.Attachment;
import app.feed.model.Group2;
import app.feed.ui.StatusViews;
import app.network.NetworkAvailabilityListener;
import app.tracking4.TrackingHelper;
import app.tracking4.TrackingManager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zennezo.R;
import com.zennezo.ad.viewholders.OnNativeAdCloseListener;
import com.zennezo.ui.CommunityActivity;
import com.zennezo.ui.CustomSnackbar;
import com.zennezo.ui.fragment.CategoryDetailFragment;
import com.zennezo.ui.fragment.ErrorListener;

import java.util.LinkedHashMap;

public final class ActionClickHandler
        implements NetworkAvailabilityListener, ErrorListener, ObjectActionListener, LoadMoreListener, OnNativeAdCloseListener {

    /**
     * Fixed at construction. DiscoveryViewHolder forwards its button1 clicks here with a null
     * item.
     */
    public final int actionType;
    public final CommunityDiscoverFragment fragment;

    public ActionClickHandler(CommunityDiscoverFragment host, int actionType) {
        this.actionType = actionType;
        this.fragment = host;
    }

    @Override
    public void onItemClick2(View view, Object item) {
        CommunityDiscoverFragment host = this.fragment;
        switch (this.actionType) {
            case 2: {
                final Attachment category = (Attachment) item;
                final TrackingManager tracking = TrackingManager.getInstance(view.getContext());
                final LinkedHashMap<String, String> map = tracking.buildScreenParams("Community", "Discover");
                // The category's mimeType is added to the screen params only when it is non-empty,
                // and the map is then dispatched as the tap event.
                TrackingHelper.putIfNotEmpty("Group_category", category.mimeType, map);
                tracking.dispatchEvent(null, "Community_category_tap", map);

                Intent activity = new Intent(view.getContext(), CommunityActivity.class);
                // Actual arguments.
                Bundle arguments = new Bundle();
                // The category travels in a nested bundle under CATEGORY_ARG. That bundle goes to
                // putArguments along with 3 and the category's mimeType.
                Bundle categoryArguments = new Bundle();
                categoryArguments.putParcelable(CategoryDetailFragment.CATEGORY_ARG, category);
                CommunityActivity.putArguments(arguments, 3,
                        category.mimeType, categoryArguments);
                activity.putExtras(arguments);
                host.startActivity(activity);
                return;
            }
            case 3: {
                // Active discussion.
                Intent activity = new Intent(view.getContext(), CommunityActivity.class);
                // Actual arguments.
                Bundle arguments = new Bundle();
                Context context = view.getContext();
                String displayName = context.getString(R.string.community_active_discussions_title);
                // No nested bundle is needed here, so null takes its place. The displayed name
                // comes from a string resource.
                CommunityActivity.putArguments(arguments, 5, displayName, null);
                activity.putExtras(arguments);
                host.startActivity(activity);
                return;
            }
            default: {
                // Any actionType other than 2 or 3 lands here, so item must be a Group2 or the
                // cast throws. Its iconUrl is what createIntent receives.
                Group2 group = (Group2) item;
                host.startActivity(CommunityActivity.createIntent(view.getContext(), group.iconUrl));
                return;
            }
        }
    }

    @Override
    public void onAvailabilityChanged(boolean loading) {
        CommunityDiscoverFragment host = this.fragment;
        // A true value also refreshes the feed. False only updates the no-internet placeholder.
        host.networkAvailable = loading;
        host.updateNoInternetPlaceholder();
        if (loading) {
            host.reloadFeed();
        }
    }

    @Override
    public void onRetry() {
        // A retry reloads the screen's content, restarting its loaders.
        this.fragment.loadContent(true);
    }

    @Override
    public void onCloseAd(AbstractAdEntry<?> ad) {
        CommunityDiscoverFragment host = this.fragment;
        // The closed ad is only recorded as a hide event for the Community/Discover screen.
        TrackingManager.getInstance(host.requireContext()).trackHideAd("Community", "Discover");
    }

    @Override
    public void onError(int errorId) {
        CommunityDiscoverFragment host = this.fragment;
        View view = host.getView();
        // When the fragment has no view, the error is dropped and no snackbar is created.
        if (view != null) {

            CustomSnackbar snackbar = StatusViews.createSnackbar(view,
                    StatusViews.getMessageText(errorId, view),
                    0, 1);
            // The field is cleared while the new snackbar is being set up and assigned once setup
            // is done, so host.snackbar ends up pointing at this snackbar.
            host.snackbar = null;
            snackbar.addCallback(new TransientBarDismissListener(host, 0));
            // The snackbar is created and stored even when the menu is hidden, but it is shown
            // only while the fragment's menu is visible.
            if (host.isMenuVisible()) {
                snackbar.show();
            }
            host.snackbar = snackbar;
        }
    }

}
