/*
 * Makes a header at adapter position 0 look as if it sits above a card with rounded top corners.
 * When the first item's view type is one of the configured types, it gets a header colour and
 * extra bottom padding from the subclass, and the item at position 1 gets a rounded-top drawable
 * and a negative top margin of the card radius so it slides up over that padding. The work is done
 * by changing the views themselves inside getItemOffsets, and outRect is left to the default
 * implementation. Views reused at later positions are put back to default so a recycled view does
 * not keep the margin.
 */
package com.zennezo.ui.decoration;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.utils.UIUtils;
import com.qualalia.view.R;

public abstract
class TopRoundedDecoration extends RecyclerView.ItemDecoration {
    /**
     * An empty array means no item is ever treated as a rounded header.
     */
    public final int[] roundedViewTypes;

    @DimenRes
    public static final int CARD_RADIUS = R.dimen.card_corner_radius_big;
    public static final int DEFAULT_INT = -1;

    /**
     * <b>viewTypes</b> - values of RecyclerView.Adapter.getItemViewType; when the item at the first
     * position has one of them, it is treated as a header with rounded corners below it.
     */
    public TopRoundedDecoration(int... viewTypes) {
        this.roundedViewTypes = viewTypes;
    }

    public abstract void changeHeaderBottomPadding(View view);

    public abstract void onDefaultItem(@NonNull View view);

    public int getDefaultItemBackgroundColor(Context context) {
        return UIUtils.getColor(context, R.color.feed_content_background);
    }

    public final int getViewType(@NonNull RecyclerView parent, int position) {
        return parent.getAdapter().getItemViewType(position);
    }

    public final boolean isFirstItemRounded(RecyclerView parent) {
        return isRoundedViewType(getViewType(parent, 0));
    }

    public final boolean isRoundedViewType(int viewType) {
        for (int roundedViewType : roundedViewTypes) {
            if (roundedViewType == viewType) return true;
        }
        return false;
    }

    public final void setTopRoundedBackground(@NonNull View view) {
        view.setBackground(UIUtils.getDrawable(view.getContext(), R.drawable.search_top_shape_16dp));
    }

    public final void setHeaderBackground(View view) {
        view.setBackgroundColor(UIUtils.getColor(view.getContext(), R.color.neutral11_5));
    }

    public final void setTopMargin(@NonNull View view, int margin) {
        // The view's layout params must be MarginLayoutParams or this cast throws; the params
        // object is changed in place.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.setMargins(params.leftMargin, margin, params.rightMargin, params.bottomMargin);
    }

    public final void applyNegativeTopMargin(@NonNull View view) {
        // With a 16 px radius the margin becomes -16, matching the card radius the subclasses add
        // to the header's bottom padding.
        int topMargin = (int) view.getContext().getResources().getDimension(CARD_RADIUS);
        setTopMargin(view, - topMargin);
    }

    public final void resetTopMargin(@NonNull View view) {
        setTopMargin(view, 0);
    }

    public final void applyFirstItem(@NonNull View view, @NonNull RecyclerView parent, int position) {
        if (isRoundedViewType(getViewType(parent, position))) {
            setHeaderBackground(view);
            changeHeaderBottomPadding(view);
        } else {
            resetItem(view);
        }
    }

    public final void resetNonHeaderItem(@NonNull View view, @NonNull RecyclerView parent, int position) {
        // View type 1 is skipped; for other types only a non-zero top margin triggers the reset,
        // so views that were never shifted are left alone.
        if (getViewType(parent, position) != 1) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            if (params.topMargin != 0) {
                resetItem(view);
            }
        }
    }

    public final void resetItem(@NonNull View view) {
        resetTopMargin(view);
        onDefaultItem(view);
    }

    public final void applySecondItem(@NonNull View view, @NonNull RecyclerView parent) {
        if (isFirstItemRounded(parent)) {
            setTopRoundedBackground(view);
            applyNegativeTopMargin(view);
        }
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // DEFAULT_INT equals RecyclerView.NO_POSITION, so a view with no adapter position, such as
        // one being removed, is not touched.
        int position = parent.getChildAdapterPosition(view);
        if (position == 0) {
            applyFirstItem(view, parent, position);
        } else if (position == 1) {
            applySecondItem(view, parent);
        } else if (position != DEFAULT_INT) {
            resetNonHeaderItem(view, parent, position);
        }
        // The default implementation empties outRect, so this decoration adds no spacing of its
        // own.
        super.getItemOffsets(outRect, view, parent, state);
    }
}
