/*
 * Thumbnail holder whose bind stores the item id and URLs, then starts a low-priority image load
 * sized to the image view's layout params. A tap on the image passes these values to the
 * ArgsBuilder's onShare, together with the suggestions of the SuggestionAdapter that owns the
 * handler. Taps before bind, or after a bind with a null image URL, do nothing.
 */
package app.feed.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.zennezo.R;

import app.adapter2.SuggestionAdapter;
import app.consent2.ArgsBuilder;
import app.imageloader.ImageLoader;
import app.imageloader.ImageLoaderImpl;
import app.imageloader.ImageRequest;
import com.zennezo.utils.CommonUtils;

/**
 * Thumbnail holder. Loads the image asynchronously and handles clicks.
 */
public class ThumbnailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public final ImageView imageView;
    public  final ArgsBuilder clickHandler;
    public final ImageLoader glideRequests;
    /**
     * These three fields are written only by bind and read on click.
     */
    public String itemId;
    public String imageUrl;
    public String linkUrl;

    public ThumbnailViewHolder(@NonNull View itemView, @NonNull  ImageLoader glideRequests,
            @NonNull ArgsBuilder clickHandler) {
        super(itemView);
        this.glideRequests = glideRequests;
        this.clickHandler = clickHandler;
        imageView = itemView.findViewById(android.R.id.icon);
        imageView.setOnClickListener(this);
    }

    public void bind(String id, String imageUrl, String linkUrl) {
        this.itemId = id;
        this.imageUrl = imageUrl;
        this.linkUrl = linkUrl;
        ImageView imageView = this.imageView;
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        // The override below passes lp.width and lp.height straight to the request as its target
        // size.
        CommonUtils.requirePositiveSize(lp);
        ImageRequest request = ((ImageLoaderImpl) this.glideRequests).loadUrl(imageUrl);
        request.placeholder(R.drawable.ic_placeholder);
        request.error(R.drawable.laptop_placeholder);
        request.override(lp.width, lp.height);
        request.setup();
        // The priority is set on the underlying Glide RequestBuilder after setup, and the builder
        // field is replaced with the returned builder.
        request.builder = (RequestBuilder) request.builder.priority(Priority.LOW);
        request.into(imageView);
    }

    @Override
    public void onClick(View v) {
        String imageUrl = this.imageUrl;
        if (imageUrl != null) {
            ArgsBuilder clickHandler = this.clickHandler;
            // clickHandler.owner is cast to SuggestionAdapter, so this holder only works with a
            // handler owned by that adapter.
            clickHandler.onShare(v, itemId, imageUrl,
                    ((SuggestionAdapter) clickHandler.owner).suggestions, linkUrl);
        }
    }
}
