/*
 * Draws inset dividers above a fixed set of list positions and adds extra bottom space after the
 * last item, building on DividerDecoration, which is created with 0. The overrides change which
 * positions get a divider, where the divider is placed and the offset of the final item, while the
 * base class supplies the rest.
 */
package app.decor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.R;

public final class ItemSpacingDecoration extends DividerDecoration {

    /**
     * Spacing in pixels as a float from list_item_spacing, used both to inset dividers and to pad
     * the last item.
     */
    public final float spacing;

    public ItemSpacingDecoration(Context context) {
        super(context, 0);
        spacing = context.getResources().getDimension(R.dimen.list_item_spacing);
    }

    @Override
    public boolean shouldDrawDivider(int position, int adapterSize) {
        // An empty adapter never gets dividers.
        if (adapterSize == 0) {
            return false;
        }
        // Only positions 0, 1, 3 and 4 get a divider; position 2 and every position from 5 on do
        // not.
        switch (position) {
            case 0:
            case 1:
            case 3:
            case 4:
                return true;
        }
        return false;
    }

    @Override
    public void drawDivider(Canvas c, View child, float left, float top, float width,
                            Paint dividerPaint, RecyclerView.ViewHolder holder, RecyclerView parent) {
        // Inset the divider on both sides and move it half a stroke below the item's top edge
        super.drawDivider(c, child, left + spacing,
                dividerPaint.getStrokeWidth() / 2.0f + child.getTop(),
                width - spacing * 2.0f, dividerPaint, holder, parent);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
        // Both the holder and the adapter are checked before the last-item comparison.
        if (holder != null && parent.getAdapter() != null) {
            // Only the last adapter item gets extra bottom space; compound assignment of a float
            // truncates to int, so a spacing of 8.0 adds 16.
            if (holder.getBindingAdapterPosition() == parent.getAdapter().getItemCount() - 1) {
                outRect.bottom += 2 * spacing;
            }
        }
    }
}
