/*
 * Draws its layers into an offscreen bitmap the size of its bounds, cuts two transparent vertical
 * stripes through the result, and copies the bitmap to the target canvas. onBoundsChange creates
 * the bitmap, its canvas, the clearing paint and the stripe rectangle that draw needs, so with a
 * positive stripeWidth nothing is drawn until the bounds have positive width and height.
 */
package app.ui.widgets;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

public final class StripedLayerDrawable extends LayerDrawable {

    public final int stripeCount;
    public final int stripeWidth;

    public Canvas stripeCanvas;
    public Paint stripePaint;
    public Rect stripeRect;
    public Bitmap stripeBitmap;

    public StripedLayerDrawable(Drawable[] layers, int stripeWidth) {
        super(layers);
        // Fixed at 3, so the striped path is taken whenever stripeWidth is above 0; the two cuts
        // leave three bands.
        this.stripeCount = 3;
        this.stripeWidth = stripeWidth;
    }

    @Override
    public void draw(Canvas canvas) {
        if (stripeCount > 1 && stripeWidth > 0) {
            Bitmap stripeBitmap = this.stripeBitmap;
            if (stripeBitmap != null) {
                Canvas c = stripeCanvas;
                // CLEAR empties the reused bitmap; the colour passed has no effect under that
                // mode.
                c.drawColor(Color.RED, PorterDuff.Mode.CLEAR);
                int saveCount = c.save();
                Rect r = getBounds();
                // Shifting by the bounds' top-left makes layers drawn at their bounds land at the
                // bitmap origin; the bitmap is drawn back at left, top below.
                c.translate(-r.left, -r.top);
                super.draw(c);
                r = getBounds();
                final float unitWidth = r.width() / 40.0F;
                drawStripe(c, r, unitWidth, 14);
                drawStripe(c, r, unitWidth, 28);
                c.restoreToCount(saveCount);
                canvas.drawBitmap(stripeBitmap, r.left, r.top, null);
            }
        } else {
            super.draw(canvas);
        }
    }

    /**
     * Clears a stripeWidth-wide band starting one unit before perc fortieths of the width: width
     * 400 gives unit 10, so perc 14 cuts from left+130 and perc 28 from left+270.
     */
    public void drawStripe(Canvas canvas, Rect bounds, float unitWidth, int perc) {
        int pos = (int) (bounds.left + (perc * unitWidth) - unitWidth);
        stripeRect.set(pos, bounds.top, pos + stripeWidth, bounds.bottom);
        canvas.drawRect(stripeRect, stripePaint);
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);

        if (stripeCount > 1 && stripeWidth > 0) {
            // Get new dimensions
            int boundsWidth = bounds.width();
            int boundsHeight = bounds.height();

            if (boundsWidth > 0 && boundsHeight > 0) {
                Bitmap stripeBitmap = this.stripeBitmap;
                if (stripeBitmap == null ||
                        stripeBitmap.getWidth() != boundsWidth ||
                        stripeBitmap.getHeight() != boundsHeight) {
                    // A bitmap of another size is dropped and recycled before a new ARGB_8888
                    // bitmap and its canvas replace it.
                    if (stripeBitmap != null) {
                        this.stripeBitmap = null;
                        stripeBitmap.recycle();
                    }

                    stripeBitmap = Bitmap.createBitmap(boundsWidth, boundsHeight, Bitmap.Config.ARGB_8888);
                    stripeCanvas = new Canvas(stripeBitmap);
                    this.stripeBitmap = stripeBitmap;
                }

                if (stripePaint == null) {
                    Paint p = new Paint();
                    p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                    stripePaint = p;
                }

                if (stripeRect == null) {
                    stripeRect = new Rect();
                }
            }
        }
    }
}
