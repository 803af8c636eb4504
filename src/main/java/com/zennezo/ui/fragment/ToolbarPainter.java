package com.zennezo.ui.fragment;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.zennezo.utils.UIUtils;

/**
 * Toolbar painter.
 * This class paints all {@link android.widget.ImageButton} and {@link ActionMenuItemView} icons inside
 * the {@link androidx.appcompat.widget.Toolbar} according to the CollapsingToolbarLayout state.
 * The title color is painted too.
 * <p>
 * Icon colors are taken from
 * {@link #getInstance(CollapsingToolbarLayout, Toolbar, int, int)}, or from
 * {@link android.R.attr#textColorSecondary} when
 * {@link #getInstance(CollapsingToolbarLayout, Toolbar)} is used.
 * They can be changed by calling
 * {@link #setIconColorCollapsed(int)} or {@link #setIconColorExpanded(int)}.
 * </p>
 * <p>
 * When expanded, the title is hidden if {@link #setTitleVisibilityChangeEnabled(boolean)} is enabled,
 * otherwise it gets the expanded icon color.
 * </p>
 */
@SuppressWarnings("unused")
public class ToolbarPainter implements
        AppBarLayout.OnOffsetChangedListener,
        ViewGroup.OnHierarchyChangeListener {

    /**
     * Both views are fixed at construction; the painter never switches to another layout or
     * toolbar.
     */
    @NonNull
    public final CollapsingToolbarLayout collapsingToolbarLayout;
    @NonNull
    public final Toolbar toolbar;
    /**
     * Filters are built once per color and compared by identity, so a color setter must create a
     * new instance for the change to be repainted.
     */
    public PorterDuffColorFilter expandedColorFilter;
    public PorterDuffColorFilter collapsedColorFilter;
    /**
     * Null until the first offset change or color change, so views added before then get a null
     * filter.
     */
    public PorterDuffColorFilter currentColorFilter;
    /**
     * Icon colors used for the collapsed and expanded states.
     */
    @ColorInt
    public int iconColorCollapsed;
    @ColorInt
    public int iconColorExpanded;

    /**
     * Current painting process state.
     */
    public boolean isCollapsed = true;
    /**
     * Determines whether the title is hidden when expanded.
     */
    public boolean titleVisibilityChangeEnabled = true;

    /**
     * Creates instance of Toolbar painter by the collapsingToolbarLayout and toolbar providers.
     *
     * @param collapsingToolbarLayout The collapsing toolbar layout which provide offset changes.
     * @param toolbar                 The toolbar which we paint images on.
     * @param iconColorCollapsed      Collapsed icons color.
     * @param iconColorExpanded       Expanded icons color.
     * @return ToolbarPainter
     */
    public static ToolbarPainter getInstance(@NonNull CollapsingToolbarLayout collapsingToolbarLayout,
                                             @NonNull Toolbar toolbar,
                                             @ColorInt int iconColorCollapsed,
                                             @ColorInt int iconColorExpanded) {
        // The constructor does not register the hierarchy listener; only this factory does.
        ToolbarPainter painter = new ToolbarPainter(collapsingToolbarLayout, toolbar, iconColorCollapsed, iconColorExpanded);
        painter.registerHierarchyListener();
        return painter;
    }

    /**
     * Creates instance of Toolbar painter by the collapsingToolbarLayout and toolbar providers.
     * See {@link #ToolbarPainter(CollapsingToolbarLayout, Toolbar, int, int)}.
     *
     * @param collapsingToolbarLayout The collapsing toolbar layout which provide offset changes.
     * @param toolbar                 The toolbar which we paint images on.
     * @return ToolbarPainter
     */
    public static ToolbarPainter getInstance(@NonNull CollapsingToolbarLayout collapsingToolbarLayout,
                                             @NonNull Toolbar toolbar) {
        // Both colors come from textColorSecondary but resolve against two contexts, so they
        // differ when the toolbar and the collapsing layout use different themes.
        return getInstance(collapsingToolbarLayout,
                toolbar,
                UIUtils.getThemedAttributeColor(toolbar.getContext(), android.R.attr.textColorSecondary),
                UIUtils.getThemedAttributeColor(collapsingToolbarLayout.getContext(), android.R.attr.textColorSecondary)
        );
    }

    public final PorterDuffColorFilter selectColorFilter(boolean isCollapsed) {
        return (isCollapsed ? collapsedColorFilter : expandedColorFilter);
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // verticalOffset is 0 when fully expanded and negative while scrolling up. Example: height
        // 400, offset -250 leaves 150 visible; with a trigger of 200 that counts as collapsed.
        isCollapsed = (collapsingToolbarLayout.getHeight() + verticalOffset) < collapsingToolbarLayout.getScrimVisibleHeightTrigger();
        // Update title and icons.
        updateTitleColor(isCollapsed);
        updateIconColorFilter(isCollapsed);
    }

    @Override
    public void onChildViewAdded(View parent, View child) {
        // Nested groups get the same listener so views added to them later are painted too. Adding
        // a group paints nothing; its children are painted on the next leaf addition or filter
        // change.
        if (child instanceof ViewGroup) {
            ((ViewGroup) child).setOnHierarchyChangeListener(this);
        } else {
            // Update color because new view has been added.
            apply(toolbar, currentColorFilter);
        }
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
    }

    public final void updateIconColorFilter(boolean isCollapsed) {
        PorterDuffColorFilter newColorFilter = selectColorFilter(isCollapsed);
        // Skips repainting on repeated offset callbacks in the same state; the first call always
        // paints because currentColorFilter starts as null.
        if (currentColorFilter != newColorFilter) {
            currentColorFilter = newColorFilter;
            apply(toolbar, newColorFilter);
        }
    }

    public void apply(ViewGroup toolbar, PorterDuffColorFilter filter) {
        for (int i = toolbar.getChildCount() - 1; i >= 0; --i) {
            View v = toolbar.getChildAt(i);
            if (v instanceof ImageButton) {
                ((ImageButton) v).setColorFilter(filter);
            } else if (v instanceof ActionMenuItemView) {
                // Index 0 is the left compound drawable; items with no icon have null there.
                Drawable d = ((ActionMenuItemView) v).getCompoundDrawables()[0];
                if (d != null) {
                    d.setColorFilter(filter);
                }
            } else if (v instanceof ViewGroup) {
                // Recursion covers containers such as the action menu, whose items are not direct
                // toolbar children.
                apply((ViewGroup) v, filter);
            }
        }
    }

    public final void updateTitleColor(boolean isCollapsed) {
        // Transparent hides the expanded title while it keeps its space in the layout.
        toolbar.setTitleTextColor(
                isCollapsed
                        ? iconColorCollapsed
                        : titleVisibilityChangeEnabled ? Color.TRANSPARENT : iconColorExpanded
        );
    }

    public void setIconColorCollapsed(@ColorInt int iconColorCollapsed) {
        if (this.iconColorCollapsed != iconColorCollapsed) {
            this.iconColorCollapsed = iconColorCollapsed;
            collapsedColorFilter = new PorterDuffColorFilter(iconColorCollapsed, PorterDuff.Mode.SRC_IN);
            // If the other state is showing, the selected filter is unchanged and nothing is
            // repainted.
            updateIconColorFilter(isCollapsed);
        }
    }

    public void setIconColorExpanded(@ColorInt int iconColorExpanded) {
        if (this.iconColorExpanded != iconColorExpanded) {
            this.iconColorExpanded = iconColorExpanded;
            expandedColorFilter = new PorterDuffColorFilter(iconColorExpanded, PorterDuff.Mode.SRC_IN);
            updateIconColorFilter(isCollapsed);
        }
    }

    public void setTitleVisibilityChangeEnabled(boolean titleVisibilityChangeEnabled) {
        if (this.titleVisibilityChangeEnabled != titleVisibilityChangeEnabled) {
            this.titleVisibilityChangeEnabled = titleVisibilityChangeEnabled;
            updateTitleColor(isCollapsed);
        }
    }

    public ToolbarPainter(@NonNull CollapsingToolbarLayout collapsingToolbarLayout,
                          @NonNull Toolbar toolbar,
                          @ColorInt int iconColorCollapsed,
                          @ColorInt int iconColorExpanded) {
        this.collapsingToolbarLayout = collapsingToolbarLayout;
        this.toolbar = toolbar;
        this.iconColorCollapsed = iconColorCollapsed;
        this.iconColorExpanded = iconColorExpanded;
        this.collapsedColorFilter = new PorterDuffColorFilter(iconColorCollapsed, PorterDuff.Mode.SRC_IN);
        this.expandedColorFilter = new PorterDuffColorFilter(iconColorExpanded, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Get Toolbar.
     *
     * @return toolbar.
     */
    @NonNull
    public Toolbar getToolbar() {
        return toolbar;
    }

    public final void registerHierarchyListener() {
        // Replaces any hierarchy listener already set on the toolbar.
        toolbar.setOnHierarchyChangeListener(this);
    }

    @ColorInt
    public int getIconColorCollapsed() {
        return iconColorCollapsed;
    }

    @ColorInt
    public int getIconColorExpanded() {
        return iconColorExpanded;
    }

    public boolean getTitleVisibilityChangeEnabled() {
        return titleVisibilityChangeEnabled;
    }
}
