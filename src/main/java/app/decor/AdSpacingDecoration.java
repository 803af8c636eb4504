/*
 * Adds spacing around ad rows in a RecyclerView and draws a horizontal rule above and below each
 * of them. getItemOffsets and onDrawOver apply the same holder test: native-ad holders other than
 * the banner-backfill kind, plus banner-ad holders. Every other row gets no extra offset and no
 * lines. The offsets reserve room outside the child and onDrawOver draws into that room, so the
 * spacing values in both methods must stay in step.
 */
package app.decor;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.R;
import com.zennezo.ad.viewholders.BannerAdsViewHolder;
import com.zennezo.ad.viewholders.BannerBackfillNativeAdsViewHolder;
import com.zennezo.ad.viewholders.NativeAdViewHolder;

import androidx.core.content.ContextCompat;
public final class AdSpacingDecoration extends RecyclerView.ItemDecoration {

    /**
     * Base spacing from list_item_spacing, used as the top offset and, through sideSpacing, as the
     * amount each rule extends past the row.
     */
    public final int topSpacing;
    public final int sideSpacing;
    public final int bottomSpacing;
    public final Paint linePaint;
    public final float halfLineWidth;

    public AdSpacingDecoration(Context context) {
        Resources res = context.getResources();
        topSpacing = res.getDimensionPixelSize(R.dimen.list_item_spacing);
        // The bottom gap is three times the top gap, so 8px on top gives 24px below, leaving room
        // for the lower rule at its middle.
        bottomSpacing = 3 * topSpacing;
        sideSpacing = topSpacing;

        float ls = res.getDimensionPixelSize(R.dimen.ad_spacing_dec_line_stroke_width);
        // Half the stroke width, used to shift each rule so the whole stroke stays on the intended
        // side of an edge.
        halfLineWidth = ls / 2.0f;
        Paint p = new Paint();
        p.setColor(ContextCompat.getColor(context, R.color.line));
        p.setStrokeWidth(ls);
        linePaint = p;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
        if (holder instanceof NativeAdViewHolder
                && !(holder instanceof BannerBackfillNativeAdsViewHolder)
                || holder instanceof BannerAdsViewHolder) {
            outRect.left += sideSpacing;
            outRect.right += sideSpacing;
            outRect.top += topSpacing;
            outRect.bottom += bottomSpacing;
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int count = parent.getChildCount();
        if (count > 0) {
            for (int i = 0; i < count; ++i) {
                View child = parent.getChildAt(i);
                RecyclerView.ViewHolder holder = parent.getChildViewHolder(child);
                if (holder instanceof NativeAdViewHolder
                        && !(holder instanceof BannerBackfillNativeAdsViewHolder)
                        || holder instanceof BannerAdsViewHolder) {
                    // Translation is added so the lines follow rows during item animations.
                    float dy = child.getTranslationY();
                    // The centre of the stroke sits half a width below the child's top, so the
                    // upper rule lies just inside the row.
                    float top = child.getTop() + dy + halfLineWidth;
                    float dx = child.getTranslationX() + child.getLeft();
                    // The rule reaches sideSpacing past each side of the child, across the offset
                    // added in getItemOffsets; for example, left 16, width 300 and spacing 8 give
                    // a rule from 8 to 324.
                    float left = dx - sideSpacing;
                    float right = left + child.getWidth() + 2 * sideSpacing;
                    c.drawLine(left, top, right, top, linePaint);
                    float bottom = child.getBottom() + dy - halfLineWidth;
                    // The lower rule sits in the middle of the bottom gap: with bottomSpacing 24
                    // it lands 12px below the child's bottom, less half the stroke.
                    bottom += bottomSpacing / 2.0f;
                    c.drawLine(left, bottom, right, bottom, linePaint);
                }
            }
        }
    }
}
