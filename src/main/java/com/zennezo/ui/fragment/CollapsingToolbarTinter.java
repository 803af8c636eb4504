/*
 * Tints a Toolbar's icon buttons, action-menu icons and title text in one of two colours,
 * depending on whether its CollapsingToolbarLayout is collapsed, and can switch the status bar
 * icon appearance to match. attach builds the tinter, installs it as the toolbar's hierarchy
 * listener and adds its menu provider to the activity. onOffsetChanged works out the state and
 * calls updateTint, which re-tints only when the chosen filter changes or a re-tint is forced. The
 * last applied filter is kept in currentFilter, so views added to the toolbar later get the same
 * tint.
 */
package com.zennezo.ui.fragment;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.zennezo.R;

import app.build.FeatureFlags;
import app.view.insets.EdgeToEdgeKt;
import app.view.insets.EdgeToEdgeStrategy;

public final class CollapsingToolbarTinter implements AppBarLayout.OnOffsetChangedListener, ViewGroup.OnHierarchyChangeListener {

    public final Toolbar toolbar;
    public int collapsedColor;
    public PorterDuffColorFilter collapsedFilter;
    public int expandedColor;
    public PorterDuffColorFilter expandedFilter;
    /**
     * Last filter pushed to the toolbar. It is null until the first updateTint and is compared by
     * reference, so a repeated state does no work.
     */
    public PorterDuffColorFilter currentFilter;

    public boolean collapsed = true;
    public boolean transparentWhenExpanded = true;
    /**
     * When set, the next onOffsetChanged re-tints even if the collapsed state has not changed; the
     * flag is cleared right after that call.
     */
    public boolean titleDirty;

    public final CollapsingToolbarLayout collapsingToolbar;
    public final WindowInsetsControllerCompat insetsController;

    public final boolean statusBarTintEnabled;

    public final FragmentMenuProvider menuProvider = new FragmentMenuProvider(this);

    public CollapsingToolbarTinter(
            FragmentActivity activity,
            CollapsingToolbarLayout collapsingToolbar,
            Toolbar toolbar,
            int collapsedColor,
            int expandedColor) {
        this.collapsingToolbar = collapsingToolbar;
        this.toolbar = toolbar;
        this.collapsedColor = collapsedColor;
        this.expandedColor = expandedColor;
        // SRC_IN paints every opaque pixel of an icon in the solid colour and keeps its alpha, so
        // icons of any colour end up uniform.
        this.collapsedFilter = new PorterDuffColorFilter(collapsedColor, PorterDuff.Mode.SRC_IN);
        this.expandedFilter = new PorterDuffColorFilter(expandedColor, PorterDuff.Mode.SRC_IN);

        Window window = activity.getWindow();
        View decorView = window.getDecorView();
        insetsController = new WindowInsetsControllerCompat(window, decorView);
        // Read once here; together with the edge-to-edge flag it gates the status bar appearance
        // change in updateTint.
        statusBarTintEnabled = activity.getResources().getBoolean(2131034127);
    }

    public static CollapsingToolbarTinter attachWithDefaultColors(
            FragmentActivity activity,
            CollapsingToolbarLayout collapsingToolbar,
            Toolbar toolbar) {
        return attach(activity, collapsingToolbar, toolbar,
                ContextCompat.getColor(activity, R.color.scrim_collapsed_toolbar),
                ContextCompat.getColor(activity, R.color.scrim_expanded_toolbar));
    }

    public static CollapsingToolbarTinter attach(
            FragmentActivity activity,
            CollapsingToolbarLayout collapsingToolbar,
            Toolbar toolbar,
            int collapsedColor,
            int expandedColor) {
        CollapsingToolbarTinter tinter = new CollapsingToolbarTinter(
                activity, collapsingToolbar, toolbar,
                collapsedColor, expandedColor
        );
        // Catches buttons and menu items the toolbar adds after attach, so they are tinted too.
        toolbar.setOnHierarchyChangeListener(tinter);
        activity.addMenuProvider(tinter.menuProvider);
        return tinter;
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Visible height is the layout height plus the offset, which is zero or negative. Example:
        // height 400 and offset -250 give 150; with a scrim trigger of 200 the toolbar counts as
        // collapsed.
        boolean collapsed =
                collapsingToolbar.getHeight() + verticalOffset < collapsingToolbar.getScrimVisibleHeightTrigger();
        this.collapsed = collapsed;
        int color = collapsed ? collapsedColor
                : (transparentWhenExpanded ? Color.TRANSPARENT : expandedColor);
        toolbar.setTitleTextColor(color);
        // titleDirty doubles as the force flag, so a pending request is honoured even when the
        // filter would not change.
        updateTint(titleDirty, collapsed);
        titleDirty = false;
    }

    public final void updateTint(boolean force, boolean collapsed) {
        final PorterDuffColorFilter filter = collapsed ? collapsedFilter : expandedFilter;
        if (force || currentFilter != filter) {
            currentFilter = filter;
            tintChildren(toolbar, filter);
            EdgeToEdgeStrategy strategy = EdgeToEdgeKt.getEdgeToEdgeImpl();
            if (FeatureFlags.edgeToEdgeEnabled && statusBarTintEnabled) {
                int color = collapsed ? collapsedColor : expandedColor;
                // Example: a white colour has luminance 1.0, so shouldBeLight is false and the
                // bars switch to light appearance with dark icons.
                boolean shouldBeLight = ColorUtils.calculateLuminance(color) < 0.5;
                // Light icons over a dark colour: the bars' "light appearance" (dark icons) is off.
                insetsController.setAppearanceLightStatusBars(!shouldBeLight);
            }
        }
    }

    public static void tintChildren(ViewGroup root, PorterDuffColorFilter filter) {
        // Walks the tree depth-first: a child that is neither an ImageButton nor an
        // ActionMenuItemView, but is a ViewGroup, is searched for more of both.
        for (int i = root.getChildCount() - 1; i >= 0; --i) {
            View child = root.getChildAt(i);
            if (child instanceof ImageButton) {
                ((ImageButton) child).setColorFilter(filter);
            } else if (child instanceof ActionMenuItemView) {
                // Index 0 is the start-side compound drawable, where the menu item's icon is held;
                // an item shown only as text has none.
                Drawable icon = ((ActionMenuItemView) child).getCompoundDrawables()[0];
                if (icon != null) {
                    icon.setColorFilter(filter);
                }
            } else if (child instanceof ViewGroup) {
                tintChildren((ViewGroup) child, filter);
            }
        }
    }

    @Override
    public void onChildViewAdded(View parent, View child) {
        // Nested groups get this same listener, so their later children are caught as well. A
        // plain view triggers a re-tint of the whole toolbar with the current filter; before the
        // first updateTint that filter is null, which clears any filter.
        if (child instanceof ViewGroup) {
            ((ViewGroup) child).setOnHierarchyChangeListener(this);
        } else {
            tintChildren(toolbar, currentFilter);
        }
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
        // ignored
    }
}
