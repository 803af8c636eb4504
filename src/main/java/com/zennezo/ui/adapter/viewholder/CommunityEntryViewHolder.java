/*
 * The shared base for community list rows of any entry type. The constructor finds the optional
 * title, subtitle, description, icon and overflow-menu views by id and routes clicks on the
 * content view and overflow menu to one onClick. bindView stores the entry and calls the four
 * abstract hooks in a fixed order. onClick forwards the stored entry to the matching listener. The
 * Picasso helpers size requests from the view's layout params, and recycle cancels any pending
 * icon request.
 */
package com.zennezo.ui.adapter.viewholder;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DimenRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Px;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.zennezo.ui.adapter.EntryClickListener;
import com.zennezo.ui.adapter.EntryOverflowMenuClickListener;
import com.zennezo.utils.DateFormatUtils;
import com.zennezo.utils.PicassoRoundedImageTransformation;
import com.zennezo.utils.Recyclable;
import com.zennezo.utils.UIUtils;
import com.zennezo.utils.spans.CenterImageSpan;
import com.qualalia.view.R;

public abstract class CommunityEntryViewHolder<T>
        extends RecyclerView.ViewHolder implements View.OnClickListener, Recyclable {
    @NonNull
    public final Picasso mImageLoader;
    @Nullable
    public final EntryClickListener<T> mEntryListener;
    @Nullable
    public final EntryOverflowMenuClickListener<T> mMenuListener;
    /**
     * Click target for the entry listener. It may be itemView itself or a child of it.
     */
    @NonNull
    public final View contentView;
    @Nullable
    public final TextView titleView;
    @Nullable
    public final TextView subtitleView;
    @Nullable
    public final TextView descriptionView;
    @Nullable
    public final ImageView iconView;
    @Nullable
    public final View overflowMenuView;

    /**
     * Null until the first bindView; onClick ignores clicks while it is null.
     */
    public T mEntry;

    /**
     * Each looked-up view is null when the layout lacks that id, which lets subclasses share this
     * constructor across different row layouts.
     */
    public CommunityEntryViewHolder(@NonNull View itemView,
                                    @NonNull View contentView,
                                    @NonNull Picasso imageLoader,
                                    @Nullable EntryClickListener<T> listener,
                                    @Nullable EntryOverflowMenuClickListener<T> menuListener) {
        super(itemView);
        mImageLoader = imageLoader;
        mEntryListener = listener;
        mMenuListener = menuListener;

        subtitleView = itemView.findViewById(R.id.sub_title);
        titleView = itemView.findViewById(android.R.id.text1);
        descriptionView = itemView.findViewById(android.R.id.text2);
        iconView = itemView.findViewById(android.R.id.icon);
        overflowMenuView = itemView.findViewById(R.id.overflow_menu);

        this.contentView = contentView;
        contentView.setOnClickListener(this);
        // A click listener is attached to the overflow menu only when the layout has one.
        if (overflowMenuView != null) {
            overflowMenuView.setOnClickListener(this);
        }
    }

    /**
     * Sizes the request from the view's layout params, which validate requires to have at least
     * one positive dimension.
     */
    public final void loadImage(@NonNull ImageView view, @NonNull String url,
                                @DrawableRes int errorRes, boolean isRounded) {
        ViewGroup.LayoutParams lp = validate(view.getLayoutParams());
        loadUrlImage(view, url, errorRes, lp.width, lp.height, isRounded);
    }

    public final void loadImage(@NonNull ImageView view, @NonNull String url, Drawable errorDrawable,
                                boolean isRounded) {
        ViewGroup.LayoutParams lp = validate(view.getLayoutParams());
        loadUrlImageWithErrorDrawable(view, url, errorDrawable, lp.width, lp.height, isRounded);
    }

    /**
     * The request is resized and centre-cropped to the given pixel size. The placeholder shown
     * while loading is circular for rounded images and rectangular otherwise. errorRes replaces
     * the image if loading fails.
     */
    public final void loadUrlImage(@NonNull ImageView view, @NonNull String url,
                                   @DrawableRes int errorRes, @Px int width, @Px int height, boolean isRounded) {
        RequestCreator creator = mImageLoader.load(url)
                .resize(width, height)
                .centerCrop()
                .placeholder(isRounded ? R.drawable.placeholder_circle : R.drawable.placeholder_community_rect)
                .error(errorRes);
        if (isRounded) {
            creator.transform(PicassoRoundedImageTransformation.INSTANCE);
        }
        creator.into(view);
    }

    public final void loadUrlImageWithErrorDrawable(@NonNull ImageView view, @NonNull String url,
                              Drawable error, @Px int width, @Px int height, boolean isRounded) {
        RequestCreator creator = mImageLoader.load(url)
                .resize(width, height)
                .centerCrop()
                .placeholder(isRounded ? R.drawable.placeholder_circle : R.drawable.placeholder_community_rect)
                .error(error);
        if (isRounded) {
            creator.transform(PicassoRoundedImageTransformation.INSTANCE);
        }
        creator.into(view);
    }

    /**
     * Takes its size from dimension resources instead of layout params, so it skips the validate
     * check.
     */
    public final void loadImage(@NonNull ImageView view, @NonNull String url,
                                @DrawableRes int errorRes, @DimenRes int widthRes, @DimenRes int heightRes,
                                boolean isRounded) {
        final Resources res = view.getResources();
        loadUrlImage(view, url, errorRes,
                res.getDimensionPixelSize(widthRes), res.getDimensionPixelSize(heightRes),
                isRounded);
    }

    /**
     * Used for local drawables, so unlike the URL loaders it sets no placeholder or error image.
     */
    public final void loadResImage(@NonNull ImageView view, @DrawableRes int resId,
                                   @Px int width, @Px int height, boolean isRounded) {
        RequestCreator creator = mImageLoader.load(resId).resize(width, height).centerCrop();
        if (isRounded) {
            creator.transform(PicassoRoundedImageTransformation.INSTANCE);
        }
        creator.into(view);
    }


    public final void loadResIcon(@NonNull ImageView view, @DrawableRes int resId, boolean isRounded) {
        ViewGroup.LayoutParams lp = validate(view.getLayoutParams());
        loadResImage(view, resId, lp.width, lp.height, isRounded);
    }

    /**
     * Rejects params only when both sides are zero or negative. A width of 48 with WRAP_CONTENT
     * height (-2) passes, but 0 by MATCH_PARENT (-1) throws.
     */
    @NonNull
    public static ViewGroup.LayoutParams validate(ViewGroup.LayoutParams lp) {
        if (lp.width <= 0 && lp.height <= 0) {
            throw new IllegalArgumentException("View must have at least one positive dimension");
        }
        return lp;
    }

    /**
     * Stores the entry before the hooks run, so onClick and any hook reading mEntry see the new
     * entry. Views absent from the layout are passed to the hooks as null.
     */
    public void bindView(T entry) {
        mEntry = entry;
        onBindTitle(titleView, entry);
        onBindSubtitle(subtitleView, entry);
        onBindDescription(descriptionView, entry);
        onBindIcon(iconView, entry);
    }

    public abstract void onBindTitle(@NonNull TextView view, @NonNull T entry);
    public abstract void onBindSubtitle(TextView subtitleView, @NonNull T entry);
    public abstract void onBindDescription(TextView descriptionView, @NonNull T entry);
    public abstract void onBindIcon(ImageView iconView, T entry);

    /**
     * Click handling compares identity with the two registered views. A view matching neither, or
     * a listener that is null, does nothing.
     */
    @Override
    public void onClick(final View v) {
        final T entry = mEntry;
        if (entry == null) {
            return;
        }
        if (v == contentView) {
            if (mEntryListener != null) {
                mEntryListener.onEntryClick(v, entry);
            }
        } else if (v == overflowMenuView) {
            if (mMenuListener != null) {
                mMenuListener.onShowOverflowMenu(v, entry);
            }
        }
    }

    /**
     * Cancels a pending Picasso load so a request started for an earlier entry cannot land in the
     * reused icon view.
     */
    @Override
    public void recycle() {
        if (iconView != null) {
            mImageLoader.cancelRequest(iconView);
        }
    }

    @Nullable
    public TextView getTitle() {
        return titleView;
    }

    @Nullable
    public TextView getDescription() {
        return descriptionView;
    }

    public void setIconVisibility(boolean visible) {
        iconView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public final void setIcon(@NonNull final ImageView iconView, Drawable icon) {
        iconView.setImageDrawable(icon);
    }

    public EntryClickListener<T> getEntryListener() {
        return mEntryListener;
    }

    public T getDebugEntry() {
        throw new IllegalStateException("For debug mode only");
    }

    /**
     * The "." is a one-character placeholder covered by an image span. The drawable gets bounds
     * from its intrinsic size because an image span draws nothing without bounds. expandTemplate
     * puts the icon into the first template slot (^1) of the string resource.
     */
    public static CharSequence prepareReportedMessage(@NonNull Context context) {
        final SpannableString icon = new SpannableString(".");
        final Drawable reportedIcon = UIUtils.getDrawable(context, R.drawable.ic_violation_reported);
        reportedIcon.setBounds(0, 0, reportedIcon.getIntrinsicWidth(), reportedIcon.getIntrinsicHeight());
        icon.setSpan(new CenterImageSpan(reportedIcon), 0, icon.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return TextUtils.expandTemplate(context.getString(R.string.violation_reported_to_moderators),
                icon);
    }

    /**
     * A time later than the device clock returns the "now" string, so no future-relative span is
     * ever shown.
     */
    public static String formatRelativeTime(final Resources res, final long time) {
        if (time > System.currentTimeMillis()) {
            return res.getString(R.string.daily_feed_subtitle_now);
        }
        return DateFormatUtils.getRelativeTimeSpan(res, time).toString();
    }
}
