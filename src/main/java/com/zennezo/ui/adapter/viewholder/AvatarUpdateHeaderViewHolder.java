/*
 * A header showing the user's avatar and a title, both clickable through one shared listener.
 * bindView() shows a placeholder background when the URL is empty. Otherwise it loads the avatar
 * through the given Picasso instance, resized to the view's layout size, centre-cropped and
 * rounded.
 */
package com.zennezo.ui.adapter.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.zennezo.utils.PicassoRoundedImageTransformation;
import com.zennezo.utils.UIUtils;
import com.qualalia.view.R;

public class AvatarUpdateHeaderViewHolder extends RecyclerView.ViewHolder {

    public final Picasso picasso;
    public final TextView titleView;
    public final ImageView avatarView;

    public AvatarUpdateHeaderViewHolder(
            View itemView, Picasso picasso, View.OnClickListener clickListener) {
        super(itemView);
        this.picasso = picasso;
        avatarView = itemView.findViewById(R.id.user_avatar);
        titleView = itemView.findViewById(android.R.id.title);

        avatarView.setOnClickListener(clickListener);
        titleView.setOnClickListener(clickListener);
    }

    public final void loadAvatar(ImageView imageView, String avatarUrl) {
        // The target size comes from the layout params after validate(), because Picasso's
        // centerCrop needs an explicit resize.
        ViewGroup.LayoutParams params =
                CommunityEntryViewHolder.validate(imageView.getLayoutParams());
        picasso.load(avatarUrl)
                .resize(params.width, params.height)
                .centerCrop()
                .transform(PicassoRoundedImageTransformation.INSTANCE)
                .into(avatarView);
    }

    public void bindView(String avatarUrl) {
        if (TextUtils.isEmpty(avatarUrl)) {
            // The drawable is cleared so the placeholder background is not covered by an image
            // from an earlier bind.
            avatarView.setImageDrawable(null);
            avatarView.setBackground(UIUtils.getDrawable(
                    avatarView.getContext(), R.drawable.ic_avatar_circle_placeholder_large));
        } else {
            // The placeholder background is removed first so it cannot show around or behind the
            // rounded avatar.
            avatarView.setBackground(null);
            loadAvatar(avatarView, avatarUrl);
        }
    }
}
