/*
 * Adds nothing to ButtonItemHolder; FeedAdsAdapter creates it for view type 6 and fills its icon
 * and title.
 */
package app.community2;

import app.feed.ui.ButtonItemHolder;

import app.imageloader.ImageLoader;
import app.delegate2.Delegate;

import android.view.View;

public final class PlaceholderViewHolder extends ButtonItemHolder {

    public PlaceholderViewHolder(
            View itemView,
            ImageLoader loader,
            Delegate handler) {
        super(itemView, loader, handler);
    }
}
