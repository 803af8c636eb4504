/*
 * Draws indented dividers in two modes fixed by the constructor. Variant 0 serves a
 * DiscussionAdapter: items of types 6 to 9, 13 and 15 are pushed right by insetStart per indent
 * level, and the line under an item starts at the indent of the next item, so nested entries get
 * stepped lines. Variant 1 draws a line only between two consecutive items of view type 2, inset
 * by a resource dimension at both ends. Each overridden method switches on variant, and the
 * fallback branches use the base class behaviour.
 */
package app.decor;

import app.adapter2.DiscussionAdapter;
import app.adapter2.IdProvider;
import app.adapter2.Item;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class InsetDividerDecoration2 extends DividerDecoration {
    // 0: indented dividers for the discussion list, 1: dividers between items of one view type
    public final int variant;
    public final int insetStart;
    /**
     * In variant 0 this holds a pixel margin that drawDivider applies to both ends of lines above
     * nested items; only variant 1 compares it with view types.
     */
    public final int viewType;

    public InsetDividerDecoration2(Context context, int i, int i2) {
        super(context, 0);
        this.variant = 0;
        this.insetStart = i;
        this.viewType = i2;
    }

    public InsetDividerDecoration2(Context context) {
        super(context, 0);
        this.variant = 1;
        this.insetStart = context.getResources().getDimensionPixelSize(2131165440);
        this.viewType = 2;
    }

    @Override // app.decor.DividerDecoration
    public final boolean shouldDrawDivider(int viewType, int position) {
        switch (this.variant) {
            case 0:
                if (viewType != 13 && viewType != 15) {
                    switch (viewType) {
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                            break;
                        default:
                            return false;
                    }
                }
                return true;
            default:
                // Variant 1's isDividerItem does not call this method, so the throw only guards
                // direct calls.
                throw new UnsupportedOperationException("Override #applyDivider(RecyclerView, RecyclerView.ViewHolder) instead.");
        }
    }

    @Override // app.decor.DividerDecoration
    public boolean isDividerItem(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
        switch (this.variant) {
            case 1:
                int itemViewType = holder.getItemViewType();
                int bindingAdapterPosition = holder.getBindingAdapterPosition();
                int i = this.viewType;
                if (itemViewType != i) {
                    return false;
                }
                // Example: view types [2, 2, 0] give a divider under position 0 only, because
                // position 1 is followed by a type 0 item and position 2 is not type 2.
                int i2 = bindingAdapterPosition + 1;
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                return adapter != null && i2 < adapter.getItemCount() && adapter.getItemViewType(i2) == i;
            default:
                return super.isDividerItem(recyclerView, holder);
        }
    }

    @Override // app.decor.DividerDecoration
    public final void drawDivider(Canvas canvas, View view, float left, float top, float width, Paint paint, RecyclerView.ViewHolder holder, RecyclerView recyclerView) {
        switch (this.variant) {
            case 0:
                final int bindingAdapterPosition = holder.getBindingAdapterPosition();
                // The cast is unchecked, so variant 0 requires the RecyclerView's adapter to be a
                // DiscussionAdapter.
                DiscussionAdapter discussionAdapter = (DiscussionAdapter) recyclerView.getAdapter();
                int i = bindingAdapterPosition + 1;
                // A holder with no binding position draws nothing.
                if (bindingAdapterPosition == -1) {
                    return;
                }
                Item itemAt = discussionAdapter.getItemAt(bindingAdapterPosition);
                int indentLevel = itemAt instanceof IdProvider ? ((IdProvider) itemAt).getPosition() : 0;
                // The last item has no following item to align with, so it gets no line.
                if (i >= discussionAdapter.data.size()) {
                    return;
                }
                Item itemAt2 = discussionAdapter.getItemAt(i);
                int indentLevel2 = itemAt2 instanceof IdProvider ? ((IdProvider) itemAt2).getPosition() : 0;
                if (holder.getItemViewType() != 15) {
                    final int compare = indentLevel2 - indentLevel;
                    // left already includes this item's own indent from getItemOffsets, so adding
                    // the level difference lands on the next item's indent. With insetStart 16,
                    // levels 1 and then 3 give 16 + 16 × 2 = 48, the indent of level 3. A
                    // shallower next item gives a negative shift.
                    final int insetStart = this.insetStart * compare;
                    // Lines above top-level items (level 0) run edge to edge; lines above nested
                    // items lose this margin at both ends.
                    final int n = (indentLevel2 > 0) ? this.viewType : 0;
                    if (this.shouldDrawDivider(discussionAdapter.getItemViewType(i), i)) {
                        canvas.drawLine((left + n) + insetStart, top, left + width - n, top, paint);
                    }
                }
                break;
            default:
                // Insets both ends: a 400 px wide child with insetStart 24 gets a 352 px line that
                // starts 24 px in.
                super.drawDivider(canvas, view, left + this.insetStart, top, width - this.insetStart * 2, paint, holder, recyclerView);
        }
    }

    @Override
    public void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
        switch (this.variant) {
            case 0:
                RecyclerView.ViewHolder childViewHolder = recyclerView.getChildViewHolder(view);
                int itemViewType = childViewHolder.getItemViewType();
                int bindingAdapterPosition = childViewHolder.getBindingAdapterPosition();
                if (this.shouldDrawDivider(itemViewType, bindingAdapterPosition) && bindingAdapterPosition != -1) {
                    Item itemAt = ((DiscussionAdapter) recyclerView.getAdapter()).getItemAt(bindingAdapterPosition);
                    // Example: insetStart 16 and indent level 2 move the item 32 px right; items
                    // that are not an IdProvider count as level 0.
                    rect.left += this.insetStart * (itemAt instanceof IdProvider ? ((IdProvider) itemAt).getPosition() : 0);
                    return;
                }
                return;
            default:
                super.getItemOffsets(rect, view, recyclerView, state);
                return;
        }
    }
}
