/*
 * Shows one attachment preview image in a list row and reports taps on it. bindView stores title,
 * image url and link, then Picasso loads the url at low priority, resized to the image view's
 * validated layout size and center-cropped, with placeholder and error drawables. onClick hands
 * the stored values to the callback.
 */
package com.zennezo.ui.adapter.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.zennezo.ui.adapter.OnImageClickListener;
import com.qualalia.view.R;

public class PreviewAttachmentViewHolder
    extends RecyclerView.ViewHolder
    implements View.OnClickListener {

    public final ImageView imageView;
    public final Picasso picasso;
    public final OnImageClickListener mCallback;
    public String title;
    public String imageUrl;
    public String imageLink;

    public PreviewAttachmentViewHolder(View itemView,
                                       Picasso picasso,
                                       OnImageClickListener callback) {
        super(itemView);
        this.picasso = picasso;
        this.mCallback = callback;
        this.imageView = (ImageView) itemView.findViewById(android.R.id.icon);
        // The holder itself handles taps on the image.
        this.imageView.setOnClickListener(this);
    }

    public void bindView(@NonNull String title,
                         @NonNull String imageUrl,
                         @NonNull String imageLink) {
        this.title = title;
        this.imageUrl = imageUrl;
        this.imageLink = imageLink;
        // Width and height from the layout params, after CommunityEntryViewHolder.validate, become
        // the resize target.
        final ViewGroup.LayoutParams layoutParams = CommunityEntryViewHolder.validate(imageView.getLayoutParams());
        picasso.load(imageUrl)
                .error(R.drawable.ic_feed_alert)
                .placeholder(R.drawable.placeholder_community_rect)
                .resize(layoutParams.width, layoutParams.height)
                .centerCrop()
                .priority(Picasso.Priority.LOW)
                .into(imageView);
    }

    @Override
    public void onClick(View v) {
        // imageUrl stays null until the first bindView, so earlier taps are ignored.
        if (imageUrl != null) {
            mCallback.onClick(v, this.title, this.imageUrl, this.imageLink);
        }
    }
}
