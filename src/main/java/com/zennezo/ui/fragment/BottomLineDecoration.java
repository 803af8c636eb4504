/*
 * Draws a line along the top edge of each visible RecyclerView child, on top of the child content.
 * The line is inset by the child's start and end padding and follows any translation, so it moves
 * with item animations.
 */
package com.zennezo.ui.fragment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.R;

public final class BottomLineDecoration extends RecyclerView.ItemDecoration {

    public final Paint paint = new Paint();
    public final float halfStrokeWidth;

    public BottomLineDecoration(Context context) {
        paint.setColor(ContextCompat.getColor(context, R.color.wte_grey_dark));
        float strokeWidth = context.getResources().getDimensionPixelSize(R.dimen.d_scheduled_article_divider_height);
        paint.setStrokeWidth(strokeWidth);
        // The line is centred half a stroke below the child's top so the whole stroke lies inside
        // the child; for example, a 2 px stroke is drawn at y = top + 1.
        halfStrokeWidth = strokeWidth / 2f;
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int childCount = parent.getChildCount();
        if (childCount > 0) {
            for (int i = 0; i < childCount; ++i) {
                View child = parent.getChildAt(i);
                float y = child.getTop() + child.getTranslationY() + halfStrokeWidth;
                float startX = child.getLeft() + child.getPaddingStart() + child.getTranslationX();
                float stopX = child.getRight() - child.getPaddingEnd() + child.getTranslationX();
                c.drawLine(startX, y, stopX, y, paint);
            }
        }
    }
}
