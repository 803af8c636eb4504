/*
 * Reserves and paints a buttonHeight band below items of view type 15, unless the following item's
 * type lies in the range 8 to 13. getItemOffsets makes that decision, sets the bottom offset, and
 * records the result as a Boolean tag on the item view, keyed by a drawable resource id. onDraw
 * paints a filled rectangle only where that tag is TRUE, so painting follows the most recent
 * offset computation for each view.
 */
package com.zennezo.ui.decoration;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.Px;
import androidx.recyclerview.widget.RecyclerView;

import com.qualalia.view.R;

public class MessagesTreePaginationButtonDecoration extends RecyclerView.ItemDecoration {
    public final int buttonHeight;
    public final Paint buttonPaint;

    public MessagesTreePaginationButtonDecoration(@Px int buttonHeight, @ColorInt int buttonColor) {
        this.buttonHeight = buttonHeight;
        this.buttonPaint = new Paint();
        this.buttonPaint.setColor(buttonColor);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.ViewHolder viewHolder = parent.getChildViewHolder(view);
        int type = viewHolder.getItemViewType();
        int currentAdapterPosition = viewHolder.getBindingAdapterPosition();
        if (type != 15
                || currentAdapterPosition == RecyclerView.NO_POSITION) {
            return;
        }
        int nextIndex = currentAdapterPosition + 1;
        RecyclerView.Adapter adapter = parent.getAdapter();
        // Past the last item, 6 stands in for the next type; since 6 is outside 8 to 13, the last
        // type-15 item always gets the band.
        int nextType = nextIndex < adapter.getItemCount()
                ? adapter.getItemViewType(nextIndex)
                : 6;
        // For example, a next type of 9 gives no band, while a next type of 7 or 14 gives one.
        boolean drawButton = !(nextType >= 8
                && nextType <= 13);
        if (drawButton) {
            outRect.bottom = buttonHeight;
            // The tag stays with the view when it is recycled, so both outcomes are written
            // explicitly and a reused view does not keep a TRUE from an earlier binding.
            viewHolder.itemView.setTag(R.drawable.community_discussion_pagination_button_selector, Boolean.TRUE);
        } else {
            outRect.bottom = 0;
            viewHolder.itemView.setTag(R.drawable.community_discussion_pagination_button_selector, Boolean.FALSE);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();
        for (int i = childCount - 1; i >= 0; i--) {
            View child = parent.getChildAt(i);
            RecyclerView.ViewHolder viewHolder = parent.getChildViewHolder(child);
            int type = viewHolder.getItemViewType();
            int bindingAdapterPosition = viewHolder.getBindingAdapterPosition();
            if (type != 15
                    || bindingAdapterPosition == RecyclerView.NO_POSITION
                    || viewHolder.itemView.getTag(R.drawable.community_discussion_pagination_button_selector) != Boolean.TRUE) {
                continue;
            }
            // The band spans the child's width directly below its bottom, within the reserved
            // offset. It follows translation so it moves with item animations, and onDraw paints
            // it beneath the item views.
            float top = child.getBottom() + child.getTranslationY();
            float bottom = top + buttonHeight;
            float left = child.getLeft() + child.getTranslationX();
            float right = left + child.getWidth();
            c.drawRect(left, top, right, bottom, buttonPaint);
        }
    }
}
