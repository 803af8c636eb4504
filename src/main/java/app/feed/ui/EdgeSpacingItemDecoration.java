/*
 * Adds spacing before the first item and after the last item of a horizontal list owned by another
 * view holder, and leaves inner items without extra offset. mode chooses how the owner is cast to
 * reach its adapter's item count.
 */
package app.feed.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public final class EdgeSpacingItemDecoration extends RecyclerView.ItemDecoration {

    public final RecyclerView.ViewHolder owner;
    public final int spacing;

    public EdgeSpacingItemDecoration(RecyclerView.ViewHolder owner, int spacing, int mode) {
        this.owner = owner;
        this.spacing = spacing;
        this.mode = mode;
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        switch (mode) {
            default : {
                int pos;
                // getBindingAdapterPosition is NO_POSITION (-1) for a view that is not bound yet;
                // that matches neither edge unless the owner's adapter is empty, where itemCount -
                // 1 is also -1.
                pos = parent.getChildViewHolder(view).getBindingAdapterPosition();
                if (pos == 0) outRect.left = spacing;
                // The cast matches the mode: any other mode needs a VideoCarouselHolder (its creator, kind 2), mode 0 a
                // BabyTrackerHolder and mode 1 a CarouselViewHolder. A mismatch throws
                // ClassCastException. A single item gets both edges.
                if (pos == (((VideoCarouselHolder) owner).adapter).getItemCount() - 1)
                    outRect.right = spacing;
                break;
            }
            case 0 : {
                // Example: with five items, position 0 gets left spacing, position 4 gets right
                // spacing, and positions 1 to 3 get none.
                int pos = parent.getChildViewHolder(view).getBindingAdapterPosition();
                if (pos == 0) {
                    outRect.left = spacing;
                }
                if (pos == ((BabyTrackerHolder) owner).getAdapter().getItemCount() - 1) {
                    outRect.right = spacing;
                }
                break;
            }
            case 1 : {
                int pos = parent.getChildViewHolder(view).getBindingAdapterPosition();
                if (pos == 0) {
                    outRect.left = spacing;
                }
                if (pos == ((CarouselViewHolder) owner).adapter.getItemCount() - 1) {
                    outRect.right = spacing;
                }
                break;
            }
        }
    }

    /**
     * Set once in the constructor and read in getItemOffsets to select the owner cast.
     */
    public final int mode;
}
