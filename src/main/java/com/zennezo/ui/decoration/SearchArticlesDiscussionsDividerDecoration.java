/*
 * Abstract divider decoration whose horizontal dividers stop short of both edges by the large card
 * corner radius, so the line does not run into the rounded corners.
 */
package com.zennezo.ui.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qualalia.view.R;

public abstract class SearchArticlesDiscussionsDividerDecoration extends ItemDividerDecoration {
    public final int cornerRadius;

    public SearchArticlesDiscussionsDividerDecoration(@NonNull Context context, int color, int dividerHeight) {
        super(context, color, dividerHeight);
        // getDimension is cast to int, so the radius is truncated to whole pixels.
        this.cornerRadius = (int) context.getResources().getDimension(R.dimen.card_corner_radius_big);
    }

    @Override
    public void onDrawDividerHorizontal(Canvas canvas, View childView, float left, float top, float width, Paint paint, RecyclerView.ViewHolder currentVh, RecyclerView parent) {
        // With left 0, width 300 and a radius of 16, the line runs from x 16 to x 284.
        canvas.drawLine(left + cornerRadius, top, left + width - cornerRadius, top, paint);
    }
}
