/*
 * Paints a content background colour behind feed items whose width is capped by a
 * MaxWidthDecoration. Each getItemOffsets call lets the max-width decoration fill outRect first,
 * then reuses those same offsets as the background margin.
 */
package com.zennezo.ui.decoration;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.utils.UIUtils;

public class SimpleFeedDecorator extends ContentBackgroundDecoration {
    public final MaxWidthDecoration maxWidthDecoration;

    public SimpleFeedDecorator(@NonNull Context context,
                               @ColorRes int colorResId,
                               @DimenRes int contentWidthResId) {
        super(UIUtils.getColor(context, colorResId));
        // The width resource is read once, in whole pixels.
        int maxWidth = context.getResources().getDimensionPixelSize(contentWidthResId);
        this.maxWidthDecoration = new MaxWidthDecoration(maxWidth);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        maxWidthDecoration.getItemOffsets(outRect, view, parent, state);
        // Horizontal insets are negated and vertical ones kept: insets of 100 on both sides give
        // setMargin(-100, top, -100, bottom).
        setMargin(-outRect.left, outRect.top, -outRect.right, outRect.bottom);
    }
}
