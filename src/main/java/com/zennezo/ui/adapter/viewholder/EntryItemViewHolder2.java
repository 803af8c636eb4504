/*
 * Binds a feed entry into a list row with a title, description and icon, and reports taps,
 * impressions and scroll reach for it. The constructor gets the image loader and tracking manager,
 * and a scroll tracker only when a callback is given. It then registers the holder as the item's
 * click handler and as the listener of its own VisibilityMeasurer. bindView must run before any
 * tracking: it stores the entry and prepares the view command that onVisibilityChange later
 * submits or cancels. A click sends a tap command and then routes the entry to the callback by
 * content type.
 */
package com.zennezo.ui.adapter.viewholder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.zennezo.content.model.ContentType;
import com.zennezo.content.model.DailyTipEntryWrapper;
import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.tracking.EntryTrackingManager;
import com.zennezo.tracking.FeedScrollTracker;
import com.zennezo.tracking.TrackingCommand;
import com.zennezo.tracking.TrackingCommandEntryTap;
import com.zennezo.tracking.TrackingCommandEntryView;
import com.zennezo.ui.adapter.articles.WeekByWeekBuilder;
import com.zennezo.ui.view.ContainerDrawable;
import com.zennezo.ui.view.ScreeningWeeklyDrawableUtil;
import com.zennezo.utils.PicassoRoundedCornersTransformation;
import com.zennezo.utils.Recyclable;
import com.zennezo.utils.UIUtils;
import com.zennezo.utils.visibility.ContainerLookup;
import com.zennezo.utils.visibility.VisibilityListener;
import com.zennezo.utils.visibility.VisibilityMeasurer;
import com.qualalia.view.R;

import java.util.ArrayList;

