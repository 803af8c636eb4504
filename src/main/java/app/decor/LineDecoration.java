/*
 * Draws a thin line between two neighbouring children of a RecyclerView when both view holders are
 * of one class: ImageCardViewHolder for variant 0 and SubtitleViewHolder for any other variant.
 * The constructor reads colour, stroke and insets from resources; variant 1 builds a wider start
 * inset from three values and uses a different end inset. Pairs are taken by consecutive child
 * index, and the line runs along the bottom of the first child of each pair.
 */
package app.decor;

import app.feed.ui.ImageCardViewHolder;
import app.feed.ui.SubtitleViewHolder;

import androidx.core.content.ContextCompat;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class LineDecoration extends RecyclerView.ItemDecoration {
    // selects which kind of neighbouring view holders get a line between them
    public final int variant;
    public final Paint paint;
    /**
     * Half the stroke width; the line is raised by it so the whole stroke stays inside the upper
     * child's bottom edge.
     */
    public final float radius;
    public final float insetStart;
    public final float insetEnd;

    public LineDecoration(Context context, int i) {
        this.variant = i;
        switch (i) {
            case 1:
                Resources resources = context.getResources();
                float dimension = resources.getDimension(2131165953);
                Paint paint = new Paint();
                this.paint = paint;
                paint.setColor(ContextCompat.getColor(context, 2131099690));
                paint.setStrokeWidth(dimension);
                this.radius = dimension / 2.0f;
                int dimensionPixelSize = resources.getDimensionPixelSize(2131165422);
                // The start inset adds two stroke widths to two dimensions, e.g. 16 + 40 + 2 × 2 =
                // 60 px.
                this.insetStart = resources.getDimensionPixelSize(2131165440) + dimensionPixelSize + (2.0f * dimension);
                this.insetEnd = resources.getDimensionPixelSize(2131165949);
                return;
            // Every variant other than 1 gets these insets, variant 0 included; a variant such as
            // 2 pairs them with the subtitle drawing in onDrawOver.
            default:
                float dimension2 = context.getResources().getDimension(2131165953);
                Paint paint2 = new Paint();
                this.paint = paint2;
                paint2.setColor(ContextCompat.getColor(context, 2131099690));
                paint2.setStrokeWidth(dimension2);
                this.radius = dimension2 / 2.0f;
                this.insetStart = context.getResources().getDimensionPixelSize(2131165440);
                this.insetEnd = context.getResources().getDimensionPixelSize(2131165292);
                return;
        }
    }

    @Override
    public final void onDrawOver(Canvas canvas, RecyclerView recyclerView, RecyclerView.State state) {
        switch (this.variant) {
            case 0:
                super.onDrawOver(canvas, recyclerView, state);
                int childCount = recyclerView.getChildCount();
                int i = 0;
                // Stops one short of the last child because each step looks at a child and the one
                // after it, so the last child never gets a line.
                while (i < childCount - 1) {
                    View childAt = recyclerView.getChildAt(i);
                    RecyclerView.ViewHolder childViewHolder = recyclerView.getChildViewHolder(childAt);
                    i++;
                    RecyclerView.ViewHolder childViewHolder2 = recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
                    if ((childViewHolder instanceof ImageCardViewHolder) && (childViewHolder2 instanceof ImageCardViewHolder)) {
                        // Here insetEnd is applied at the left end of the line and insetStart at
                        // the right end.
                        canvas.drawLine(childAt.getLeft() + childAt.getTranslationX() + this.insetEnd, childAt.getBottom() + childAt.getTranslationY() + (-this.radius), (childAt.getRight() + childAt.getTranslationX()) - this.insetStart, childAt.getBottom() + childAt.getTranslationY() + (-this.radius), this.paint);
                    }
                }
                return;
            default:
                super.onDrawOver(canvas, recyclerView, state);
                int childCount2 = recyclerView.getChildCount();
                int i2 = 0;
                while (i2 < childCount2 - 1) {
                    View childAt2 = recyclerView.getChildAt(i2);
                    RecyclerView.ViewHolder childViewHolder3 = recyclerView.getChildViewHolder(childAt2);
                    i2++;
                    RecyclerView.ViewHolder childViewHolder4 = recyclerView.getChildViewHolder(recyclerView.getChildAt(i2));
                    if ((childViewHolder3 instanceof SubtitleViewHolder) && (childViewHolder4 instanceof SubtitleViewHolder)) {
                        // The left end is indented by both insets, the right end by insetStart
                        // only.
                        canvas.drawLine(childAt2.getLeft() + childAt2.getTranslationX() + this.insetStart + this.insetEnd, childAt2.getBottom() + childAt2.getTranslationY() + (-this.radius), (childAt2.getRight() + childAt2.getTranslationX()) - this.insetStart, childAt2.getBottom() + childAt2.getTranslationY() + (-this.radius), this.paint);
                    }
                }
                return;
        }
    }
}
