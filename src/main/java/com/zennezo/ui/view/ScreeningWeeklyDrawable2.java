/*
 * Draws a background drawable with two centered lines of white bold text on top, the second larger
 * than the first. Both text bounds and the total block height are measured once in the constructor
 * from the texts passed in, so changing topText or bottomText later does not update those
 * measurements. Bounds, alpha, color filter and opacity are passed through to the background, and
 * as the background's callback this drawable relays its invalidations upward.
 */
package com.zennezo.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;

import com.zennezo.utils.UIUtils;
import com.qualalia.view.R;

public class ScreeningWeeklyDrawable2 extends Drawable implements Drawable.Callback {
    public final Paint topPaint;
    public final Paint bottomPaint;
    public final int textBlockHeight;
    public final Rect topBounds = new Rect();
    public final Rect bottomBounds = new Rect();
    public String topText;
    public String bottomText;
    public Drawable background;

    public ScreeningWeeklyDrawable2(Context context, String topDefText, String bottomDefText, Drawable background) {
        topText = topDefText;
        bottomText = bottomDefText;

        this.background = background;
        // Registering as the callback makes invalidateSelf on the background reach this drawable's
        // own callback.
        this.background.setCallback(this);

        topPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        topPaint.setColor(0xFFFFFFFF);
        topPaint.setTextSize(UIUtils.dpToPx(15f, context));
        topPaint.setTypeface(ResourcesCompat.getFont(context, R.font.montserrat_bold));
        // getTextBounds fills topBounds with the glyph box measured from the baseline; its height
        // is used for vertical placement in draw.
        topPaint.getTextBounds(topText, 0, topText.length(), topBounds);

        bottomPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bottomPaint.setColor(0xFFFFFFFF);
        bottomPaint.setTextSize(UIUtils.dpToPx(18f, context));
        bottomPaint.setTypeface(ResourcesCompat.getFont(context, R.font.montserrat_bold));
        bottomPaint.getTextBounds(bottomText, 0, bottomText.length(), bottomBounds);

        // Block height is both text heights plus a 4 dp gap, e.g. 20 + 24 + 4 = 48 px.
        textBlockHeight = topBounds.height() + bottomBounds.height()
                + UIUtils.dpToPx(4f, context);
    }

    @Override
    public void draw(Canvas canvas) {
        background.draw(canvas);
        // draw texts
        float topTextX = (getBounds().width() - topBounds.width()) / 2f;
        // The top baseline sits one top-text height below the block's top. With height 200 and
        // block 48, the block starts at 76 and this baseline is at 96.
        float topTextY = (getBounds().height() - textBlockHeight) / 2f + topBounds.height();
        canvas.drawText(topText, topTextX, topTextY, topPaint);

        float bottomTextX = (getBounds().width() - bottomBounds.width()) / 2f;
        // The bottom text's baseline is the block's bottom edge; in the same example (200 + 48) /
        // 2 = 124.
        float bottomTextY = (getBounds().height() + textBlockHeight) / 2f;
        canvas.drawText(bottomText, bottomTextX, bottomTextY, bottomPaint);
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // The background always covers the same rectangle as this drawable.
        background.setBounds(bounds);
    }

    @SuppressWarnings("deprecation")
    @Override
    public int getOpacity() {
        return background.getOpacity();
    }

    @Override
    public void setAlpha(int alpha) {
        background.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        background.setColorFilter(colorFilter);
    }

    @Override
    public void invalidateDrawable(@NonNull Drawable who) {
        // Any invalidation from the background repaints the whole drawable.
        invalidateSelf();
    }

    @Override
    public void scheduleDrawable(@NonNull Drawable who, @NonNull Runnable what, long when) {
        invalidateDrawable(who);
    }

    @Override
    public void unscheduleDrawable(@NonNull Drawable who, @NonNull Runnable what) {
        // Forwarded to this drawable's own callback.
        unscheduleSelf(what);
    }
}
