/*
 * Item decoration with two modes chosen by the constructor. Mode 0 spaces the horizontal items of
 * a CommunityModuleViewHolder's adapter; mode 1 adds a gap under items of view type 6 or 7 and
 * draws a drawable into it. The holder field holds either the module holder or the drawable, and
 * each method casts it according to mode.
 */
package app.feed.ui;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Px;
import androidx.recyclerview.widget.RecyclerView;

public final class SpacingItemDecoration2 extends RecyclerView.ItemDecoration {
    public final Object holder;
    public final int spacing;
    public final int edgeSpacing;
    /**
     * 0 for the module-holder constructor and 1 for the drawable one; onDrawOver treats only 1 as
     * drawing, while getItemOffsets treats every value other than 0 as mode 1.
     */
    public final int mode;

    public SpacingItemDecoration2(CommunityModuleViewHolder holder,
                                  @Px int spacing,
                                  @Px int edgeSpacing) {
        super();
        this.mode = 0;
        this.holder = holder;
        this.spacing = spacing;
        this.edgeSpacing = edgeSpacing;
    }

    public SpacingItemDecoration2(Drawable overlay, @Px int spacing, @Px int edgeSpacing) {
        super();
        this.mode = 1;
        this.spacing = spacing;
        this.holder = overlay;
        this.edgeSpacing = edgeSpacing;
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, @NonNull RecyclerView.State state) {
        switch (this.mode) {
            case 0:
                super.getItemOffsets(outRect, view, parent, state);
                int pos = parent.getChildViewHolder(view).getBindingAdapterPosition();
                int spacing = this.spacing;
                CommunityModuleViewHolder mainHolder = (CommunityModuleViewHolder) this.holder;
                // Example with 3 items, spacing 16 and edgeSpacing 8: position 0 gets left 16 and
                // right 8, position 1 gets right 8, position 2 gets right 16; a single item gets
                // 16 on both sides.
                if (pos == 0)
                    outRect.left = spacing;
                if (pos == mainHolder.adapter.getItemCount() - 1)
                    outRect.right = spacing;
                else
                    outRect.right = this.edgeSpacing;
                break;
            default:
                // With one item or none, no gap is added.
                if (state.getItemCount() > 1) {
                    final int itemType = parent.getChildViewHolder(view).getItemViewType();
                    if (itemType == 6 || itemType == 7) {
                        outRect.bottom += this.spacing;
                    }
                }
                break;
        }
    }

    @Override
    public void onDrawOver(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        switch (this.mode) {
            case 1:
                final int count = parent.getChildCount();
                for (int i = 0; i < count; ++i) {
                    View child = parent.getChildAt(i);
                    if (child != null) {
                        final int itemType = parent.getChildViewHolder(child).getItemViewType();
                        if (itemType == 6 || itemType == 7) {
                            // Translation is added so the overlay follows the child while it
                            // animates; the drawn strip is edgeSpacing tall, while the gap
                            // reserved in getItemOffsets is spacing tall.
                            float top = child.getBottom() + child.getTranslationY();
                            float left = child.getLeft() + child.getTranslationX();
                            int right = (int) (left + child.getWidth());
                            int bottom = (int) (top + this.edgeSpacing);

                            Drawable overlay = (Drawable) this.holder;
                            overlay.setBounds((int) left, (int) top, right, bottom);
                            overlay.draw(canvas);
                            // This break leaves the for loop, so only the first matching child
                            // gets the overlay in each draw pass.
                            break;
                        }
                    }
                }
                break;
            default:
                super.onDrawOver(canvas, parent, state);
                break;
        }
    }
}