public class EntryItemViewHolder2
        extends RecyclerView.ViewHolder implements View.OnClickListener, VisibilityListener, Recyclable, ContainerLookup {

    public final @Nullable WeekByWeekBuilder.Callback mCallback;
    public final @NonNull EntryTrackingManager mTracker;
    public final @NonNull Picasso mImageLoader;

    public final TextView mTitleView;
    public final TextView mDescriptionView;
    public final ImageView mIconView;

    /**
     * Passed as the event label of every view and tap command this holder builds.
     */
    public final @Nullable String source;

    /**
     * Cached result of lookupContainer; stays null until a coordinator layout is found, and
     * recycle resets it.
     */
    public View container;

    public @Nullable PregnancyFeed.Entry mEntry;

    /**
     * Rebuilt on each bindView; null when bound to a null entry, in which case onVisibilityChange
     * skips view tracking.
     */
    public @Nullable TrackingCommand viewTrackingCommand;

    public final @NonNull VisibilityMeasurer visibilityMeasurer;

    /**
     * Null when no callback was supplied, which turns trackScrollReach into a no-op.
     */
    public final @Nullable FeedScrollTracker scrollTracker;

    public EntryItemViewHolder2(@NonNull View itemView, @Nullable String source, @Nullable WeekByWeekBuilder.Callback callback) {
        super(itemView);
        this.source = source;
        mCallback = callback;
        mImageLoader = UIUtils.getImageLoader(itemView.getContext());
        mTracker = EntryTrackingManager.getInstance(itemView.getContext());
        scrollTracker = callback != null
                ? FeedScrollTracker.getInstance(itemView.getContext(), callback.getSection(), callback.getScreen())
                : null;
        // The holder serves the measurer twice: as the ContainerLookup given to its constructor
        // and as the VisibilityListener set on the next line.
        visibilityMeasurer = new VisibilityMeasurer(itemView, this);
        visibilityMeasurer.setVisibilityListener(this);
        itemView.setOnClickListener(this);

        // The bind methods check the title and description views for null, so layouts may leave
        // those two out.
        mIconView = itemView.findViewById(android.R.id.icon);
        mTitleView = itemView.findViewById(android.R.id.text1);
        mDescriptionView = itemView.findViewById(android.R.id.text2);
    }

    public void bindView(@Nullable PregnancyFeed.Entry entry) {
        mEntry = entry;
        // Built before the views are bound; subclasses that override prepareViewTrackingCommand
        // run here, so this is also where they refresh any extra per-entry commands.
        viewTrackingCommand = prepareViewTrackingCommand(
                mCallback == null ? null : mCallback.getSection(),
                mCallback == null ? null : mCallback.getScreen(),
                source,
                entry);
        bindIcon(entry);
        bindTitle(entry);
        bindDescription(entry);
    }

    public final void bindDescription(@Nullable PregnancyFeed.Entry entry) {
        if (mDescriptionView != null) {
            mDescriptionView.setText(entry == null ? null : entry.getDescription());
        }
    }

    /**
     * Chooses the icon source by content type: a null entry clears and hides the icon, screening
     * and daily tip entries get their own drawables, and any other entry shows its cover image
     * only when the URL is non-empty.
     */
    public void bindIcon(@Nullable PregnancyFeed.Entry entry) {
        if (entry == null) {
            mIconView.setImageDrawable(null);
            mIconView.setVisibility(View.GONE);
        } else if (entry.getContentType() == ContentType.TEST_SCREENING) {
            // Relies on every TEST_SCREENING entry being a TestScreeningEntry; any other class
            // with that type would throw ClassCastException here.
            bindScreeningIcon((PregnancyFeed.TestScreeningEntry)entry);
        } else if (entry.getContentType() == ContentType.DAILY_TIP) {
            bindDailyTipIcon();
        } else {
            String url = entry.getCoverImageUrl();
            if (TextUtils.isEmpty(url)) {
                // GONE rather than INVISIBLE, so the row gives up the icon's space.
                mIconView.setVisibility(View.GONE);
            } else {
                mIconView.setVisibility(View.VISIBLE);
                loadImage(entry);
            }
        }
    }

    public void bindTitle(@Nullable PregnancyFeed.Entry entry) {
        if (mTitleView != null) {
            mTitleView.setText(entry == null ? null : entry.getTitle());
        }
    }

    /**
     * Loads and binds cover image if any to the "android:id/icon" ImageView.
     * @param entry an entry that contains cover image.
     */
    public void loadImage(PregnancyFeed.Entry entry) {
        // Target size comes from the icon's layout params after CommunityEntryViewHolder.validate;
        // centerCrop fills that box, and onlyScaleDown keeps smaller images from being enlarged.
        ViewGroup.LayoutParams imageLayoutParams =
                CommunityEntryViewHolder.validate(mIconView.getLayoutParams());

        // The same rounded background serves as the placeholder while loading and as the error
        // image on failure; the corners use the image_corner_radius dimension.
        mImageLoader.load(entry.getCoverImageUrl())
                .resize(imageLayoutParams.width, imageLayoutParams.height)
                .centerCrop()
                .onlyScaleDown()
                .transform(new PicassoRoundedCornersTransformation(mIconView.getResources()
                        .getDimension(R.dimen.image_corner_radius)))
                .placeholder(R.drawable.shape_rounded_corners_image_background)
                .error(R.drawable.shape_rounded_corners_image_background)
                .into(mIconView);
    }

    @Nullable
    public PregnancyFeed.Entry getEntry() {
        return mEntry;
    }

    public TextView getTitleView() {
        return mTitleView;
    }

    @Nullable
    public ImageView getIconView() {
        return mIconView;
    }

    public @NonNull
    Picasso getImageLoader() {
        return mImageLoader;
    }

    /**
     * Scales the tip drawable to the small-icon width while keeping its aspect ratio, then wraps
     * it in a ContainerDrawable with top and horizontal-centre gravity.
     */
    public final void bindDailyTipIcon() {
        Context context = mIconView.getContext();
        Drawable drawable = UIUtils.getDrawable(context, R.drawable.ic_daily_tips_big);
        int intrinsicWidth = drawable.getIntrinsicWidth();
        int intrinsicHeight = drawable.getIntrinsicHeight();
        // Drawables without an intrinsic size report -1 and keep their default bounds; this check
        // also avoids dividing by zero below.
        if (intrinsicWidth > 0 && intrinsicHeight > 0) {
            int newWidth = context.getResources()
                    .getDimensionPixelSize(R.dimen.daily_tips_icon_width_small);
            // Height is width divided by the width/height ratio: a 200x100 drawable with a 60px
            // target width gives ratio 2.0 and a 30px height, truncated to int.
            int newHeight = (int)(newWidth / ((float)intrinsicWidth / intrinsicHeight));
            drawable.setBounds(0, 0, newWidth, newHeight);
        }
        mIconView.setVisibility(View.VISIBLE);
        mIconView.setImageDrawable(new ContainerDrawable(drawable, Gravity.TOP | Gravity.CENTER_HORIZONTAL));

    }

    public final void bindScreeningIcon(PregnancyFeed.TestScreeningEntry entry) {
        if (entry.getIconType() == -1) {
            mIconView.setVisibility(View.GONE);
        } else {
            mIconView.setVisibility(View.VISIBLE);

            // A circle placeholder shows first; ScreeningWeeklyDrawableUtil then delivers the
            // final drawable through setImageDrawable.
            mIconView.setImageResource(R.drawable.placeholder_circle);
            ScreeningWeeklyDrawableUtil.loadImage(mIconView.getContext(),
                    entry,
                    mIconView.getLayoutParams(),
                    mImageLoader,
                    mIconView::setImageDrawable);
        }
    }

    @Override
    public View lookupContainer(View v) {
        // Finds the coordinator_layout ancestor once and caches it; if none is found the field
        // stays null and the next call searches again.
        return this.container == null
                ? (this.container = UIUtils.findParentWithId(v, R.id.coordinator_layout))
                : this.container;
    }

    @Override
    public void onClick(View v) {
        // Taps before binding, or with no callback to route to, are ignored and not tracked.
        if (mCallback == null || mEntry == null) {
            return;
        }

        // Handle the tap.
        trackTap(mEntry);

        if (mEntry.getContentType() == ContentType.DAILY_TIP) {
            // Daily tips may arrive wrapped; the callback receives the wrapped entry, not the
            // wrapper.
            if (mEntry instanceof DailyTipEntryWrapper) {
                mCallback.onDailyTipClick(v, ((DailyTipEntryWrapper)mEntry).getWrapped());
            } else {
                mCallback.onDailyTipClick(v, mEntry);
            }
        } else {
            if (mEntry instanceof PregnancyFeed.VideoEntry) {
                // Display single video.
                ArrayList<PregnancyFeed.Entry> queue = new ArrayList<>(1);
                queue.add(mEntry);
                mCallback.onVideoClick(v, queue, 0, false);
            } else {
                // All other content types.
                mCallback.onEntryClick(v, mEntry);
            }
        }
    }

    public void trackTap(@NonNull PregnancyFeed.Entry entry) {
        TrackingCommand trackingCommand = prepareTapTrackingCommand(
                mCallback == null ? null : mCallback.getSection(),
                mCallback == null ? null : mCallback.getScreen(),
                source,
                entry);
        if (trackingCommand != null) {
            mTracker.submitCommand(trackingCommand);
        }
    }

    @Nullable
    public TrackingCommand prepareTapTrackingCommand(@Nullable String section, @Nullable String screen, @Nullable String eventLabel, @NonNull PregnancyFeed.Entry entry) {
        return new TrackingCommandEntryTap(section, screen, eventLabel, entry);
    }

    @Nullable
    public TrackingCommand prepareViewTrackingCommand(@Nullable String section, @Nullable String screen, @Nullable String label, @Nullable PregnancyFeed.Entry entry) {
        // With no entry there is no view command, and that null makes onVisibilityChange skip
        // impression tracking.
        return entry == null ? null : new TrackingCommandEntryView(section, screen, label, entry);
    }

    /**
     * In this class it is reached only through onVisibilityChange, which calls it only when
     * viewTrackingCommand is non-null.
     */
    public void trackInvisible() {
        mTracker.cancelCommand(viewTrackingCommand);
    }

    public void trackVisible() {
        mTracker.submitCommand(viewTrackingCommand);
    }

    @Override
    public void onVisibilityChange(boolean isVisible) {
        if (viewTrackingCommand != null) {
            if (isVisible) {
                trackVisible();
            } else {
                trackInvisible();
            }
        }
        if (mEntry != null) {
            trackScrollReach(isVisible, mEntry);
        }
    }

    @Override
    public void recycle() {
        // Cancelling the Picasso request stops an earlier entry's image from landing in the reused
        // icon; clearing container forces a fresh lookup on the next use.
        mImageLoader.cancelRequest(mIconView);
        this.container = null;
    }

    public void trackScrollReach(boolean isVisible, @NonNull PregnancyFeed.Entry entry) {
        if (scrollTracker != null) {
            // Only web articles and screenings count toward scroll reach, mapped to DAILY_READS
            // and SCREENINGS; every other content type is ignored.
            switch (entry.getContentType()) {
                case WEB_ARTICLE:
                    scrollTracker.trackScrollReach(FeedScrollTracker.Element.DAILY_READS, isVisible, entry);
                    break;
                case TEST_SCREENING:
                    scrollTracker.trackScrollReach(FeedScrollTracker.Element.SCREENINGS, isVisible, entry);
                    break;
            }
        }
    }
}
