/*
 * Gives only the last adapter item a right offset equal to the default padding. All other items
 * keep whatever super set.
 */
package com.zennezo.ui.decoration;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qualalia.view.R;

public class DailyFeedCarouselPaddingDecorator extends RecyclerView.ItemDecoration {
    public final int padding;

    public DailyFeedCarouselPaddingDecorator(Context context) {
        padding = context.getResources().getDimensionPixelSize(R.dimen.default_padding);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int childAdapterPosition = parent.getChildAdapterPosition(view);
        // Assigns rather than adds. A view with no adapter position (−1) matches here only when
        // the adapter is empty.
        if (childAdapterPosition == parent.getAdapter().getItemCount() - 1) {
            outRect.right = padding;
        }
    }
}
