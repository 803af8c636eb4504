/*
 * Feed card whose icon is a rounded, center-cropped image loaded from the entry's URL, with a
 * placeholder when there is no entry or no URL. It also builds impression events and logs taps as
 * inline article taps.
 */
package app.feed.ui;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.ads2.ContentEntry;
import app.article.adapter.FeedActionListener;
import app.imageloader.ImageLoader;
import app.imageloader.ImageLoaderImpl;
import app.imageloader.ImageRequest;
import app.tracking4.ModuleFeature;
import app.tracking4.RecommendedItemEvent;
import app.tracking4.Trackable;
import app.tracking4.TrackingManager;

import com.zennezo.R;
import com.zennezo.utils.CommonUtils;

import transformations.RoundedCornersTransformation;

public final class ImageCardViewHolder extends FeedItemViewHolder {

    public ImageCardViewHolder(View itemView, String listKey, FeedActionListener listener, ImageLoader loader) {
        super(itemView, listKey, listener, loader);
    }

    @Override
    public void bindIcon(ContentEntry item) {
        ImageView iconView = icon;

        // The placeholder covers a missing entry and an empty or null URL; only a real URL reaches
        // bindImage.
        if (item == null) {
            iconView.setImageResource(R.drawable.img_placeholder);
        } else if (TextUtils.isEmpty(item.imageUrl)) {
            iconView.setImageResource(R.drawable.img_placeholder);
        } else {
            bindImage(item);
        }
    }

    @Override
    public void bindImage(ContentEntry item) {
        ImageView iconView = icon;
        ViewGroup.LayoutParams lp = iconView.getLayoutParams();
        // lp.width and lp.height are passed to resize as pixel sizes, so a MATCH_PARENT (-1) or
        // WRAP_CONTENT (-2) value would not be a real size.
        CommonUtils.requirePositiveSize(lp);
        // imageLoader must be an ImageLoaderImpl or the cast throws.
        ImageRequest request = ((ImageLoaderImpl) imageLoader).loadUrl(item.imageUrl);
        request.resize(lp.width, lp.height);
        request.centerCrop();
        request.onlyScaleDown();
        request.transform(new RoundedCornersTransformation(
                iconView.getResources().getDimension(R.dimen.card_image_corner_radius)));
        request.placeholder(R.drawable.img_placeholder);
        request.error(R.drawable.img_placeholder);
        request.into(iconView);
    }

    @Override
    public ModuleFeature createImpression(String slot, String spanKey, String key, ContentEntry item) {
        if (item == null) {
            // A missing entry produces no event; the caller gets null.
            return null;
        }
        return new RecommendedItemEvent(slot, spanKey, key, null, item, 2);
    }

    @Override
    public void trackClick(ContentEntry item) {
        // Both stay null when there are no callbacks.
        String fragment = null, category = null;

        Trackable ev = callbacks;
        if (ev != null) {
            fragment = ev.getLabel2();
            category = ev.getSubtitle2();
        }
        TrackingManager.getInstance(itemView.getContext())
                .trackTopicItemTap(category, fragment, "Inline_article", null, item);
    }
}
