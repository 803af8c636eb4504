/*
 * Draws a debug label over each visible RecyclerView item whose view holder implements
 * AdsDebugInfoHolder. onDrawOver walks the attached children after they are drawn. For each match,
 * drawInfo reuses the one InfoDrawable: it sets the item's bounds, then its short debug text, then
 * draws. InfoDrawable puts a half-transparent black box with white text at the bottom-left of the
 * bounds and fills the rest of that bottom strip with slanted stripes. Layout values are
 * recomputed in setText only when the text changes, so draw relies on setText having run first.
 */
package com.zennezo.ad.decoration;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.ad.AdsDebugInfoHolder;

public class NativeAdsDebugInfoDecorator extends RecyclerView.ItemDecoration {

    /**
     * One drawable is shared by all items; its bounds and text are overwritten per item, so
     * between frames it holds only the last item's state.
     */
    public final InfoDrawable infoDrawable;

    public NativeAdsDebugInfoDecorator(@NonNull Resources resources) {
        this.infoDrawable = new InfoDrawable(resources);
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int childCount = parent.getChildCount();
        // Only children currently attached to the RecyclerView are visited, so off-screen items
        // get no label.
        for (int i = 0; i < childCount; ++i) {
            final View child = parent.getChildAt(i);
            final RecyclerView.ViewHolder holder = parent.getChildViewHolder(child);
            if (holder instanceof AdsDebugInfoHolder) {
                drawInfo(c, holder);
            }
        }
    }

    private void drawInfo(
            Canvas c,
            RecyclerView.ViewHolder holder) {
        final int l = holder.itemView.getLeft();
        final int t = holder.itemView.getTop();
        final int r = holder.itemView.getRight();
        final int b = holder.itemView.getBottom();
        final InfoDrawable drawable = infoDrawable;
        // Bounds are set before drawing because draw reads them together with the layout values
        // that setText computes.
        drawable.setBounds(l, t, r, b);
        drawable.setText(((AdsDebugInfoHolder) holder).getShortDebugInfo());
        drawable.draw(c);
    }

    public static class InfoDrawable extends Drawable {
        /**
         * tan(45°) is 1, so each stripe moves right as far as it goes down, giving a 45-degree
         * slant.
         */
        public static final float slantFactor = (float) Math.tan(Math.toRadians(45));

        public final Paint textPaint;
        public float textBaseline;
        public final Paint stripePaint;
        /**
         * Stripe width in pixels, from 4sp; it is also the stroke width of each stripe line and
         * the spacing unit between lines.
         */
        public float stripeWidth;
        /**
         * Horizontal run of one stripe across the strip's height.
         */
        public float stripeOffset;
        /**
         * How many stripe widths that run spans, rounded up.
         */
        public int stripeShift;
        public float height;
        public final int padding;
        public String text;
        public final Rect textBounds = new Rect();

        public InfoDrawable(@NonNull Resources resources) {
            // Padding dimension resource
            padding = resources.getDimensionPixelSize(2131165440);

            stripePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            stripePaint.setStrokeWidth(stripeWidth = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_SP,
                    4,
                    resources.getDisplayMetrics()));
            stripePaint.setStyle(Paint.Style.FILL_AND_STROKE);
            // Set alpha for a half transparency
            stripePaint.setColor(0x7F000000);

            textPaint = new Paint();
            textPaint.setColor(0xffffffff);
            textPaint.setTextSize(TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_SP,
                    12,
                    resources.getDisplayMetrics()));
        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            final String str = text;
            if (str == null) {
                return;
            }

            final Rect bounds = getBounds();
            final int l = bounds.left;
            final int r = bounds.right;
            final float b = bounds.bottom;
            // The label occupies a strip height pixels tall at the bottom of the bounds, not the
            // whole item.
            final float t = b - height;

            // The box is as wide as the text plus padding on both sides, but never past the right
            // edge; e.g. l=0, padding 16 and text width 100 give sr=132 unless r is smaller.
            final float sr = Math.min(r, l + padding * 2 + textBounds.width());
            int count = canvas.save();
            canvas.clipRect(l, t, sr, b);
            canvas.drawRect(l, t, sr, b, stripePaint);
            // Restore no stripe zone
            canvas.restoreToCount(count);
            canvas.drawText(str, l + padding, t + textBaseline, textPaint);
            // Crop to slanted area
            count = canvas.save();
            canvas.clipRect(sr, t, r, b);

            // Lines reach one stripe width above and below the strip so their stroke ends fall
            // outside the clip.
            final float dt = t - stripeWidth;
            final float db = b + stripeWidth;
            // Starting stripeShift widths left of sr lets lines that begin left of the clip slant
            // into its lower-left corner; the extra stripeShift at the end overshoots r and is
            // clipped away.
            final int start = -stripeShift;
            final int end = stripeShift + (int) ((r - sr) / stripeWidth);
            final Paint paint = stripePaint;
            final float sw = stripeWidth;
            final float so = stripeOffset;
            // Stepping by two leaves a gap one stripe wide between lines.
            for (int i = start; i < end; i += 2) {
                final float x = sr + i * sw;
                canvas.drawLine(x, dt, x + so, db, paint);
            }
            // Restore no stripe zone
            canvas.restoreToCount(count);
        }

        /**
         * Alpha is ignored; the label always uses its fixed paints.
         */
        @Override
        public void setAlpha(int alpha) {
            // do nothing
        }

        /**
         * Color filters are ignored for the same reason.
         */
        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            // do nothing
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        public int getIntrinsicWidth() {
            // Only the padding is reported because the text width varies per item.
            return padding * 2;
        }

        @Override
        public int getIntrinsicHeight() {
            // Zero until non-null text has been set.
            return (int) height;
        }

        public void setText(String text) {
            // TextUtils.equals treats two nulls as equal, so repeated identical text skips layout
            // and invalidation.
            if (!TextUtils.equals(this.text, text)) {
                this.text = text;
                // Null text makes draw return early; the old layout values are left as they were.
                if (text != null) {
                    final Paint paint = textPaint;
                    paint.getTextBounds(text, 0, text.length(), textBounds);
                    // E.g. text height 30, descent 8 and padding 16 give height 54, stripeOffset
                    // 54, and with stripe width 12 stripeShift ceil(4.5)=5.
                    height = textBounds.height() + paint.descent() + padding;
                    stripeOffset = height * slantFactor;
                    stripeShift = (int) Math.ceil(stripeOffset / stripeWidth);
                    // Centers the text vertically; ascent is negative, so with ascent -36 the
                    // baseline is (54-30)/2+36 = 48 below the strip top.
                    textBaseline = (height - textBounds.height()) / 2f - paint.ascent();
                }
                invalidateSelf();
            }
        }
    }
}
