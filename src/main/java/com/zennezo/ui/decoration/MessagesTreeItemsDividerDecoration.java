/*
 * Lays out a CommunityMessagesTreeAdapter list as a tree. Items of view types 8, 9, 13 and 15 are
 * shifted right by their nesting level times indentWidth. A divider is drawn under such an item
 * when the next item is also one of those types and the current one is not type 15. A filled strip
 * in indentColor covers the indent to the left of nested items. The adapter's getItemLevel
 * supplies the level for both the offsets and the drawing.
 */
package com.zennezo.ui.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Px;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.ui.adapter.CommunityMessagesTreeAdapter;
import com.qualalia.view.R;

public class MessagesTreeItemsDividerDecoration extends ItemDividerDecoration {
    public final int indentWidth;
    public final int startInset;
    public final Paint indentPaint;

    public MessagesTreeItemsDividerDecoration(@NonNull Context context,
                                              @Px int indentWidth,
                                              @Px int startInset,
                                              @ColorInt int indentColor) {
        super(context, R.color.divider_color5, R.dimen.list_divider_height);
        this.indentPaint = new Paint();
        this.indentPaint.setColor(indentColor);
        this.indentWidth = indentWidth;
        this.startInset = startInset;
    }

    @Override
    public boolean applyDivider(int viewType, int adapterPosition) {
        // The position is ignored; only these four view types get indents, dividers and strips.
        return viewType == 8
                || viewType == 9
                || viewType == 13
                || viewType == 15;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        final RecyclerView.ViewHolder viewHolder = parent.getChildViewHolder(view);
        int viewType = viewHolder.getItemViewType();
        int position = viewHolder.getBindingAdapterPosition();
        if (applyDivider(viewType, position)) {
            // Unbound holders get no indent.
            if (position != RecyclerView.NO_POSITION) {
                // The cast requires the parent's adapter to be a CommunityMessagesTreeAdapter; any
                // other adapter throws ClassCastException here.
                CommunityMessagesTreeAdapter adapter = (CommunityMessagesTreeAdapter) parent.getAdapter();
                int level = adapter.getItemLevel(position);
                // Adds to, rather than replaces, the left offset. For example, level 2 with
                // indentWidth 24 adds 48 px, and level 0 adds nothing.
                outRect.left += (level * indentWidth);
            }
        }
    }

    @Override
    public void onDrawDividerHorizontal(Canvas c, View itemView,
                                        float lineX, float lineY, float viewRight,
                                        Paint paint,
                                        RecyclerView.ViewHolder holder,
                                        RecyclerView parent) {
        int currentIndex = holder.getBindingAdapterPosition();
        final CommunityMessagesTreeAdapter adapter = (CommunityMessagesTreeAdapter) parent.getAdapter();
        int currentLevel;
        if (currentIndex != RecyclerView.NO_POSITION) {
            currentLevel = adapter.getItemLevel(currentIndex);
            int nextIndex = currentIndex + 1;
            // The last item has no successor, so it gets no divider but can still get the indent
            // strip.
            if (nextIndex < adapter.getItemCount()) {
                int nextLevel = adapter.getItemLevel(nextIndex);
                // Aligns the divider's start with the next item's indent. For example, current
                // level 1, next level 3 and indentWidth 24 give +48. A shallower next item gives a
                // negative delta, so the line starts left of this item.
                int delta = (nextLevel - currentLevel) * indentWidth;
                final int viewType = holder.getItemViewType();
                // Type 15 items never draw their own divider, and the line is skipped when the
                // next item's type is not one of the four accepted ones.
                if (viewType != 15
                        && applyDivider(adapter.getItemViewType(nextIndex), nextIndex)) {
                    // Both ends are pulled in by startInset; the right end is measured from lineX
                    // plus the child's width.
                    c.drawLine(lineX + startInset + delta, lineY,
                            lineX + viewRight - startInset, lineY,
                            paint);
                }
            }
        } else {
            currentLevel = 0;
        }
        if (currentLevel > 0) {
            // Draw color strip
            float indentColorYBottom = itemView.getBottom() + itemView.getTranslationY();
            float indentColorYTop = indentColorYBottom - itemView.getHeight();
            float indentColorX = itemView.getLeft() + itemView.getTranslationX();
            // The strip fills the indent gap left of the child, from its left edge back by level ×
            // indentWidth, over the child's full height. For example, left 72, level 3 and indent
            // 24 give x 0 to 72.
            c.drawRect(indentColorX - currentLevel * indentWidth, indentColorYTop,
                    indentColorX, indentColorYBottom,
                    indentPaint);
        }
    }
}
