/*
 * Specializes ItemDividerDecoration for a typed adapter: subclasses decide per item through
 * applyDivider(adapter, viewType, position). Horizontal dividers are inset to start at the left
 * edge of the child's text1 view. That inset is measured from the first child drawn, cached in
 * leftOffset, and reused for every later child.
 */
package com.zennezo.ui.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.utils.UIUtils;
import com.qualalia.view.R;

public abstract class GroupsItemDividerDecoration<T extends RecyclerView.Adapter>
        extends ItemDividerDecoration {

    public final T mAdapter;

    public int leftOffset;
    public final Rect textHitRect;

    public GroupsItemDividerDecoration(@NonNull Context context, @NonNull T adapter) {
        super(context,
                R.color.divider_color5,
                R.dimen.list_divider_height);
        this.mAdapter = adapter;
        // -1 marks leftOffset as not yet measured, so the first draw pass computes it.
        this.leftOffset = -1;
        this.textHitRect = new Rect();
    }

    public abstract boolean applyDivider(T adapter, int viewType, int adapterPosition);

    @Override
    public void onDrawDividerHorizontal(Canvas c, View child, float lineX, float lineY, float viewRight, Paint paint,
                                        RecyclerView.ViewHolder holder, RecyclerView parent) {
        // Measured only once; after that, children with a different layout still reuse the same
        // inset.
        if (leftOffset < 0) {
            View textView = child.findViewById(android.R.id.text1);
            UIUtils.getRelativeHitRectangle(textView, child, textHitRect);
            leftOffset = textHitRect.left;
        }
        // The start moves right by leftOffset and the length shrinks by the same amount, so only
        // the left end moves. For example, with lineX 0, width 300 and offset 40, the line runs
        // from 40 to 300.
        super.onDrawDividerHorizontal(c, child, lineX + leftOffset, lineY, viewRight - leftOffset, paint, holder, parent);
    }

    @Override
    public boolean applyDivider(int viewType, int adapterPosition) {
        // The last two adapter positions never get a divider: with 10 items, only positions up to
        // 7 qualify. NO_POSITION (-1) passes this bound, so the subclass check alone decides for
        // it.
        return applyDivider(mAdapter, viewType, adapterPosition) && adapterPosition < mAdapter.getItemCount() - 2;
    }
}
