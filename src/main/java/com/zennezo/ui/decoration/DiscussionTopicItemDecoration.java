/*
 * Gives rows of view types 6 and 7 a bottom gap and draws a shadow drawable at the top of that
 * gap. getInstance builds the decoration from dimension and drawable resources. The gap is
 * reserved only when the list has more than one item, but the shadow is drawn under every matching
 * visible child.
 */
package com.zennezo.ui.decoration;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Px;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.utils.UIUtils;
import com.qualalia.view.R;

public class DiscussionTopicItemDecoration extends RecyclerView.ItemDecoration {

    public static DiscussionTopicItemDecoration getInstance(@NonNull Context ctx) {
        Resources res = ctx.getResources();
        int bottomSpacing = res.getDimensionPixelSize(R.dimen.discussion_topic_vertical_margin);
        int shadowHeight = res.getDimensionPixelSize(R.dimen.discussion_topic_shadow_height);
        Drawable shadowDrawable = UIUtils.getDrawable(ctx, R.drawable.horizontal_shadow);
        return new DiscussionTopicItemDecoration(bottomSpacing, shadowDrawable, shadowHeight);
    }

    public final int bottomSpacing;
    public final Drawable shadowDrawable;
    public final int shadowHeight;

    public DiscussionTopicItemDecoration(@Px int bottomSpacing,
                                         @NonNull Drawable shadowDrawable,
                                         @Px int shadowHeight) {
        this.bottomSpacing = bottomSpacing;
        this.shadowDrawable = shadowDrawable;
        this.shadowHeight = shadowHeight;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // A single-item list gets no gap, though its shadow is still drawn from the row's bottom
        // edge.
        if (state.getItemCount() > 1) {
            RecyclerView.ViewHolder vh = parent.getChildViewHolder(view);
            if (isShadowedViewType(vh)) {
                outRect.bottom += bottomSpacing;
            }
        }
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        for (int i = 0, n = parent.getChildCount(); i < n; ++i) {
            View child = parent.getChildAt(i);
            if (child == null) continue;
            RecyclerView.ViewHolder vh = parent.getChildViewHolder(child);
            if (!isShadowedViewType(vh)) continue;

            // Starts at the child's bottom, including translation, so the shadow follows animated
            // rows. It covers the gap fully only when shadowHeight is no more than bottomSpacing.
            float top = child.getBottom() + child.getTranslationY();
            float left = child.getLeft() + child.getTranslationX();
            // One drawable serves every row, so its bounds are reset, truncated to whole pixels,
            // right before each draw. The shadow is as wide as the child.
            shadowDrawable.setBounds((int) left, (int) top, (int) (left + child.getWidth()), (int) (top + shadowHeight));
            shadowDrawable.draw(c);
        }
    }

    public final boolean isShadowedViewType(RecyclerView.ViewHolder vh) {
        // Only these two view types get both the gap and the shadow.
        switch (vh.getItemViewType()) {
            // topic view types
            case 6:
            case 7:
                return true;
            default:
                return false;
        }
    }
}
