/*
 * Adds spacing below and on the left and right of items whose view type is 3 or 4, on top of any
 * offsets already in outRect; the top offset is not changed, and other view types are skipped.
 */
package com.zennezo.ui.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Px;
import androidx.recyclerview.widget.RecyclerView;

public class RelatedArticleDiscussionsTreeItemDecoration extends RecyclerView.ItemDecoration {
	public final int spacing;

	public RelatedArticleDiscussionsTreeItemDecoration(@Px int spacing) {
		this.spacing = spacing;
	}

	@Override
	public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
		RecyclerView.ViewHolder vh = parent.getChildViewHolder(view);
		switch (vh.getItemViewType()) {
			case 3:
			case 4:
				// With a spacing of 8, a type 3 item gains 8 px at bottom, left and right.
				outRect.bottom += spacing;
				outRect.left += spacing;
				outRect.right += spacing;
				break;
		}
	}
}
