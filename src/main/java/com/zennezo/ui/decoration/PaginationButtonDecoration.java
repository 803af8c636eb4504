/*
 * Adds vertical spacing above and below pagination button items and leaves the offsets of all
 * other items untouched. The spacing is a single dimension resource read once at construction.
 */
package com.zennezo.ui.decoration;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.ui.adapter.viewholder.PaginationButtonViewHolder;
import com.qualalia.view.R;

public class PaginationButtonDecoration extends RecyclerView.ItemDecoration {
    public final int padding;

    public PaginationButtonDecoration(Context context) {
        this.padding = context.getResources().getDimensionPixelSize(R.dimen.default_padding2);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
        if (holder instanceof PaginationButtonViewHolder) {
            switch (((PaginationButtonViewHolder) holder).getType()) {
                case 1:
                    // Type 1 always gets top padding, and gets bottom padding only when it is the
                    // adapter's last item; e.g. with 10 items, position 9 gets both.
                    int p = holder.getLayoutPosition();
                    int lastIndex = parent.getAdapter().getItemCount() - 1;
                    outRect.set(outRect.left, padding,
                            outRect.right, p == lastIndex ? padding : outRect.bottom);
                    break;
                // Type 0 gets padding on both sides; any other type leaves outRect as it was
                // received.
                case 0:
                    outRect.set(outRect.left, padding,
                            outRect.right, padding);
                    break;
            }
        }
    }
}
