/*
 * One selectable avatar that loads its image with Picasso and acts as the load callback itself.
 * Only after a successful load does it accept clicks and report itself highlighted. The loading
 * flag is the shared state: bindView sets it, onSuccess clears it and onError sets it again.
 * fillHighlightAreaBounds gives the decoration the avatar's rectangle in the list's coordinates.
 */
package com.zennezo.ui.adapter.viewholder;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.zennezo.ui.UpdateAvatarActivity;
import com.zennezo.ui.adapter.EntryClickListener;
import com.zennezo.utils.PicassoRoundedImageTransformation;
import com.zennezo.utils.UIUtils;
import com.qualalia.view.R;

public class AvatarViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener, UpdateAvatarActivity.AvatarDecoration.HighlightViewHolder,
        UpdateAvatarActivity.BackgroundDecoration.Marker, Callback {

    public final Picasso picasso;
    public final Drawable placeholder;
    @NonNull
    public final EntryClickListener<String> clickListener;
    public final ImageView avatarView;
    /**
     * Starts true, so clicks and highlight are ignored until the first load succeeds.
     */
    public boolean loading = true;
    public String imageUrl;

    public AvatarViewHolder(
            View itemView,
            Picasso picasso,
            @NonNull EntryClickListener<String> clickListener) {
        super(itemView);
        this.picasso = picasso;
        this.clickListener = clickListener;
        // Loaded once per holder and used as both the placeholder and the error image.
        placeholder = UIUtils.getDrawable(itemView.getContext(), R.drawable.placeholder_circle);
        avatarView = (ImageView) itemView.findViewById(android.R.id.icon);
        avatarView.setOnClickListener(this);
    }

    public void bindView(String imageUrl) {
        this.imageUrl = imageUrl;
        // Reset before the new request, so while the new image loads the holder is treated as not
        // ready even if the previous one had loaded.
        loading = true;
        ViewGroup.LayoutParams params =
                CommunityEntryViewHolder.validate(avatarView.getLayoutParams());
        picasso.load(imageUrl)
                .resize(params.width, params.height)
                .centerCrop()
                .placeholder(placeholder)
                .error(placeholder)
                .transform(PicassoRoundedImageTransformation.INSTANCE)
                .into(avatarView, this);
    }

    @Override
    public void fillHighlightAreaBounds(Rect r) {
        // Adds the item's offset, the avatar's offset inside it and the item's translation, cast
        // to int. For example, left 100, avatar left 16 and translationX 8.6 give r.left = 124.
        r.left = itemView.getLeft() + avatarView.getLeft() + (int) itemView.getTranslationX();
        r.top = itemView.getTop() + avatarView.getTop() + (int) itemView.getTranslationY();
        r.right = r.left + avatarView.getWidth();
        r.bottom = r.top + avatarView.getHeight();
    }

    @Override
    public void onClick(View view) {
        // Clicks during loading or after a failed load are dropped, so the listener only receives
        // URLs that have actually been shown.
        if (!loading) {
            clickListener.onEntryClick(view, imageUrl);
        }
    }

    @Override
    public boolean isHighlighted(String imageUrl) {
        // TextUtils.equals treats two nulls as equal, but loading must also be false.
        return !loading && TextUtils.equals(this.imageUrl, imageUrl);
    }

    @Override
    public void onSuccess() {
        loading = false;
    }

    @Override
    public void onError(Exception e) {
        // A failed load keeps the holder unselectable until a later bind succeeds.
        loading = true;
    }
}
