/*
 * Binds a feed entry whose picture is loaded into the inherited icon view through one reused
 * ImageTarget, and sends taps either to the bottom button handler or to an item click with
 * tracking.
 */
package app.feed.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ads2.ContentEntry;
import app.ads2.TimedEntry;
import app.article.adapter.FeedActionListener;
import app.imageloader.ImageLoader;
import app.imageloader.ImageLoaderImpl;
import app.imageloader.ImageRequest;
import app.tracking4.TrackingManager;
import com.zennezo.R;
import com.zennezo.utils.CommonUtils;

public final class ImageItemHolder extends FeedItemViewHolder {

    public ImageTarget imageTarget;

    public TimedEntry entry;

    public ImageItemHolder(@NonNull View itemView, @Nullable String label, @Nullable FeedActionListener callbacks, @NonNull ImageLoader imageLoader) {
        super(itemView, label, callbacks, imageLoader);
    }

    @Override
    public final void bindImage(@NonNull ContentEntry contentEntry) {
        ImageView iv = icon;
        ImageTarget listener = imageTarget;
        if (listener == null) {
            listener = new ImageTarget(iv);
            imageTarget = listener;
        }
        // The request is resized to the layout params' width and height in pixels, so the view
        // needs fixed sizes there; MATCH_PARENT and WRAP_CONTENT are negative constants.
        ViewGroup.LayoutParams layoutParams = iv.getLayoutParams();
        CommonUtils.requirePositiveSize(layoutParams);
        ImageRequest request = ((ImageLoaderImpl) imageLoader).loadUrl(contentEntry.imageUrl);
        request.resize(layoutParams.width, layoutParams.height);
        request.centerCrop();
        request.noFade();
        // The same drawable serves as both placeholder and error image, so a failed load looks
        // like one still in progress.
        request.placeholder(R.drawable.feed_entry_image_error);
        request.error(R.drawable.feed_entry_image_error);
        request.into(listener);
    }

    @Override
    public final void onVisibilityChange(View view, boolean visible) {
    }

    @Override
    public final void onClick(View v) {
        FeedActionListener l = callbacks;
        TimedEntry item = entry;
        // Taps are dropped until callbacks exist and an entry has been set.
        if (l == null || item == null) {
            return;
        }

        int id = v.getId();
        if (id == R.id.bottom_button) {
            l.onBottomButtonClick(v, item);
        } else {
            // The tap event is sent only when source is set, and it is sent before the click is
            // passed on.
            if (source != null) {
                TrackingManager tracker = TrackingManager.getInstance(itemView.getContext());
                tracker.dispatchEvent(null, "Recently_viewed_tap", tracker.buildScreenParams(l.getSubtitle2(), l.getLabel2()));
            }
            l.onItemClick2(v, item.content);
        }
    }

}
