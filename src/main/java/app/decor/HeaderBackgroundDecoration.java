/*
 * Paints one background rectangle behind the visible rows of a RecyclerView, spanning the
 * horizontal area that a SpacingItemDecoration leaves around the content. getItemOffsets delegates
 * to that inner decoration and records its offsets in the inset fields. onDraw then reads those
 * fields, so the rectangle uses the offsets of whichever child was measured most recently. The
 * rectangle reaches from the first child's top, or from the canvas top when item 0 is scrolled
 * out, down to the lowest child bottom.
 */
package app.decor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.R;

import androidx.core.content.ContextCompat;
public final class HeaderBackgroundDecoration extends RecyclerView.ItemDecoration {

    public final SpacingItemDecoration baseDecoration;

    public final Paint backgroundPaint = new Paint();
    /**
     * Set on each getItemOffsets call and read in onDraw; the left and right values are stored
     * negated.
     */
    public int insetTop;
    public int inset;
    public int insetRight;
    public int insetBottom;

    public HeaderBackgroundDecoration(Context context) {
        int backgroundColor = ContextCompat.getColor(context, R.color.divider);
        backgroundPaint.setColor(backgroundColor);
        int baseOffset = context.getResources().getDimensionPixelSize(2131165560);
        // The list's centring decoration (content at most baseOffset wide); the background spans it.
        baseDecoration = new SpacingItemDecoration(baseOffset);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        baseDecoration.getItemOffsets(outRect, view, parent, state);
        // Storing the negated left offset means onDraw's left - inset works out to paddingLeft +
        // outRect.left.
        inset = -outRect.left;
        insetTop = outRect.top;
        insetRight = -outRect.right;
        insetBottom = outRect.bottom;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        if (parent.getChildCount() > 0) {
            // The horizontal bounds start at the list's padded content edges before the insets are
            // applied.
            float left = parent.getPaddingLeft();
            float right = parent.getWidth() - parent.getPaddingRight();
            View first = parent.getChildAt(0);

            // Find the child with the lowest bottom edge
            final int count = parent.getChildCount();
            View last = null;
            for (int i = 0; i < count; ++i) {
                View v = parent.getChildAt(i);
                // Attached children are not guaranteed to be in screen order, so the lowest bottom
                // edge is searched for instead of taking the last child.
                if (v != null && (last == null || v.getBottom() > last.getBottom())) {
                    last = v;
                }
            }

            if (last != null) {
                int p1 = parent.getChildAdapterPosition(first);
                int p2 = parent.getChildAdapterPosition(last);
                // When the first attached child is not item 0, the top stays at 0 so the
                // background also covers the area above it.
                float top = 0f;
                if (p1 == 0) {
                    top = first.getTop();
                }
                float bottom = last.getBottom();
                // Nothing is drawn while either child lacks an adapter position.
                if (p1 != RecyclerView.NO_POSITION && p2 != RecyclerView.NO_POSITION) {
                    c.drawRect(left - inset, top - insetTop, right + insetRight,
                            bottom + insetBottom, backgroundPaint);
                }
            }
        }
    }
}
