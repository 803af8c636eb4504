/*
 * Drives a collapsing header from an AppBarLayout's scroll offset. Each offset change first keeps
 * the root view's minimum height large enough for its tallest child. It then turns the offset into
 * a 0 to 1 collapse fraction of the header's height and sizes the title and subtitle text from it.
 * Text sizes are read from resources once in the constructor. animateSubtitleVisibility separately
 * fades the subtitle in or out.
 */
package com.zennezo.ui.fragment;

import android.animation.StateListAnimator;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.appbar.AppBarLayout;
import com.lansano.otpublishers.headless.Internal.Helper.b_2;
import com.zennezo.R;

import app.feed.ui.ScrollListener;

public final class CollapsingHeaderOffsetListener implements AppBarLayout.OnOffsetChangedListener {
    public final View rootView;
    public final View headerView;
    public final View actionsView;
    public final ImageView avatarView;
    public final ImageView iconView;
    public final int collapsedHeight;
    public final StateListAnimator stateAnimator;

    public ScrollListener listener;

    public final float titleExpandedSize;
    public final float titleCollapsedSize;
    public final float subtitleExpandedSize;
    public final float subtitleCollapsedSize;
    public final TextView titleView;
    public final TextView subtitleView;
    public boolean visible;

    public CollapsingHeaderOffsetListener(View rootView, View headerView, int collapsedHeight,
                                          StateListAnimator stateAnimator) {
        this.rootView = rootView;
        this.headerView = headerView;
        // All child views are looked up inside rootView, so its layout must contain these ids.
        this.actionsView = rootView.findViewById(R.id.actionsContainer);
        this.titleView = (TextView) rootView.findViewById(R.id.title);
        this.subtitleView = (TextView) rootView.findViewById(R.id.subtitle);
        this.avatarView = (ImageView) rootView.findViewById(R.id.avatarView);
        this.iconView = (ImageView) rootView.findViewById(R.id.backgroundImage);
        this.collapsedHeight = collapsedHeight;
        this.stateAnimator = stateAnimator;

        Resources res = rootView.getResources();
        titleExpandedSize = res.getDimension(R.dimen.collapsing_title_text_size);
        titleCollapsedSize = res.getDimension(R.dimen.toolbar_title_text_size);
        subtitleExpandedSize = res.getDimension(R.dimen.collapsing_subtitle_text_size);
        // The collapsed subtitle is never larger than the collapsed title; with a 20px collapsed
        // title and a 16px expanded subtitle, it stays at 16px.
        subtitleCollapsedSize = Math.min(titleCollapsedSize, subtitleExpandedSize);
    }

    public final void animateSubtitleVisibility(int visibility, boolean animate) {
        final TextView subtitleView = this.subtitleView;
        final ViewPropertyAnimator animator = subtitleView.animate();
        // Cancelling first stops a fade still running from an earlier call before a new one
        // starts.
        animator.cancel();
        final float fromAlpha;
        final float toAlpha;
        if (visibility == View.VISIBLE) {
            fromAlpha = 0f;
            toAlpha = 1.0f;
        } else {
            fromAlpha = 1.0f;
            toAlpha = 0f;
        }
        if (animate) {
            // An animated call starts only when the visibility actually changes; the view is made
            // VISIBLE for the fade itself, and FadeEndListener receives the target visibility and
            // alpha.
            if (subtitleView.getVisibility() != visibility) {
                subtitleView.setVisibility(View.VISIBLE);
                subtitleView.setAlpha(fromAlpha);
                animator.alpha(toAlpha)
                        .setDuration(subtitleView.getResources()
                                .getInteger(R.integer.subtitle_fade_duration))
                        .setListener(new FadeEndListener(subtitleView, visibility, toAlpha))
                        .start();
            }
        } else {
            // Without animation, the end state is applied at once.
            subtitleView.setVisibility(visibility);
            subtitleView.setAlpha(toAlpha);
        }
    }

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // The minimum height is the tallest of icon, avatar and actions plus vertical padding, so
        // the collapsed bar does not cut them off; it is set only on change because
        // setMinimumHeight requests a layout.
        int minToolbarHeight = Math.max(iconView.getHeight(), avatarView.getHeight());
        minToolbarHeight = Math.max(minToolbarHeight, actionsView.getHeight());
        minToolbarHeight += rootView.getPaddingTop();
        minToolbarHeight += rootView.getPaddingBottom();
        if (minToolbarHeight != rootView.getMinimumHeight()) {
            rootView.setMinimumHeight(minToolbarHeight);
        }

        // verticalOffset is zero when fully expanded and grows negative as the bar collapses; an
        // offset of -150 on a 300px header gives 0.5, and the result is clamped to 0..1.
        float alpha = Math.abs((float) verticalOffset) / headerView.getHeight();
        if (alpha < 0) {
            alpha = 0;
        } else if (alpha > 1.0f) {
            alpha = 1.0f;
        }

        float titleSize = b_2.i(titleCollapsedSize, titleExpandedSize,
                alpha, titleExpandedSize);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);

        float subtitleSize = b_2.i(subtitleCollapsedSize, subtitleExpandedSize,
                alpha, subtitleExpandedSize);
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, subtitleSize);
    }
}
