/*
 * Feed item holder for inline articles that gives featured content sources a rounded, overlaid
 * image and reports taps and impressions with a tracking source label. Entries that are not
 * featured fall back to the base image binding. trackingSource is not set in this class;
 * trackClick and createImpression read it.
 */
package app.feed.ui;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.ads2.ContentEntry;
import app.ads2.ContentSource;
import app.article.adapter.FeedActionListener;
import app.imageloader.ImageLoader;
import app.imageloader.ImageLoaderImpl;
import app.imageloader.ImageRequest;
import app.tracking4.ModuleFeature;
import app.tracking4.FeedScrollReachEvent;
import app.tracking4.TrackingHelper;
import app.tracking4.TrackingManager;
import com.zennezo.utils.CommonUtils;
import transformations.DrawableOverlayTransformation;
import transformations.RoundedCornersTransformation;

import java.util.LinkedHashMap;

public final class InlineArticleHolder extends FeedItemViewHolder {
    public final Drawable placeholderDrawable;
    public String trackingSource;

    public InlineArticleHolder(
            View itemView,
            ImageLoader imageLoader,
            FeedActionListener callbacks) {
        super(itemView, "Inline_article", callbacks, imageLoader);

        // The drawable is laid over featured images by the overlay transformation; a Drawable
        // draws inside its bounds, so they are fixed here to a 44 dp square converted to pixels.
        placeholderDrawable = CommonUtils.getDrawableCompat(itemView.getContext(), 2131231617);

        int side = CommonUtils.dpToPx(itemView.getContext(), 44.0f);
        placeholderDrawable.setBounds(0, 0, side, side);
    }

    @Override
    public final void bindImage(ContentEntry item) {
        final boolean featured;
        // Only a ContentSource can be featured, and only when its featured2 flag is true; every
        // other entry type takes the base path.
        if (item instanceof ContentSource) {
            final ContentSource cp = (ContentSource) item;
            featured = cp.featured2;
        } else featured = false;
        if (featured) {
            final ImageLoader loader = this.imageLoader;
            final ImageView image = this.icon;
            final ViewGroup.LayoutParams lp = image.getLayoutParams();
            // Checked before the layout width and height are used as the resize target.
            CommonUtils.requirePositiveSize(lp);
            final ImageRequest request = ((ImageLoaderImpl) loader).loadUrl(item.imageUrl);
            request.resize(lp.width, lp.height);
            request.centerCrop();
            request.noFade();
            request.transform(new RoundedCornersTransformation(image.getResources().getDimension(2131165643)));
            // The same constant serves as the placeholder while loading and as the error image.
            request.placeholder(2131231843);
            request.error(2131231843);
            // Transformations are added in this order: rounded corners first, then the drawable
            // overlay.
            request.transform(new DrawableOverlayTransformation(placeholderDrawable));
            request.into(image);
        } else {
            super.bindImage(item);
        }
    }

    @Override
    public final void trackClick(ContentEntry entry) {
        FeedActionListener callbacks = this.callbacks;
        if (callbacks != null) {
            final String module = callbacks.getSubtitle2();
            final String section = callbacks.getLabel2();
            final TrackingManager tracker = TrackingManager.getInstance(this.itemView.getContext());
            final String source = this.trackingSource;
            // An event is sent only when callbacks is present and isMissingOrInactive accepts the
            // entry; it carries screen params built from the callbacks' module and section, and an
            // action name made from the Feed_^1_tap template and the tracking source.
            if (TrackingManager.isMissingOrInactive(entry)) {
                LinkedHashMap<String, String> params = tracker.buildScreenParams(module, section);
                String action = TrackingHelper.formatTemplate("Feed_^1_tap", source);
                tracker.dispatchEvent(null, action, params);
            }
        }
    }

    /**
     * Null without callbacks; otherwise a FeedScrollReachEvent built from the ad slot,
     * trackingSource and the constant 0.
     */
    @Override
    public final ModuleFeature createImpression(String module, String rowNo, String itemNo, ContentEntry item) {
        final FeedActionListener callbacks = this.callbacks;
        return callbacks == null ? null : new FeedScrollReachEvent(callbacks.getAdSlot(), this.trackingSource, 0);
    }

    /**
     * Inline articles have no preview impression.
     */
    @Override
    public final ModuleFeature createPreviewImpression(String module, String rowNo, String itemNo, ContentEntry item) {
        return null;
    }
}
