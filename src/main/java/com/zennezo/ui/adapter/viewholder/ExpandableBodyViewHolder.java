/*
 * Shows an article body inside an ExpandableVerticalContainer, with expand and collapse buttons.
 * bindView passes the spannable parts and the stored callbacks to a builder from BuilderFactory,
 * which fills the container. The holder listens to that container: canExpand decides whether any
 * button shows, and onExpanded and onCollapsed swap which of the two is visible. Both buttons
 * share one click handler that toggles the container.
 */
package com.zennezo.ui.adapter.viewholder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.view.View;
import android.widget.Button;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.tracking.AdsTrackingInfoProvider;
import com.zennezo.ui.adapter.NativeProductsCallback;
import com.zennezo.ui.adapter.articles.ArticleActionListener;
import com.zennezo.ui.adapter.articles.BaseArticleBuilder;
import com.zennezo.ui.adapter.articles.BuilderFactory;
import com.zennezo.ui.fragment.ViewLifecycleProvider;
import com.zennezo.ui.view.ExpandableVerticalContainer;
import com.zennezo.utils.ClickableSpanCallback;
import com.zennezo.utils.UIUtils;
import com.qualalia.view.R;

public class ExpandableBodyViewHolder
        extends RecyclerView.ViewHolder
        implements ExpandableVerticalContainer.Listener, View.OnClickListener {
    /**
     * Receives this holder as its expand listener in the constructor.
     */
    public final ExpandableVerticalContainer expandableContainer;
    public final ClickableSpanCallback spanCallback;
    public final NativeProductsCallback productsCallback;
    public final AdsTrackingInfoProvider adsTrackingInfoProvider;
    public final Button expandButton;
    public final Button collapseButton;
    /**
     * Unlike the other collaborators it is not final; whatever value it holds when bindView runs
     * goes to the builder.
     */
    public ViewLifecycleProvider lifecycleProvider;
    public final ArticleActionListener articleActionListener;

    public ExpandableBodyViewHolder(View itemView,
                                    ClickableSpanCallback spanCallback,
                                    NativeProductsCallback nativeProductsCallback,
                                    AdsTrackingInfoProvider adsTrackingInfoProvider,
                                    ArticleActionListener articleActionListener,
                                    ViewLifecycleProvider lifecycleProvider) {
        super(itemView);
        this.spanCallback = spanCallback;
        this.productsCallback = nativeProductsCallback;
        this.adsTrackingInfoProvider = adsTrackingInfoProvider;
        this.articleActionListener = articleActionListener;
        this.lifecycleProvider = lifecycleProvider;

        expandableContainer = itemView.findViewById(R.id.container);
        expandableContainer.setExpandListener(this);
        expandButton = itemView.findViewById(android.R.id.button1);
        // The arrow goes in the right-hand slot; setCompoundDrawables draws with each drawable's
        // current bounds, which is why loadTintedDrawable sets them.
        expandButton.setCompoundDrawables(null,
                null,
                loadTintedDrawable(itemView.getContext(), R.drawable.ic_keyboard_arrow_down_black_24dp),
                null);
        expandButton.setOnClickListener(this);
        collapseButton = itemView.findViewById(android.R.id.button2);
        collapseButton.setCompoundDrawables(null,
                null,
                loadTintedDrawable(itemView.getContext(), R.drawable.ic_keyboard_arrow_up_black_24dp),
                null);
        collapseButton.setOnClickListener(this);
    }

    /**
     * Bounds are set to the intrinsic size because setCompoundDrawables, unlike its
     * WithIntrinsicBounds variant, uses whatever bounds the drawable already has. The tint uses
     * the secondary2_5 colour resource.
     */
    public final Drawable loadTintedDrawable(Context context, @DrawableRes int resDrawableId) {
        Drawable result = UIUtils.getDrawable(context, resDrawableId);
        result.setBounds(0, 0, result.getIntrinsicWidth(), result.getIntrinsicHeight());
        return UIUtils.setTintColorRes(context, R.color.secondary2_5, result);
    }

    /**
     * Creates a new builder on every bind and forwards isAd to BuilderFactory; setContainer must
     * come before build so the content lands in this holder's container.
     */
    public void bindView(@NonNull Spannable[] spannable, boolean isAd) {
        BaseArticleBuilder builder = BuilderFactory.getContentBuilder(itemView.getContext(),
                spannable,
                spanCallback,
                productsCallback,
                adsTrackingInfoProvider,
                articleActionListener,
                lifecycleProvider,
                isAd);
        builder.setContainer(expandableContainer);
        builder.build();
    }

    @Override
    public void canExpand(ExpandableVerticalContainer container, boolean expandable) {
        // Expandable content shows exactly one button, matching the current state (expand while
        // collapsed, collapse while expanded); content that cannot expand shows neither.
        if (expandable) {
            expandButton.setVisibility(container.isExpanded() ? View.GONE : View.VISIBLE);
            collapseButton.setVisibility(container.isExpanded() ? View.VISIBLE : View.GONE);
        } else {
            expandButton.setVisibility(View.GONE);
            collapseButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCollapsed() {
        expandButton.setVisibility(View.VISIBLE);
        collapseButton.setVisibility(View.GONE);
        // Only collapsing is reported to articleActionListener, and only when one was given;
        // expanding changes the buttons alone.
        if (articleActionListener != null) {
            articleActionListener.onBodyCollapsed(itemView, expandableContainer);
        }
    }

    @Override
    public void onExpanded() {
        expandButton.setVisibility(View.GONE);
        collapseButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Both buttons land here; the visible one always offers the opposite of the current state,
        // so toggling works without checking which was pressed.
        expandableContainer.toggle();
    }
}
