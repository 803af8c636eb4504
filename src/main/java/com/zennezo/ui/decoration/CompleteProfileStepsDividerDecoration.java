/*
 * Draws the base class's divider only between two consecutive step items, view types 1 and 2. Each
 * drawn divider is shifted inward and upward by a margin read from resources. The position-only
 * applyDivider overload throws, so only the holder-based overload may be used.
 */
package com.zennezo.ui.decoration;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qualalia.view.R;

public class CompleteProfileStepsDividerDecoration extends ItemDividerDecoration {

    public final int horizontalMargin;

    public CompleteProfileStepsDividerDecoration(@NonNull Context context) {
        super(context);
        Resources resources = context.getResources();
        horizontalMargin = resources.getDimensionPixelSize(R.dimen.complete_profile_steps_item_divider_horizontal_margin);
    }

    @Override
    public boolean applyDivider(RecyclerView rv, RecyclerView.ViewHolder vh) {
        if (isStepViewType(vh.getItemViewType())) {
            // Looks one binding position ahead, so a step item that is last in the adapter never
            // gets a divider.
            int nextPosition = vh.getBindingAdapterPosition() + 1;
            RecyclerView.Adapter<?> adapter = rv.getAdapter();
            // Needs a non-null adapter. A step followed by any non-step item gets no divider.
            if (nextPosition < adapter.getItemCount()) {
                return isStepViewType(adapter.getItemViewType(nextPosition));
            }
        }
        return false;
    }

    @Override
    public boolean applyDivider(int adapterPosition, int itemViewType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onDrawDividerHorizontal(Canvas canvas,
                                        View child,
                                        float left,
                                        float right,
                                        float top,
                                        Paint paint,
                                        RecyclerView.ViewHolder vh,
                                        RecyclerView rv) {
        // Moves the start right by the margin and raises the line by twice the margin. For
        // example, a 16 px margin draws 32 px above the given top. The right end is unchanged.
        super.onDrawDividerHorizontal(canvas,
                child,
                left + horizontalMargin,
                right,
                top - horizontalMargin * 2,
                paint,
                vh,
                rv);
    }

    public final boolean isStepViewType(int viewType) {
        // Only these two view types count as steps.
        return viewType == 1
                || viewType == 2;
    }
}
