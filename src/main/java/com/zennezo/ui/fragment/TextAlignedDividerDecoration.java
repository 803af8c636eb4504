/*
 * A divider decoration that skips the last adapter item and moves both ends of each divider inward
 * by the horizontal offset of the child's text1 view, so the line lines up with the text.
 */
package com.zennezo.ui.fragment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.utils.CommonUtils;

import app.adapter2.MixedContentAdapter;
import app.decor.DividerDecoration;

public final class TextAlignedDividerDecoration extends DividerDecoration {

    public final MixedContentAdapter adapterData;
    public int textStartOffset;
    public final Rect textBounds;

    public TextAlignedDividerDecoration(Context context, MixedContentAdapter adapter) {
        super(context, 0);
        adapterData = adapter;
        // -1 means the offset has not been measured yet. It is measured once, from the first child
        // drawn, and then reused for every later divider.
        textStartOffset = -1;
        textBounds = new Rect();
    }

    @Override
    public final boolean shouldDrawDivider(int viewType, int position) {
        // With 4 items, only positions 0 to 2 get a divider; viewType is not used.
        return position < ((java.util.List) adapterData.getItems()).size() - 1;
    }

    @Override
    public final void drawDivider(
            Canvas c, View child,
            float startX, float y, float endX,
            Paint paint, RecyclerView.ViewHolder s, RecyclerView parent) {
        if (textStartOffset < 0) {
            View textView = child.findViewById(android.R.id.text1);
            Rect relativeBounds = textBounds;
            CommonUtils.getRelativeHitRect(textView, child, relativeBounds);
            textStartOffset = relativeBounds.left;
        }
        float offset = textStartOffset;
        // The same offset is taken from both ends: startX 0, endX 300 and offset 16 pass 16 and
        // 284 to the base drawing.
        super.drawDivider(c, child, startX + offset, y, endX - offset, paint, s, parent);
    }
}
