/*
 * Draws a badge drawable over selected article items in a RecyclerView, at the upper-left of each
 * item's icon circle. onDrawOver runs after the children are drawn. It walks the visible children
 * and keeps those whose view type matches the one given at construction and whose
 * ArticleViewHolder3 is selected and has an icon view. For each, it locates the icon within the
 * RecyclerView and draws the one shared drawable there.
 */
package com.zennezo.ui.fragment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.feed.ui.ArticleViewHolder3;
import com.zennezo.R;
import com.zennezo.utils.CommonUtils;

public final class CornerBadgeDecoration extends RecyclerView.ItemDecoration {
    /**
     * The cosine and sine of -135 degrees are both about -0.7071. Canvas y grows downward, so the
     * point lands up and to the left of the center.
     */
    public static final float COS_MINUS_135 = (float) Math.cos(Math.toRadians(-135));
    public static final float SIN_MINUS_135 = (float) Math.sin(Math.toRadians(-135));

    public final int viewType;
    public final Rect bounds = new Rect();
    public final Drawable drawable;
    /**
     * Half the intrinsic width, subtracted on both axes to center the badge on the computed point.
     */
    public final float halfSize;

    public CornerBadgeDecoration(Context ctx, int viewType) {
        drawable = CommonUtils.getDrawableCompat(ctx, R.drawable.serving_toggle_selected);
        drawable.setBounds(0, 0,
                drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight());
        halfSize = drawable.getIntrinsicWidth() / 2f;
        this.viewType = viewType;
    }

    @Override
    public final void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        final int size = parent.getChildCount();
        for (int i = 0; i < size; i++) {
            final View itemView = parent.getChildAt(i);
            final RecyclerView.ViewHolder holder = parent.getChildViewHolder(itemView);

            if (holder.getItemViewType() == viewType) {
                // Every holder with the matching view type must be an ArticleViewHolder3, or this
                // cast throws.
                final ArticleViewHolder3 articleHolder = (ArticleViewHolder3) holder;
                if (articleHolder.getSelected() && articleHolder.getIconView() != null) {
                    final Rect boundsHit = bounds;
                    CommonUtils.getRelativeHitRect(articleHolder.getIconView(), parent, boundsHit);
                    // Adds the item view's translation so the badge moves with a translated item.
                    boundsHit.offset(
                            ((int)itemView.getTranslationX()),
                            ((int)itemView.getTranslationY()));

                    // Place the badge on the icon's circle at -135 degrees
                    final float radius = boundsHit.width() / 2f;
                    final int l = ((int)(boundsHit.exactCenterX() + COS_MINUS_135 * radius - halfSize));
                    // Example: an icon rect 100 wide centered at (200, 300) and a 24-pixel
                    // drawable give radius 50, l = (int)(200 - 35.36 - 12) = 152 and t = (int)(300
                    // - 35.36 - 12) = 252.
                    final int t = (int)(boundsHit.exactCenterY() + SIN_MINUS_135 * radius - halfSize);
                    final Drawable drawable = this.drawable;
                    drawable.setBounds(l, t,
                            l + drawable.getIntrinsicWidth(),
                            t + drawable.getIntrinsicHeight());
                    drawable.draw(c);
                }
            }
        }
    }
}
