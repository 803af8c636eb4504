/*
 * A divider decoration that draws each divider along the bottom of the child's decorated bounds,
 * including margins and vertical translation. Each line is shortened by insetPx at both ends.
 */
package com.zennezo.ui.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.R;

import dividers.BaseDividerDecoration;

public final class InsetDividerDecoration extends BaseDividerDecoration {

    public final float insetPx;
    public final Rect bounds = new Rect();

    public InsetDividerDecoration(@NonNull Context context,
                                  RecyclerView.Adapter layoutManager) {
        super(context, layoutManager);
        Resources r = context.getResources();
        insetPx = r.getDimension(R.dimen.d_divider_height);
    }

    @Override
    public final void drawDivider(Canvas c, View child, float x1, float y, float x2, Paint paint, RecyclerView.ViewHolder s, RecyclerView parent) {
        float inset = insetPx;
        Rect bounds = this.bounds;
        parent.getDecoratedBoundsWithMargins(child, bounds);
        // The y argument is not used; the line sits on the decorated bottom edge. The end point is
        // x1 + x2 - inset, so with x1 = 0, x2 = 100 and an inset of 8 the line runs from 8 to 92.
        float lineY = bounds.bottom + child.getTranslationY();
        c.drawLine(x1 + inset, lineY, x1 + x2 - inset, lineY, paint);
    }
}
