/*
 * Adds horizontal offsets to RecyclerView items in one of two modes. Mode 0, set by the Context
 * constructor, puts a left gap before each item, using the edge size for the first item. Mode 1,
 * set by the no-argument constructor, pads the first item on the left and the last on the right.
 * The padding is the amount that centres an item in the list's content width.
 */
package app.feed.ui;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.R;
import com.zennezo.utils.CommonUtils;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
	public final int mode;
	/**
	 * In mode 1 this caches the last content width seen by computeOffset. It starts at -1 so the
	 * first call always computes.
	 */
	public int edgeSpacing;
	public int itemSpacing;

	public SpacingItemDecoration() {
		mode = 1;
		edgeSpacing = -1;
		itemSpacing = -1;
	}

	public SpacingItemDecoration(Context context) {
		mode = 0;
		edgeSpacing = context.getResources().getDimensionPixelSize(
					R.dimen.feed_item_card_min_padding);
		itemSpacing = context.getResources().getDimensionPixelSize(
					R.dimen.feed_item_card_spacing);
	}

	@Override
	public void getItemOffsets(Rect outRect, View view,
			RecyclerView parent, RecyclerView.State state) {
		int itemSpacing2;
		int position;
		switch (mode) {
			case 0:
				super.getItemOffsets(outRect, view, parent, state);
				// A view without an adapter position gets -1 here, so it receives the item
				// spacing.
				position = parent.getChildAdapterPosition(view);
				// Position 0 gets the edge spacing and every later item the item spacing, on the
				// left side only.
				itemSpacing2 = position == 0 ? edgeSpacing : itemSpacing;
				outRect.left += itemSpacing2;
				break;
			default:
				RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
				int position2 = holder.getBindingAdapterPosition();
				if (position2 == 0) {
					computeOffset(parent, view);
					outRect.set(outRect.left + itemSpacing, outRect.top,
						outRect.right, outRect.bottom);

				} else if (position2 + 1 == state.getItemCount()) {
					computeOffset(parent, view);
					outRect.set(outRect.left, outRect.top,
						outRect.right + itemSpacing, outRect.bottom);
				}
		}
	}

	// Centers a single item of fixed width inside the list's content width
	public void computeOffset(RecyclerView parent, View view) {
		int width = parent.getMeasuredWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
		if (width != edgeSpacing) {
			edgeSpacing = width;
			ViewGroup.LayoutParams lp = view.getLayoutParams();
			CommonUtils.requirePositiveSize(lp);
			int itemWidth = lp.width;
			if (width > 0) {
				if (itemWidth < width) {
					// For example, a content width of 1080 and an item width of 600 give 240 on
					// each outer side, and an item as wide as the list gets 0. A width of 0 or
					// less updates the cache but keeps the old spacing.
					itemWidth = (width - itemWidth) / 2;
				} else {
					itemWidth = 0;
				}
				itemSpacing = itemWidth;
			}
		}
	}
}
