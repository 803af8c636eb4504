/*
 * Recolours a collapsing toolbar's title and navigation icon as its app bar scrolls. The
 * constructor resolves two colours once and builds a tint filter from each. Every offset change
 * then picks one colour and its filter, depending on whether the toolbar's visible height has
 * dropped below the scrim trigger.
 */
package com.zennezo.ui.fragment;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.zennezo.R;

import androidx.core.content.ContextCompat;
public final class ToolbarOffsetListener implements AppBarLayout.OnOffsetChangedListener {

    public final int expandedTitleColor;
    public final int collapsedTitleColor;
    public final CollapsingToolbarLayout collapsingToolbar;
    public final Toolbar toolbar;

    public final PorterDuffColorFilter expandedIconFilter;
    public final PorterDuffColorFilter collapsedIconFilter;

    public ToolbarOffsetListener(@NonNull Context context,
            CollapsingToolbarLayout collapsingToolbar,
            Toolbar toolbar) {
        this.collapsingToolbar = collapsingToolbar;
        this.toolbar = toolbar;

        this.expandedTitleColor = ContextCompat.getColor(context, R.color.article_list_toolbar_title);
        // SRC_IN paints the colour only where the icon has pixels, so the icon keeps its shape.
        this.expandedIconFilter = new PorterDuffColorFilter(this.expandedTitleColor, PorterDuff.Mode.SRC_IN);
        this.collapsedTitleColor = ContextCompat.getColor(context, R.color.color_primary);
        this.collapsedIconFilter = new PorterDuffColorFilter(this.collapsedTitleColor, PorterDuff.Mode.SRC_IN);
    }

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Without either view there is nothing to recolour.
        if (collapsingToolbar == null
                || toolbar == null) {
            return;
        }

        // verticalOffset is 0 when fully expanded and goes negative while collapsing, so the sum
        // is the visible height. For example, height 600 and offset -450 give 150; with a trigger
        // of 200 that counts as scrim visible and takes the expanded colours.
        final boolean isScrimVisible = collapsingToolbar.getHeight() + verticalOffset
                < collapsingToolbar.getScrimVisibleHeightTrigger();

        toolbar.setTitleTextColor(isScrimVisible ? expandedTitleColor : collapsedTitleColor);
        final Drawable navigationIcon = toolbar.getNavigationIcon();
        if (navigationIcon != null) {
            // The prebuilt filters are reused, so no filter is allocated per scroll event.
            navigationIcon.setColorFilter(isScrimVisible
                    ? expandedIconFilter : collapsedIconFilter);
        }
    }
}
