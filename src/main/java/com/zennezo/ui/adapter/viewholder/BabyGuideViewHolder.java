/*
 * Shows a baby guide card: an image, a title, a description and an optional first-year banner that
 * changes the image height. bindView always applies the banner, but reloads the content views only
 * when the content object is not equal to the one already shown. A click passes the content link
 * to the callback and records a tap when tracking is allowed. A VisibilityMeasurer with a visible
 * area of 0.1 calls onVisibilityChange, which reports the BABY_GUIDE element to FeedScrollTracker.
 * The coordinator layout used as the measuring container is looked up once, cached, and cleared by
 * recycle.
 */
package com.zennezo.ui.adapter.viewholder;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.content.model.articles.Image;
import com.zennezo.content.model.monthbymonth.NativeArticleContentWrapper;
import com.zennezo.tracking.FeedScrollTracker;
import com.zennezo.ui.adapter.articles.WeekByWeekBuilder;
import com.zennezo.ui.animation.AnimationHandler;
import com.zennezo.utils.Recyclable;
import com.zennezo.utils.UIUtils;
import com.zennezo.utils.visibility.ContainerLookup;
import com.zennezo.utils.visibility.VisibilityListener;
import com.zennezo.utils.visibility.VisibilityMeasurer;
import com.qualalia.view.R;

public class BabyGuideViewHolder
        extends RecyclerView.ViewHolder
        implements View.OnClickListener,
        AnimationHandler,
        ContainerLookup,
        VisibilityListener,
        Recyclable {
    @Nullable
    public final WeekByWeekBuilder.Callback callback;

    public final ImageView imageView;
    public final TextView titleView;
    public final TextView descriptionView;
    public final RelativeLayout bannerLayout;

    public final FeedScrollTracker scrollTracker;
    public final VisibilityMeasurer visibilityMeasurer;

    /**
     * Cached by lookupContainer and cleared by recycle, so a reused holder looks it up again.
     */
    public View coordinatorLayout;
    @Nullable
    public NativeArticleContentWrapper content;

    public BabyGuideViewHolder(@NonNull View itemView, @Nullable WeekByWeekBuilder.Callback callback) {
        super(itemView);

        this.callback = callback;

        imageView = itemView.findViewById(android.R.id.icon);
        titleView = itemView.findViewById(android.R.id.text1);
        descriptionView = itemView.findViewById(android.R.id.text2);
        bannerLayout = itemView.findViewById(R.id.first_year_banner);

        itemView.setOnClickListener(this);

        // With no callback there are no section or screen values for the tracker, so it stays null
        // and visibility events are ignored.
        this.scrollTracker = callback != null
                ? FeedScrollTracker.getInstance(itemView.getContext(), callback.getSection(), callback.getScreen())
                : null;

        visibilityMeasurer = new VisibilityMeasurer(itemView, this);
        visibilityMeasurer.setVisibleArea(0.1f);
        visibilityMeasurer.setVisibilityListener(this);
    }

    /**
     * INVISIBLE rather than GONE, so an empty description still keeps its space and the card
     * layout does not shift.
     */
    public final void bindDescription(TextView textView, String description) {
        if (TextUtils.isEmpty(description)) {
            textView.setVisibility(View.INVISIBLE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(description);
        }
    }

    public final void loadImage(ImageView imageView, @Nullable Image image) {
        String link = image == null ? null : image.getLink();
        // A null image and an empty link are handled the same way. The pending request is
        // cancelled so a late load cannot overwrite the placeholder.
        if (TextUtils.isEmpty(link)) {
            UIUtils.getImageLoader(imageView.getContext()).cancelRequest(imageView);
            imageView.setImageResource(R.drawable.placeholder_community_rect);
        } else {
            Context context = imageView.getContext();
            Resources resources = context.getResources();
            int height = resources.getDimensionPixelSize(R.dimen.baby_guide_card_image_height);
            // A width of 0 in resize lets the loader keep the aspect ratio at the fixed card
            // height. noFade shows the image without a fade-in.
            UIUtils.getImageLoader(context)
                    .load(link)
                    .resize(0, height)
                    .onlyScaleDown()
                    .placeholder(R.drawable.placeholder_community_rect)
                    .error(R.drawable.placeholder_community_rect)
                    .noFade()
                    .into(imageView);
        }
    }

    public void bindView(NativeArticleContentWrapper content, boolean showFirstYearBanner) {
        // Applied before the equality check, because the banner flag can change while the content
        // stays the same.
        setFirstYearBanner(showFirstYearBanner);
        if (!ObjectsCompat.equals(this.content, content)) {
            this.content = content;

            // A null content still runs the three binds below, which sets the placeholder image
            // and hides the title and description.
            boolean free = content != null;

            loadImage(imageView, free ? content.getPrimaryImage() : null);
            bindTitle(titleView, free ? content.getTitle() : null);
            bindDescription(descriptionView, free ? content.getDescription() : null);
        }
    }

    public final void bindTitle(TextView textView, String title) {
        if (TextUtils.isEmpty(title)) {
            textView.setVisibility(View.INVISIBLE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(title);
        }
    }

    /**
     * Only the height field of the existing layout params is changed, and the value depends on
     * whether the banner is visible.
     */
    public final void setFirstYearBanner(boolean firstYearBannerVisible) {
        bannerLayout.setVisibility(firstYearBannerVisible ? View.VISIBLE : View.GONE);
        Resources resources = itemView.getContext().getResources();
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        int height = resources.getDimensionPixelSize(firstYearBannerVisible
                ? R.dimen.baby_guide_card_image_first_year_height
                : R.dimen.baby_guide_card_image_height);
        lp.height = height;
    }

    @Override
    public View lookupContainer(View targetView) {
        if (coordinatorLayout == null) {
            coordinatorLayout = UIUtils.findParentWithId(targetView, R.id.coordinator_layout);
        }
        return coordinatorLayout;
    }

    @Override
    public void onClick(View v) {
        // Needs both a callback and bound content. The tap is tracked only after the link has been
        // passed on, and only when the callback allows tracking.
        if (callback != null && content != null) {
            callback.onContentUrlClick(v, content.getLink());
            if (callback.isTrackingAllowed()) {
                callback.trackBabyGuideTap();
            }
        }
    }

    @Override
    public void onVisibilityChange(boolean visible) {
        // Each visible or hidden change is forwarded as a reach event for the BABY_GUIDE element,
        // subject to the same tracking permission as taps.
        if (scrollTracker != null && callback != null && callback.isTrackingAllowed()) {
            scrollTracker.trackScrollReach(FeedScrollTracker.Element.BABY_GUIDE, visible);
        }
    }

    @Override
    public void recycle() {
        coordinatorLayout = null;
    }
}
