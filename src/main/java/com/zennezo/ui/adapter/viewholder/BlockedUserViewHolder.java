/*
 * Shows one blocked author as a name, an avatar and an unblock control whose click goes to the
 * EntryClickListener with that author. Avatars load through the supplied Picasso instance.
 * onBindIcon prepares a UserAvatarDrawable and either shows it directly or uses it as the error
 * image of a round load. The loadImage overloads take the target size from layout params (checked
 * by validate) or from dimension resources. The two loadImageWith methods build the same request
 * and differ only in the kind of error image.
 */
package com.zennezo.ui.adapter.viewholder;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DimenRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Px;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.zennezo.content.model.community.Author;
import com.zennezo.ui.adapter.EntryClickListener;
import com.zennezo.ui.view.UserAvatarDrawable;
import com.zennezo.utils.PicassoRoundedImageTransformation;
import com.qualalia.view.R;

public class BlockedUserViewHolder extends RecyclerView.ViewHolder {

    public final TextView nameView;
    public final ImageView avatarView;
    public final View unblockView;
    public final EntryClickListener entryClickListener;
    public final Picasso mImageLoader;

    public BlockedUserViewHolder(View itemView,
                                 @NonNull Picasso imageLoader,
                                 EntryClickListener clickListener) {
        super(itemView);
        this.mImageLoader = imageLoader;
        this.entryClickListener = clickListener;
        nameView = itemView.findViewById(R.id.blocked_user_name);
        avatarView = itemView.findViewById(R.id.blocked_user_avatar);
        unblockView = itemView.findViewById(R.id.unblock_user);
    }

    public void bindView(@NonNull Author author) {
        onBindTitle(nameView, author);
        onBindIcon(avatarView, author);
        // The lambda captures this bind's author, so the click reports the author the holder was
        // last bound to.
        unblockView.setOnClickListener((view) -> onUnblockClick(author, view));
    }

    public void onBindIcon(ImageView avatarView, Author author) {
        Context context = avatarView.getContext();

        // Reuses a UserAvatarDrawable already on the view when rebinding. A new one is created
        // only when the view holds some other drawable or none.
        Drawable drawable = avatarView.getDrawable();
        UserAvatarDrawable drawable2;

        if (drawable instanceof UserAvatarDrawable) {
            drawable2 = (UserAvatarDrawable) drawable;
        } else {
            drawable2 = new UserAvatarDrawable(context);
        }

        drawable2.setUserName(context, author.getName());

        String avatarUrl;
        // With an avatar URL, the name drawable becomes the error image of a round load, so it
        // shows if the download fails; without a URL it is set at once.
        if (!TextUtils.isEmpty(avatarUrl = author.getAvatarUrl())) {
            loadImage(avatarView, avatarUrl, drawable2, true);
        } else {
            setIcon(avatarView, drawable2);
        }
    }

    private void onUnblockClick(final Author author, @NonNull final View view) {
        this.entryClickListener.onEntryClick(view, author);
    }

    public void onBindTitle(@NonNull TextView titleView, @NonNull Author author) {
        titleView.setText(author.getName());
    }

    public final void setIcon(@NonNull ImageView iconView, Drawable drawable) {
        iconView.setImageDrawable(drawable);
    }

    public final void loadImage(@NonNull ImageView imageView,
                                @NonNull String url,
                                @DrawableRes int errorResId,
                                boolean round) {
        android.view.ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params = validate(params);
        loadImageWithErrorRes(imageView, url, errorResId, params.width, params.height, round);
    }

    /**
     * Resolves both dimension resources to whole pixels with getDimensionPixelSize, so this size
     * ignores the view's layout params.
     */
    public final void loadImage(@NonNull ImageView imageView,
                                @NonNull String url,
                                @DrawableRes int errorResId,
                                @DimenRes int widthResId,
                                @DimenRes int heightResId,
                                boolean round) {
        final Resources r = imageView.getResources();
        loadImageWithErrorRes(imageView, url, errorResId,
                r.getDimensionPixelSize(widthResId), r.getDimensionPixelSize(heightResId), round);
    }

    public final void loadImage(@NonNull ImageView imageView,
                                @NonNull String url,
                                Drawable errorDrawable,
                                boolean round) {
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params = validate(params);
        loadImageWithErrorDrawable(imageView, url, errorDrawable, params.width, params.height, round);
    }

    /**
     * Throws only when both width and height are zero or negative; MATCH_PARENT (-1) and
     * WRAP_CONTENT (-2) count as non-positive. A 48px by WRAP_CONTENT view passes; a MATCH_PARENT
     * by WRAP_CONTENT view throws IllegalArgumentException.
     */
    @NonNull
    public static ViewGroup.LayoutParams validate(ViewGroup.LayoutParams params) {
        if (params.width <= 0 && params.height <= 0) {
            throw new IllegalArgumentException(
                    "View must have at least one positive dimension");
        }
        return params;
    }

    /**
     * Picasso's centerCrop needs a resize target, which resize supplies first. The placeholder is
     * the circle drawable for round images and the rectangular one otherwise. The rounding
     * transformation is added only when round is true.
     */
    public final void loadImageWithErrorRes(@NonNull ImageView imageView,
                                            @NonNull String url,
                                            @DrawableRes final int errorResId,
                                            @Px final int width,
                                            @Px final int height,
                                            final boolean round) {
        RequestCreator requestCreator = mImageLoader.load(url)
                .resize(width, height)
                .centerCrop()
                .placeholder(round ? R.drawable.placeholder_circle : R.drawable.placeholder_community_rect)
                .error(errorResId);
        if (round) {
            requestCreator.transform(PicassoRoundedImageTransformation.INSTANCE);
        }
        requestCreator.into(imageView);
    }

    /**
     * Builds the same request as loadImageWithErrorRes, except that the error image is a Drawable
     * instance instead of a resource id.
     */
    public final void loadImageWithErrorDrawable(@NonNull ImageView imageView,
                                                 @NonNull String url,
                                                 Drawable errorDrawable,
                                                 @Px final int width,
                                                 @Px final int height,
                                                 final boolean round) {
        RequestCreator requestCreator = mImageLoader.load(url)
                .resize(width, height)
                .centerCrop()
                .placeholder(round ? R.drawable.placeholder_circle : R.drawable.placeholder_community_rect)
                .error(errorDrawable);
        if (round) {
            requestCreator.transform(PicassoRoundedImageTransformation.INSTANCE);
        }
        requestCreator.into(imageView);
    }

}
