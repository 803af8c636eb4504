/*
 * Overlays debug details on RecyclerView rows whose holder implements CommunityDebugHolder. Each
 * such row gets a striped column at its left edge, coloured by group type, and a translucent dark
 * band along its bottom showing the id string and the API type name. Rows with other holders are
 * skipped. The single stripe Paint is recoloured for each row's stripes and then again for its
 * band.
 */
package com.zennezo.ui.decoration;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.content.model.community.GroupType;
import com.zennezo.content.model.community.GroupTypeUtils;
import com.qualalia.view.R;

public class CommunityGroupEntryDebugInfoDecorator extends RecyclerView.ItemDecoration {

    /**
     * Implemented by view holders that want the overlay. It supplies the id text and the type that
     * picks the stripe colour.
     */
    public interface CommunityDebugHolder {
        String getGuids();
        GroupType getContentType();
    }

    public final Paint stripePaint;
    public final Paint textPaint;

    public final int padding;

    public final float stripeWidth;
    public final float labelHeight;

    public RectF labelRect = new RectF();

    public CommunityGroupEntryDebugInfoDecorator(Resources resources) {
        padding = resources.getDimensionPixelSize(R.dimen.default_padding2);

        stripePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Stripes are a third of the padding thick, and the padding is also the width of the
        // striped column.
        stripeWidth = padding / 3f;
        stripePaint.setStrokeWidth(stripeWidth);
        stripePaint.setStyle(Paint.Style.FILL_AND_STROKE);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, resources.getDisplayMetrics());
        textPaint.setTextSize(textSize);

        // Band height: room for two text lines plus the descent below the second baseline.
        labelHeight = textSize * 2 + textPaint.descent();
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        final float textSize = textPaint.getTextSize();
        final float userInfoHeight = labelHeight;

        for (int i = 0, n = parent.getChildCount(); i < n; ++i) {
            View child = parent.getChildAt(i);
            RecyclerView.ViewHolder vh = parent.getChildViewHolder(child);
            View itemView = vh.itemView;

            if (vh instanceof CommunityDebugHolder) {
                CommunityDebugHolder entryVH = (CommunityDebugHolder) vh;
                GroupType type = entryVH.getContentType();

                final int left = itemView.getLeft();
                final int top = itemView.getTop();
                final int right = itemView.getRight();
                final int bottom = itemView.getBottom();
                final int viewHeight = itemView.getHeight();

                stripePaint.setColor(colorForGroupType(type));
                // Saved so the clip and rotation affect only this row's stripes.
                int restoreCount = c.save();

                // Limits drawing to a padding-wide column at the row's left, so the rotated lines
                // show only there.
                c.clipRect(left, top, left + padding, bottom);
                // Alternates by visible child order, so neighbouring children tilt their stripes
                // opposite ways: minus 30 degrees about the column's bottom-right corner, or plus
                // 30 about its top-right corner.
                if (i % 2 == 0) {
                    c.rotate(-30, left + padding, bottom);
                } else {
                    c.rotate(30, left + padding, top);
                }
                // Draws every other stripe-width slot, starting at the second, so lines and gaps
                // alternate. For example, a 120 px row with 10 px stripes draws slots 1, 3, 5, 7,
                // 9 and 11. Lines are viewHeight long so they still cross the column after
                // rotation.
                for (int x = 1, numStripes = (int) (viewHeight / stripeWidth); x < numStripes; x += 2) {
                    float y = (int) (top + stripeWidth * x);
                    c.drawLine(left, y, left + viewHeight, y, stripePaint);
                }

                // Restoring here leaves the band and text unclipped and unrotated.
                c.restoreToCount(restoreCount);

                float textY = bottom - userInfoHeight;
                // About half-transparent black for the label band.
                stripePaint.setColor(0x7f000000);

                c.drawRect(left + padding, textY, right, bottom, stripePaint);

                // The first baseline sits one text size below the band top, and the second sits
                // one descent above the row bottom.
                c.drawText("Id: " + entryVH.getGuids(), left + padding, textY + textSize, textPaint);
                c.drawText("type: " + GroupTypeUtils.toAPIType(type), left + padding, bottom - textPaint.descent(), textPaint);
            }
        }
    }

    /**
     * Every colour has the same half alpha so the row shows through, and any unmatched type gets
     * grey. A null type throws when switched on.
     */
    public final int colorForGroupType(GroupType type) {
        switch (type) {
            case BOARD:
                return 0x7fe78e8e;
            case GROUP_OLD:
                return 0x7f95e78e;
            case GROUP:
                return 0x7fe3e78e;
            default:
                return 0x7fa7a7a7;
        }
    }
}
