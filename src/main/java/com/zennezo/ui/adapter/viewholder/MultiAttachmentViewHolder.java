/*
 * Shows the first image of a set of photos and, when the set has more than one photo, a counter
 * that opens the whole set. The array overload of bindView binds the preview through the
 * superclass and keeps the id, caption and URLs for click handling. The single-URL overload always
 * throws, so callers must use the array form.
 */
package com.zennezo.ui.adapter.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.squareup.picasso.Picasso;
import com.zennezo.ui.adapter.OnImageClickListener;
import com.qualalia.view.R;

public class MultiAttachmentViewHolder extends PreviewAttachmentViewHolder {

    public final TextView photoCounterView;

    public String contentId;
    public String caption;
    public String[] photoUrls;

    public MultiAttachmentViewHolder(View itemView,
                                     Picasso picasso,
                                     OnImageClickListener onImageClickListener) {
        super(itemView, picasso, onImageClickListener);
        photoCounterView = itemView.findViewById(R.id.photo_counter);
        photoCounterView.setOnClickListener(this);
    }

    /**
     * photoUrls needs at least one element, because index 0 is read at once. For example, 3 URLs
     * show the counter formatted with 3, and 1 URL hides it.
     */
    public void bindView(@NonNull String contentId, @NonNull String[] photoUrls,
                         @NonNull String caption) {
        // super is named explicitly because this class's own single-URL overload throws.
        super.bindView(contentId, photoUrls[0], caption);
        this.contentId = contentId;
        this.caption = caption;
        this.photoUrls = photoUrls;
        int imageCount = photoUrls.length;
        if (imageCount > 1) {
            photoCounterView.setVisibility(View.VISIBLE);
            photoCounterView.setText(photoCounterView.getResources().
                    getString(R.string.community_more_photos_count_fmt, imageCount));
        } else {
            // INVISIBLE keeps the counter's layout space, and clearing the text stops a recycled
            // holder from showing an old count.
            photoCounterView.setVisibility(View.INVISIBLE);
            photoCounterView.setText(null);
        }
    }

    @Override
    public void bindView(@NonNull String contentId, @NonNull String photoUrl, @NonNull String caption) {
        throw new UnsupportedOperationException("Use bindView(String[]) instead.");
    }

    @Override
    public void onClick(View v) {
        if (v == photoCounterView) {
            // The counter passes the full URL array, with the first URL as the selected one. Other
            // views keep the superclass behaviour.
            mCallback.onClick(v, contentId, photoUrls[0], photoUrls, caption);
        } else {
            super.onClick(v);
        }
    }
}
