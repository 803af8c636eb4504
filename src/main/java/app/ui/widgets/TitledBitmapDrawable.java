/*
 * Draws a bitmap drawable with a white title and subtitle centred over it as one text block. Text
 * sizes and bounds are measured once in the constructor, so title and subtitle must be non-null
 * and do not change afterwards. The image follows this drawable's bounds, and the image's
 * invalidations reach this drawable because it is the image's callback. Alpha and color filter
 * affect only the image, not the text.
 */
package app.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.zennezo.utils.CommonUtils;

public final class TitledBitmapDrawable extends Drawable
        implements Drawable.Callback {

    public final BitmapDrawable image;
    public final Rect titleBounds;
    public final Rect subtitleBounds;
    public final String title;
    public final String subtitle;
    public final Paint titlePaint;
    public final Paint subtitlePaint;
    public final int textBlockHeight;

    public TitledBitmapDrawable(Context context,
                                String title,
                                String subtitle,
                                BitmapDrawable image) {
        this.titleBounds = new Rect();
        this.subtitleBounds = new Rect();
        this.title = title;
        this.subtitle = subtitle;
        this.image = image;
        // Without this, redraw requests from the image would not reach this drawable's own
        // callback.
        image.setCallback(this);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(CommonUtils.dpToPx(context, 15f));
        paint.setTypeface(androidx.core.content.res.ResourcesCompat.getFont(context, 2131296261));
        paint.getTextBounds(title, 0, title.length(), titleBounds);
        this.titlePaint = paint;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(CommonUtils.dpToPx(context, 18f));
        paint.setTypeface(androidx.core.content.res.ResourcesCompat.getFont(context, 2131296261));
        paint.getTextBounds(subtitle, 0, subtitle.length(), subtitleBounds);
        this.subtitlePaint = paint;
        // The block is the two measured text heights plus a 4 dp gap between them.
        this.textBlockHeight = titleBounds.height() + subtitleBounds.height() + CommonUtils.dpToPx(context, 4f);
    }

    @Override
    public final void draw(Canvas canvas) {
        image.draw(canvas);
        // The title baseline sits at the block's top plus the title height, and the subtitle
        // baseline at the block's bottom; with height 200, title 20, subtitle 24 and a 4 px gap,
        // the block is 48, giving baselines 96 and 124.
        canvas.drawText(title,
                (getBounds().width() - titleBounds.width()) / 2f,
                titleBounds.height() + (getBounds().height() - textBlockHeight) / 2f,
                titlePaint);
        canvas.drawText(subtitle,
                (getBounds().width() - subtitleBounds.width()) / 2f,
                (getBounds().height() + textBlockHeight) / 2f,
                subtitlePaint);
    }

    @Override
    public final int getOpacity() {
        return image.getOpacity();
    }

    @Override
    public final void invalidateDrawable(Drawable who) {
        invalidateSelf();
    }

    @Override
    public final void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        image.setBounds(bounds);
    }

    @Override
    public final void scheduleDrawable(Drawable who, Runnable what, long when) {
        // A scheduled frame triggers an immediate invalidation rather than being posted at the
        // given time.
        invalidateSelf();
    }

    @Override
    public final void setAlpha(int alpha) {
        image.setAlpha(alpha);
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
        image.setColorFilter(colorFilter);
    }

    @Override
    public final void unscheduleDrawable(Drawable who, Runnable what) {
        unscheduleSelf(what);
    }
}
