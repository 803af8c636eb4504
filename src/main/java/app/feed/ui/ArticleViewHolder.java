/*
 * Holds an article card whose body and action button both open links through the fragment carried
 * by a ProfileLoaderCallbacks listener. The thumbnail is handled by an ImageRequestFactory built
 * in the constructor. recycle() unregisters it, so a reused holder drops its pending image work.
 * The binder must assign item before clicks do anything.
 */
package app.feed.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.R;
import com.zennezo.ui.ArticleActivity;
import com.zennezo.ui.fragment.ItemCallback;
import com.zennezo.ui.fragment.ProfileLoaderCallbacks;
import com.zennezo.ui.fragment.NativeArticleFragment;
import com.zennezo.utils.Recyclable;
import app.imageloader.ImageLoader;
import content.articles.ArticleFootnote;

/**
 * Article holder with a thumbnail, a badge and an action button.
 */
public final class ArticleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, Recyclable {

    public final TextView titleView;
    public final TextView subtitleView;
    public final TextView actionButton;
    public final ImageView iconView;
    public final TextView badgeText;
    public final ImageView badgeIcon;
    public final View cardView;
    /**
     * Bound article; clicks are ignored while it is null.
     */
    public ArticleFootnote item;
    public final ProfileLoaderCallbacks listener;
    public final ImageLoader glideRequests;
    /**
     * Created once per holder, tied to iconView, ArticleActivity.FRAGMENT_ID and the value 1, and
     * released in recycle().
     */
    public final ImageRequestFactory thumbnailLoader;

    public ArticleViewHolder(@NonNull View itemView, @NonNull  ImageLoader glideRequests,
            @Nullable
            ProfileLoaderCallbacks listener,
            ItemCallback callback) {
        super(itemView);
        this.glideRequests = glideRequests;
        titleView = itemView.findViewById(android.R.id.text1);
        subtitleView = itemView.findViewById(android.R.id.text2);
        actionButton = itemView.findViewById(android.R.id.button1);
        iconView = itemView.findViewById(android.R.id.icon);
        badgeIcon = itemView.findViewById(R.id.image_badge);
        badgeText = itemView.findViewById(R.id.text_badge);
        cardView = itemView.findViewById(R.id.card_content);
        this.listener = listener;
        // Both views share this holder as their click listener, and onClick tells them apart by
        // view id.
        cardView.setOnClickListener(this);
        actionButton.setOnClickListener(this);
        thumbnailLoader = new ImageRequestFactory(
                callback,
                glideRequests,
                iconView,
                ArticleActivity.FRAGMENT_ID, 1);
    }

    @Override
    public void onClick(View v) {
        final ProfileLoaderCallbacks listener = this.listener;
        final ArticleFootnote item = this.item;
        // The listener and the item are first copied into locals, so the null check and the later
        // use see the same values.
        if (listener != null && item != null) {
            NativeArticleFragment f = listener.fragment;
            int id = v.getId();
            // The action button opens linkUrl with no emptiness check, while the card opens url
            // only when it is non-empty. Any other view id is ignored.
            if (id == android.R.id.button1) {
                f.openLink(item.linkUrl);
            } else if (id == R.id.card_content) {
                String url = item.url;
                if (!TextUtils.isEmpty(url)) {
                    f.openLink(url);
                }
            }
        }
    }

    @Override
    public void recycle() {
        // thumbnailLoader is final and set in the constructor; here it is handled through its
        // LazyImageHolder type.
        LazyImageHolder imageRequest = this.thumbnailLoader;
        if (imageRequest != null) {
            imageRequest.unregister();
        }
    }
}
