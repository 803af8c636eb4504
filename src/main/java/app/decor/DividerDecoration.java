/*
 * Draws list dividers over a RecyclerView: for each attached child that isDividerItem accepts, a
 * horizontal line just below the child and a vertical line along its left edge. Subclasses choose
 * the children through shouldDrawDivider or isDividerItem, and can move or reshape the horizontal
 * line through getDividerBottom and drawDivider. Colour and stroke width are read from resources
 * once in the constructor. The shared paint's alpha is rescaled for each child, and a
 * SpanSizeProvider picked from the layout manager on the first draw decides whether the vertical
 * line is drawn.
 */
package app.decor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.ad.webbridge.AppHelper;

import app.json.JsonMapper;

import app.ui.widgets.SpanSizeProvider;

public abstract class DividerDecoration extends RecyclerView.ItemDecoration {
    /**
     * Half the stroke width; both lines are shifted by it so the stroke lies outside the child's
     * bottom and left edges instead of being centred on them.
     */
    public final float halfStroke;
    public final Paint paint = new Paint();
    /**
     * Alpha of the resource colour, read after setColor has set it; each child's alpha scales this
     * fixed value, so repeated draws do not compound the fading.
     */
    public final int baseAlpha;
    public SpanSizeProvider strategy;

    public DividerDecoration(Context ctx, int orientation) {
        int color = ContextCompat.getColor(ctx, 2131099690);
        int strokeWidth = ctx.getResources().getDimensionPixelSize(2131165953);

        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
        baseAlpha = paint.getAlpha();
        halfStroke = strokeWidth / 2f;
    }

    public abstract boolean shouldDrawDivider(int viewType, int position);

    public boolean isDividerItem(RecyclerView parent, RecyclerView.ViewHolder holder) {
        return shouldDrawDivider(holder.getItemViewType(), holder.getBindingAdapterPosition());
    }

    public int getDividerBottom(View view) {
        return view.getBottom();
    }

    public void drawDivider(Canvas c, View view, float left, float top, float width, Paint paint, RecyclerView.ViewHolder holder,
                            RecyclerView parent) {
        c.drawLine(left, top, left + width, top, paint);
    }

    @Override
    public final void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        final int count = parent.getChildCount();
        if (count <= 0) return;

        for (int i = 0; i < count; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.ViewHolder holder = parent.getChildViewHolder(child);

            if (!isDividerItem(parent, holder)) continue;

            // Example: bottom 200, no translation and a stroke of 4 put the line at y 202; a child
            // left of 0 gives x -2.
            final float top = getDividerBottom(child) + child.getTranslationY() + halfStroke;
            final float left = child.getLeft() + child.getTranslationX() - halfStroke;
            // The divider fades with its child; e.g. alpha 0.5 halves the colour's own alpha.
            paint.setAlpha(Math.round(child.getAlpha() * baseAlpha));
            drawDivider(c, child, left, top, child.getWidth(), paint, holder, parent);

            // Chosen once and then kept, so a layout manager swapped in later does not change the
            // strategy.
            if (strategy == null) {
                RecyclerView.LayoutManager lm = parent.getLayoutManager();
                if (lm == null) throw new NullPointerException("Layout manager must not be null");
                SpanSizeProvider strategy;
                // GridLayoutManager is tested before LinearLayoutManager because it is a subclass
                // of it; in the reverse order, grids would get the linear strategy.
                if (lm instanceof StaggeredGridLayoutManager) {
                    strategy = new com.lansano.otpublishers.headless.Internal.Helper.f_2();
                } else if (lm instanceof GridLayoutManager) {
                    strategy = new AppHelper(14);
                } else if (lm instanceof LinearLayoutManager) {
                    strategy = new JsonMapper();
                } else {
                    throw new IllegalArgumentException("Not supported layout manager: " + lm);
                }
                this.strategy = strategy;
            }
            final int spanSize = strategy.getSpanSize(holder);

            // Vertical line on the item's left edge, skipped when the span value is 0
            if (spanSize == 0) continue;

            // Runs from the child's top, offset like the horizontal line, down to the divider,
            // using the same faded paint.
            c.drawLine(left, top - child.getHeight(), left, top, paint);
        }
    }
}
