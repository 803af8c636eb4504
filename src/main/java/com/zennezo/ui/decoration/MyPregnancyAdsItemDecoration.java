/*
 * Frames ad items (native and banner ad holders) in a list. getItemOffsets adds a horizontal
 * inset, a top padding and a larger bottom spacing around each ad. onDrawOver draws one divider at
 * the ad's top edge and another inside the bottom spacing, both spanning the inset width as well.
 * All sizes come from one padding resource and the list divider height, read once in the
 * constructor.
 */
package com.zennezo.ui.decoration;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.ad.viewholders.BannerAdsViewHolder;
import com.zennezo.ad.viewholders.NativeAdViewHolder;
import com.zennezo.utils.UIUtils;
import com.qualalia.view.R;

public class MyPregnancyAdsItemDecoration extends RecyclerView.ItemDecoration {
    public final int padding;
    public final int horizontalInset;
    public final int bottomSpacing;
    public final Paint dividerPaint;
    public final float halfDividerHeight;

    public MyPregnancyAdsItemDecoration(@NonNull Context context) {
        super();
        Resources res = context.getResources();
        padding = res.getDimensionPixelSize(R.dimen.default_padding2);
        // The bottom spacing is three paddings; with padding 16, ads get 16 above and 48 below.
        bottomSpacing = padding * 3;
        horizontalInset = padding;
        float dividerHeight = res.getDimensionPixelSize(R.dimen.list_divider_height);
        // Half the stroke, used so each line's full stroke stays just inside the edge it marks
        // rather than straddling it.
        halfDividerHeight = dividerHeight / 2f;
        dividerPaint = new Paint();
        dividerPaint.setColor(UIUtils.getColor(context, R.color.divider_color5));
        dividerPaint.setStrokeWidth(dividerHeight);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect,
                               @NonNull View view,
                               @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
        if (isAdHolder(holder)) {
            // Adds to the existing values, so offsets already in outRect are kept.
            outRect.left += horizontalInset;
            outRect.right += horizontalInset;
            outRect.top += padding;
            outRect.bottom += bottomSpacing;
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();
        if (childCount <= 0) {
            return;
        }
        float lineY1, lineY2;
        float lineX1, lineX2;
        View child;
        for (int j = 0; j < childCount; j++) {
            child = parent.getChildAt(j);
            RecyclerView.ViewHolder holder = parent.getChildViewHolder(child);
            if (isAdHolder(holder)) {
                float translationY = child.getTranslationY();
                lineY1 = child.getTop() + translationY + halfDividerHeight;
                // Lines extend horizontalInset beyond both sides of the child, covering the added
                // inset. For example, left 16, width 300 and inset 16 give x 0 to 332.
                lineX1 = child.getLeft() + child.getTranslationX() - horizontalInset;
                lineX2 = lineX1 + child.getWidth() + horizontalInset * 2f;
                c.drawLine(lineX1, lineY1, lineX2, lineY1, dividerPaint);
                // The bottom line sits half-way into bottomSpacing, lifted by half a stroke. For
                // example, bottom 500, spacing 48 and divider 2 give y = 500 − 1 + 24 = 523.
                lineY2 = child.getBottom() + translationY - halfDividerHeight + bottomSpacing / 2f;
                c.drawLine(lineX1, lineY2, lineX2, lineY2, dividerPaint);
            }
        }
    }

    /**
     * Only these two holder types count as ads; instances of their subclasses also match.
     */
    public final boolean isAdHolder(RecyclerView.ViewHolder holder) {
        return holder instanceof NativeAdViewHolder
                || holder instanceof BannerAdsViewHolder;
    }
}
