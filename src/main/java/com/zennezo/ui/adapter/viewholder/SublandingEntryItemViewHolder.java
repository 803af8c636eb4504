/*
 * Shows an article entry in a sublanding list. It adds a play overlay on video covers, a sponsor
 * label, a divider and sublanding-specific tracking. Binding stores the native article, lets
 * EntryItemViewHolder2 bind the entry, then sets the sponsor label. The stored native article is
 * attached to the tap and view tracking commands built here.
 */
package com.zennezo.ui.adapter.viewholder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.squareup.picasso.RequestCreator;
import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.content.model.articles.NativeArticle;
import com.zennezo.content.model.articles.ProductSponsor;
import com.zennezo.tracking.TrackingCommand;
import com.zennezo.tracking.TrackingCommandSublandingTap;
import com.zennezo.tracking.TrackingCommandSublandingView;
import com.zennezo.ui.adapter.articles.SponsorUtil;
import com.zennezo.ui.adapter.articles.WeekByWeekBuilder;
import com.zennezo.utils.OverlayImageTransformation;
import com.zennezo.utils.PicassoRoundedCornersTransformation;
import com.zennezo.utils.UIUtils;
import com.qualalia.view.R;

import java.util.List;

public class SublandingEntryItemViewHolder extends EntryItemViewHolder2 {
    @NonNull
    public final Drawable overlayDrawable;
    public final TextView mSponsorView;
    @Nullable
    public NativeArticle nativeArticle;

    public SublandingEntryItemViewHolder(@NonNull View itemView, @Nullable String categoryName,
                                         @Nullable WeekByWeekBuilder.Callback weekByWeekCallback) {
        super(itemView, categoryName, weekByWeekCallback);
        mSponsorView = itemView.findViewById(R.id.tv_sponsor);

        Context context = itemView.getContext();
        // The overlay is sized once, 44dp square, and reused for every video cover this holder
        // loads.
        overlayDrawable = UIUtils.getDrawable(context, R.drawable.ic_video_play_overlay);
        int size = UIUtils.dpToPx(44F, context);
        overlayDrawable.setBounds(0, 0, size, size);
    }

    @Override
    public void loadImage(PregnancyFeed.Entry article) {
        boolean isVideo = isVideoArticle(article);
        if (isVideo) {
            // Video covers load at the icon view's validated layout size, center-cropped and never
            // scaled up. Rounded corners are applied before the play overlay is drawn on top.
            ViewGroup.LayoutParams layoutParams = CommunityEntryViewHolder.validate(mIconView.getLayoutParams());
            RequestCreator requestCreator = mImageLoader.load(article.getCoverImageUrl())
                    .resize(layoutParams.width, layoutParams.height)
                    .centerCrop()
                    .onlyScaleDown()
                    .transform(new PicassoRoundedCornersTransformation(
                            mIconView.getResources().getDimension(R.dimen.image_corner_radius)
                    ))
                    .placeholder(R.drawable.placeholder_community_rect)
                    .error(R.drawable.placeholder_community_rect)
                    .transform(new OverlayImageTransformation(overlayDrawable));
            requestCreator
                    .into(mIconView);
        } else {
            // Non-video entries use the parent's image loading unchanged.
            super.loadImage(article);
        }
    }

    public static boolean isVideoArticle(PregnancyFeed.Entry article) {
        // Only content entries can be videos; any other type, or null, gives false.
        return article instanceof PregnancyFeed.ContentEntry
                && ((PregnancyFeed.ContentEntry) article).isVideoArticle();
    }

    public void bindView(@Nullable NativeArticle nativeArticle,
                         @Nullable PregnancyFeed.Entry entry) {
        // The article is stored before the parent binds, so any tracking command the parent's bind
        // prepares carries the current article.
        this.nativeArticle = nativeArticle;
        super.bindView(entry);
        bindSponsor(entry);
    }

    public void bindView(@Nullable NativeArticle nativeArticle,
                         @Nullable PregnancyFeed.Entry entry, boolean isLast) {
        bindView(nativeArticle, entry);
        // The divider is hidden on the last row and shown on all others. Layouts without a divider
        // are left alone.
        setDividerVisible(isLast);
    }

    public final void setDividerVisible(boolean isLast) {
        View divider = itemView.findViewById(R.id.divider);
        if (divider != null) {
            divider.setVisibility(isLast ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void bindIcon(@Nullable PregnancyFeed.Entry entry) {
        super.bindIcon(entry);
    }

    public final void bindSponsor(@Nullable PregnancyFeed.Entry entry) {
        if (mSponsorView != null) {
            // A null entry, a non-content entry or one without a product sponsor gives null text,
            // which hides the label with GONE.
            String sponsor = entry == null
                    ? null
                    : getSponsorText(mSponsorView.getContext(), entry);
            mSponsorView.setVisibility(sponsor != null ? View.VISIBLE : View.GONE);
            mSponsorView.setText(sponsor);
        }
    }

    public final String getSponsorText(Context context, @NonNull PregnancyFeed.Entry articleEntry) {
        if (articleEntry instanceof PregnancyFeed.ContentEntry) {
            PregnancyFeed.ContentEntry entry = (PregnancyFeed.ContentEntry) articleEntry;
            List<String> contentIds = entry.getContentIds();
            ProductSponsor sponsor = entry.getProductSponsor();
            if (sponsor != null) {
                // Only the presence of a sponsor matters here. Its fields are not read; the string
                // id is chosen from the entry's content ids.
                return context.getString(SponsorUtil.getSponsorFeedTextId(contentIds));
            }
        }
        return null;
    }

    @Nullable
    @Override
    public TrackingCommand prepareTapTrackingCommand(@Nullable String title, @Nullable String pageId, @Nullable String category, @NonNull PregnancyFeed.Entry entry) {
        // The pageId argument is ignored; a fixed "Native_article" value is sent along with the
        // stored native article.
        return new TrackingCommandSublandingTap(title, "Native_article", category, nativeArticle, entry);
    }

    @Nullable
    @Override
    public TrackingCommand prepareViewTrackingCommand(@Nullable String title, @Nullable String pageId, @Nullable String category, @Nullable PregnancyFeed.Entry entry) {
        // No view command is built when there is no entry.
        if (entry == null) return null;
        else return new TrackingCommandSublandingView(title, "Native_article", category, nativeArticle, entry);
    }
}
