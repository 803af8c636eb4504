/*
 * Feed holder for inline articles, registered under the fixed module tag Inline_article. Featured
 * ContentSource items get their own image request with rounded corners and a 44dp overlay
 * drawable, while all other items use the superclass image binding. Tracking works like the
 * healing holder: no preview impression, a scroll-reach impression keyed by the tag, and a tap
 * event built with the screen id Healing.
 */
package app.feed.ui;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.LinkedHashMap;

import com.zennezo.R;

import app.article.adapter.FeedActionListener;
import app.imageloader.ImageLoader;
import app.imageloader.ImageLoaderImpl;
import app.imageloader.ImageRequest;
import app.ads2.ContentEntry;
import app.ads2.ContentSource;
import app.tracking4.FeedScrollReachEvent;
import app.tracking4.ModuleFeature;
import app.tracking4.TrackingHelper;
import app.tracking4.TrackingManager;
import com.zennezo.utils.CommonUtils;
import transformations.DrawableOverlayTransformation;
import transformations.RoundedCornersTransformation;

public final class InlineArticleViewHolder extends FeedItemViewHolder {

    /**
     * Overlay used for featured images. Its bounds are fixed at 44dp by 44dp, for example 132 by
     * 132 pixels at a density of 3.
     */
    public final Drawable placeholder;
    /**
     * Read by createImpression and trackClick, and null until the owner sets it.
     */
    public String tag;

    public InlineArticleViewHolder(@NonNull View itemView, @Nullable ImageLoader glideRequests,
            @Nullable FeedActionListener callback) {
        super(itemView, "Inline_article", callback, glideRequests);
        placeholder = CommonUtils.getDrawableCompat(itemView.getContext(),  R.drawable.placeholder_pregnancy);
        final int w = CommonUtils.dpToPx(itemView.getContext(), 44.0f);
        placeholder.setBounds(0, 0, w, w);
    }

    @Override
    public void bindImage(ContentEntry item) {
        // An item that is not a ContentSource, or whose featured2 flag is false, takes the default
        // superclass path.
        boolean featured = item instanceof ContentSource && ((ContentSource)item).featured2;
        if (!featured) {
            super.bindImage(item);
        } else {
            ImageView view = this.icon;
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            // The request is sized to the layout width and height, so that size is checked first.
            CommonUtils.requirePositiveSize(lp);
            String url = item.imageUrl;
            ImageRequest request = ((ImageLoaderImpl) this.imageLoader).loadUrl(url);
            request.override(lp.width, lp.height);
            request.setup();
            request.centerCrop();
            Resources resources = view.getResources();
            // The corner radius is read from R.dimen.cornerRadius in pixels.
            request.transform(new RoundedCornersTransformation(resources.getDimension(R.dimen.cornerRadius)));
            // The same laptop placeholder is shown while loading and on error.
            request.error(R.drawable.laptop_placeholder);
            request.placeholder(R.drawable.laptop_placeholder);
            // Adds the 44dp placeholder drawable to the request as an overlay transformation.
            request.transform(new DrawableOverlayTransformation(this.placeholder));
            request.into(view);
        }
    }

    @Override
    public ModuleFeature createPreviewImpression(String moduleId, String position, String contentId,
            ContentEntry item) {
        return null;
    }

    @Override
    public ModuleFeature createImpression(String moduleId, String position, String contentId,
            ContentEntry item) {
        // callbacks must be non-null here, even though the constructor accepts null.
        return new FeedScrollReachEvent(this.callbacks.getAdSlot(), this.tag, 0);
    }

    /**
     * The click event is built from the held item, the screen id Healing and the callbacks' label.
     * It is dispatched only when TrackingManager.isMissingOrInactive accepts the item.
     */
    @Override
    public void trackClick(ContentEntry item) {
        TrackingManager trackingManager = TrackingManager.getInstance(this.itemView.getContext());
        ContentEntry entry = this.item;
        String screenId = "Healing";
        String position = this.callbacks.getLabel2();
        String moduleId = this.tag;
        // The click is dropped when isMissingOrInactive rejects the held item.
        if (TrackingManager.isMissingOrInactive(entry)) {
            LinkedHashMap params = trackingManager.buildScreenParams(screenId, position);
            String eventId = TrackingHelper.formatTemplate("Feed_^1_tap", moduleId);
            trackingManager.dispatchEvent(null, eventId, params);
        }
    }
}
