/*
 * Carousel holder for video feed items, registered under the module tag Video_carousel. Icon
 * binding shows the play icon only when the item has an image URL. A tap looks up the held item in
 * items and reports its position. Visibility changes are ignored, and an impression event is
 * created for every non-null item. The owner fills the public fields items, videoId and
 * videoTitle.
 */
package app.feed.ui;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

import com.zennezo.R;

import app.article.adapter.FeedActionListener;
import app.ads2.ContentEntry;
import app.decor.VideoItem;
import app.imageloader.ImageLoader;
import app.imageloader.ImageLoaderImpl;
import app.imageloader.ImageRequest;
import app.tracking4.FeedItemEvent;
import app.tracking4.ModuleFeature;

public final class VideoCarouselViewHolder extends FeedItemViewHolder implements VideoItem {

    public final View playIcon;
    /**
     * The whole carousel list, searched by onClick for the held item, so it must be set before any
     * tap.
     */
    public ArrayList items;
    public String videoTitle;
    public String videoId;

    public VideoCarouselViewHolder(@Nullable FeedActionListener callbacks, @NonNull View itemView, @NonNull ImageLoader imageLoader) {
        super(itemView, "Video_carousel", callbacks, imageLoader);
        playIcon = itemView.findViewById(android.R.id.icon);
        itemView.setClipToOutline(true);
    }

    @Override
    public String getVideoId() {
        return videoId;
    }

    @Override
    public String getContentId() {
        // The content id reported here is the video title, not videoId.
        return videoTitle;
    }

    @Override
    public void bindIcon(ContentEntry item) {
        ImageView view = this.icon;
        // With no item, the static placeholder is shown instead of starting a load. An empty image
        // URL clears the pending load, the play icon and the image.
        if (item != null) {
            if (TextUtils.isEmpty(item.imageUrl)) {
                ((ImageLoaderImpl) this.imageLoader).loadInto(view);
                this.playIcon.setVisibility(View.GONE);
                view.setImageDrawable(null);
                return;
            }
            this.playIcon.setVisibility(View.VISIBLE);
            Context context = view.getContext();
            Resources resources = context.getResources();
            // The height comes from the imageThumbnailWidth dimension, and the width is passed as
            // 0.
            int requiredHeight = resources.getDimensionPixelSize(R.dimen.imageThumbnailWidth);
            String url = item.imageUrl;
            ImageRequest request = ((ImageLoaderImpl) this.imageLoader).loadUrl(url);
            int requiredWidth = 0;
            request.override(requiredWidth, requiredHeight);
            request.centerCrop();
            request.error(R.drawable.laptop_placeholder);
            request.fitCenter();
            request.into(view);
        } else {
            view.setImageResource(R.drawable.laptop_placeholder);
        }
    }

    @Override
    public void onClick(View v) {
        final FeedActionListener actionListener = this.callbacks;
        if (actionListener != null) {
            ContentEntry item = this.item;
            // Linear search using Objects.equals in which the first match wins: for items [a, b,
            // item] the index is 2. If the held item is absent, index stays -1 and no update is
            // sent.
            int index = -1;
            int i = 0;
            Iterator iterator = items.iterator();
            while (iterator.hasNext()) {
                Object it = iterator.next();
                if (Objects.equals(it, item)) {
                    index = i;
                    break;
                }
                i++;
            }
            if (index != -1) {
                actionListener.onListUpdate(v, items, index, true);
            }
        }
    }

    @Override
    public void trackVisibility(boolean visible, ContentEntry item) {
    }

    @Override
    public ModuleFeature createImpression(String moduleId, String position, String contentId, ContentEntry item) {
        // A null item gives no impression; otherwise the event is built from the given ids, the
        // item and the value 2.
        return null != item ? new FeedItemEvent(moduleId, position, contentId, item, 2) : null;
    }
}
