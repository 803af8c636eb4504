/*
 * Binds a card row with a circular icon, a title and an HTML description that can be expanded and
 * collapsed. bind stores the position, sets the title and hands off to bindImage and
 * bindDescription. The icon goes through a DeferredImageLoadingHelper, by default a
 * CircleIconLoadingHelper that builds a CircleIconImageAction to resize and circle the image.
 * Expansion is driven from outside: onExpand asks the callback to toggle, setExpanded applies line
 * limits and button rotation and records a height, and getContentDifferences compares the recorded
 * heights. Link taps in the description come back through onLinkClick to the callback.
 */
package com.zennezo.ui.adapter.viewholder;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.ui.adapter.articles.WeekByWeekBuilder;
import com.zennezo.ui.fragment.ViewLifecycleProvider;
import com.zennezo.ui.view.RotateImageView;
import com.zennezo.utils.CircleIconOverlayImageTransformation;
import com.zennezo.utils.ClickableSpanCallback;
import com.zennezo.utils.HtmlUtils;
import com.zennezo.utils.Recyclable;
import com.zennezo.utils.UIUtils;
import com.zennezo.utils.ViewSizeDependentAction;
import com.qualalia.view.R;

public abstract class BaseEntryViewHolder
        extends RecyclerView.ViewHolder
        implements Expandable, View.OnClickListener,
        ClickableSpanCallback, Recyclable {

    /**
     * Both limits are fixed at 3 in the constructor, so a collapsed description always shows
     * exactly three lines, padding short text and cutting long text.
     */
    public final int collapsedMinLines;
    public final int maxCollapsedLines;

    @NonNull
    public final ImageView iconView;
    @Nullable
    public final WeekByWeekBuilder.Callback callback;
    @NonNull
    public final TextView titleView;
    @NonNull
    public final TextView descriptionView;
    @NonNull
    public final RotateImageView expandCollapseButton;
    @NonNull
    public final DeferredImageLoadingHelper<ImageView, String> imageLoaderHelper;
    /**
     * Adapter position from the last bind, passed to the callback by onExpand.
     */
    public int position;
    /**
     * Description heights recorded by setExpanded for each state and compared in
     * getContentDifferences.
     */
    public int collapsedHeight;
    public int expandedHeight;

    public BaseEntryViewHolder(@NonNull View itemView,
                               @Nullable WeekByWeekBuilder.Callback callback,
                               @NonNull ViewLifecycleProvider lifecycleProvider) {
        super(itemView);

        iconView = itemView.findViewById(android.R.id.icon);

        titleView = itemView.findViewById(android.R.id.text1);

        descriptionView = itemView.findViewById(android.R.id.text2);

        expandCollapseButton = itemView.findViewById(android.R.id.button2);

        collapsedMinLines = 3;
        maxCollapsedLines = 3;

        // provideImageLoaderHelper is overridable and is called inside the constructor, so an
        // override runs before a subclass's own fields are initialized and before this.callback is
        // assigned below.
        imageLoaderHelper = provideImageLoaderHelper(lifecycleProvider, iconView);

        this.callback = callback;
    }

    public void bind(@Nullable String imageUrl,
                     @Nullable String title,
                     @Nullable String description,
                     int position) {
        this.position = position;
        titleView.setText(title);

        bindImage(imageUrl);
        bindDescription(description);
    }

    /**
     * For a null or empty URL the helper is still rebound, with null, and then the circle
     * placeholder is set directly on the icon view.
     */
    public void bindImage(@Nullable String imageUrl) {
        if (!TextUtils.isEmpty(imageUrl)) {
            imageLoaderHelper.bind(imageUrl);
        } else {
            imageLoaderHelper.bind(null);
            iconView.setImageResource(R.drawable.placeholder_circle);
        }
    }

    @NonNull
    public DeferredImageLoadingHelper<ImageView, String> provideImageLoaderHelper(
            @NonNull ViewLifecycleProvider lifecycleProvider, ImageView iconView) {
        return new CircleIconLoadingHelper(lifecycleProvider, iconView);
    }

    /**
     * Returns the signed gap between the recorded heights as seen from the current state: with
     * collapsedHeight 60 and expandedHeight 200, an expanded holder returns -140 and a collapsed
     * one returns 140.
     */
    @Override
    public int getContentDifferences() {
        final int result;
        if (isExpanded()) {
            result = collapsedHeight - expandedHeight;
        } else {
            result = expandedHeight - collapsedHeight;
        }
        return result;
    }

    @Override
    public void setExpanded(boolean expanded) {
        // Expanding lifts both line limits (min 0, max Integer.MAX_VALUE) and turns the button to
        // 180 degrees. Collapsing restores the three-line limits and 0 degrees. In both cases the
        // view's current height goes into the field for the state just set.
        if (expanded) {
            descriptionView.setMinLines(0);
            descriptionView.setMaxLines(Integer.MAX_VALUE);
            expandCollapseButton.setDegree(180f);
            expandedHeight = descriptionView.getHeight();
        } else {
            descriptionView.setMinLines(collapsedMinLines);
            descriptionView.setMaxLines(maxCollapsedLines);
            expandCollapseButton.setDegree(0f);
            collapsedHeight = descriptionView.getHeight();
        }
    }

    /**
     * A null description leaves the view's previous text in place. Otherwise the HTML is converted
     * to spans, and HtmlUtils.updateLinks gets this holder as ClickableSpanCallback, so link taps
     * arrive at onLinkClick.
     */
    public final void bindDescription(String description) {
        if (description != null) {
            SpannableStringBuilder html = SpannableStringBuilder.valueOf(HtmlUtils.fromHtml(description));
            descriptionView.setText(html);
            HtmlUtils.updateLinks(descriptionView, this);
        }
    }

    /**
     * Does not change state itself: it asks the callback to apply the opposite of isExpanded() for
     * this view type and position.
     */
    public void onExpand(@NonNull View view,
                         @NonNull WeekByWeekBuilder.Callback callback) {
        callback.onExpandCard(
                view, getItemViewType(), position, !isExpanded());
    }

    @Nullable
    public WeekByWeekBuilder.Callback getCallback() {
        return callback;
    }

    @Override
    public void onLinkClick(View view, String url) {
        if (callback != null) {
            callback.onContentUrlClick(view, url);
        }
    }

    @Override
    public void recycle() {
        if (imageLoaderHelper != null) {
            imageLoaderHelper.recycle();
        }
    }

    @NonNull
    @Override
    public View getExpandableView() {
        return itemView;
    }

    public TextView getDescription() {
        return descriptionView;
    }

    public RotateImageView getExpandCollapseButton() {
        return expandCollapseButton;
    }

    public int getMaxCollapsedLines() {
        return maxCollapsedLines;
    }

    public static class CircleIconImageAction
            extends ViewSizeDependentAction<ImageView> {
        public final String imageUrl;

        public CircleIconImageAction(@NonNull ImageView view, @NonNull String url) {
            super(view);
            this.imageUrl = url;
        }

        /**
         * The size is read when the action executes and becomes the resize target. The request is
         * center-cropped to it, onlyScaleDown keeps smaller sources from being enlarged, and
         * noFade drops the fade-in.
         */
        @Override
        public void execute(@NonNull ImageView view) {
            Context context = view.getContext();
            int maxWidth = view.getWidth();
            int maxHeight = view.getHeight();

            UIUtils.getImageLoader(context).load(imageUrl)
                    .placeholder(R.drawable.placeholder_circle)
                    .transform(new CircleIconOverlayImageTransformation(null))
                    .resize(maxWidth, maxHeight)
                    .centerCrop()
                    .onlyScaleDown()
                    .noFade()
                    .into(view);
        }
    }

    public static class CircleIconLoadingHelper
            extends DeferredImageViewUrlLoadingHelper {
        public CircleIconLoadingHelper(ViewLifecycleProvider lifecycleProvider,
                                       ImageView imageView) {
            super(lifecycleProvider, imageView, R.id.container);
        }

        @NonNull
        @Override
        public ViewSizeDependentAction<?> onCreateImageLoadingRequest(@NonNull ImageView view, @NonNull String url) {
            return new CircleIconImageAction(view, url);
        }
    }
}
