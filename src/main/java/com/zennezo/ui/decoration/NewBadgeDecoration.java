/*
 * Draws a single shared NewBadgeDrawable over list items that subclasses flag as new, and can
 * reserve space above them. isSupported gates both the reserved space and the drawing for the
 * whole list, while hasNewBadge decides per holder. drawBadge places the drawable at each flagged
 * child's position plus fixed x and y offsets.
 */
package com.zennezo.ui.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Px;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.ui.view.NewBadgeDrawable;

public abstract class NewBadgeDecoration extends RecyclerView.ItemDecoration {
    public final int offsetY;
    public final int offsetX;
    /**
     * A space to be reserved in the top for the {@link #badgeDrawable}
     */
    public final int topSpace;
    public final NewBadgeDrawable badgeDrawable;

    public NewBadgeDecoration(@NonNull Context context,
                              @Px int offsetX,
                              @Px int offsetY,
                              @Px int topSpace) {
        super();
        this.offsetY = offsetY;
        this.offsetX = offsetX;
        this.topSpace = topSpace;
        this.badgeDrawable = new NewBadgeDrawable(context);
    }

    public abstract boolean isSupported();

    public abstract boolean hasNewBadge(@Nullable RecyclerView.ViewHolder viewHolder);

    public final void drawBadge(Canvas c, View child) {
        // The same drawable is reused for every flagged child by moving the canvas rather than the
        // drawable. save and restore keep the translation from affecting later drawing on this
        // canvas.
        c.save();
        // getX and getY include translation, so badges follow animated items.
        c.translate(child.getX() + offsetX,
                child.getY() + offsetY);
        badgeDrawable.draw(c);
        c.restore();
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect,
                               @NonNull View view,
                               @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // A topSpace of 0 turns off the reserved space, and the subclass checks are then skipped.
        if (topSpace > 0
                && isSupported()
                && hasNewBadge(parent.getChildViewHolder(view))) {
            // Adds both the current top and topSpace, so an existing top of 8 with topSpace 10
            // becomes 26.
            outRect.top += (outRect.top + topSpace);
        }
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        if (!isSupported()) {
            return;
        }
        // Children are visited from last to first, so where badges overlap, those of earlier
        // children are drawn last and end up on top.
        for (int i = parent.getChildCount() - 1; i >= 0; i--) {
            View child = parent.getChildAt(i);
            RecyclerView.ViewHolder viewHolder = parent.getChildViewHolder(child);
            if (hasNewBadge(viewHolder)) {
                drawBadge(c, child);
            }
        }
    }
}
