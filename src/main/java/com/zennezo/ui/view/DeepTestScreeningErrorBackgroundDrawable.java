/*
 * Paints a layered background: a grass image tiled across the width, a second image of a figure
 * placed by orientation, and a shade color over the whole canvas. Both images load asynchronously
 * through Picasso targets started in the constructor. Until the grass arrives a solid background
 * color fills the canvas, and the figure layer is skipped until its bitmap arrives. Each load
 * callback stores its bitmap, records the source size, lays out its destination rectangle from the
 * current bounds and invalidates. onBoundsChange recomputes both rectangles. onDestroy cancels the
 * pending loads and drops the bitmaps, and a destroyed flag makes late callbacks ignore their
 * results.
 */
package com.zennezo.ui.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.zennezo.utils.UIUtils;
import com.qualalia.view.R;

public class DeepTestScreeningErrorBackgroundDrawable extends Drawable {

    public final Paint paint;
    public final int backgroundColor;
    public int shadeColor;
    public Picasso imageLoader;

    public Bitmap girlBitmap;
    public Bitmap grassBitmap;

    public final Rect girlSrcRect;
    public final Rect grassSrcRect;
    public final RectF girlDestRect;
    public final RectF grassDestRect;

    /**
     * Read once at construction; it decides whether the figure is placed at 40% of the width or
     * pinned to the right edge.
     */
    public final boolean portrait;

    /**
     * Kept as a field so the same Target instance can be passed to cancelRequest in onDestroy.
     */
    private final Target mGirlCallback = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // A load that completes after onDestroy is dropped, so no bitmap is stored again once
            // it has been cleared.
            if (!destroyed) {
                girlBitmap = bitmap;
                // The whole bitmap is the source; its size is used to keep the aspect ratio when
                // scaling into the destination.
                girlSrcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
                recalculateGirlDestRect();
                invalidateSelf();
            }
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            // do nothing
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            // do nothing
        }
    };

    private final Target mGrassCallback = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            if (!destroyed) {
                grassBitmap = bitmap;
                grassSrcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
                recalculateGrassDestRect();
                invalidateSelf();
            }
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            // do nothing
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            // do nothing
        }
    };

    /**
     * Set only by onDestroy and checked by both load callbacks.
     */
    public boolean destroyed;

    public DeepTestScreeningErrorBackgroundDrawable(Context context) {
        this.paint = new Paint();
        this.portrait = context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT;
        this.shadeColor = UIUtils.getColor(context, R.color.deep_test_screening_error_shade_color);
        this.backgroundColor = UIUtils.getColor(context, R.color.deep_test_screening_error_bg_color);
        this.imageLoader = UIUtils.getImageLoader(context);
        this.girlSrcRect = new Rect();
        this.grassSrcRect = new Rect();
        this.girlDestRect = new RectF();
        this.grassDestRect = new RectF();

        this.imageLoader.load(R.drawable.deep_test_screening_error_bg_girl)
                .into(mGirlCallback);
        this.imageLoader.load(R.drawable.deep_test_screening_error_bg_grass)
                .into(mGrassCallback);
    }

    /**
     * Layers are painted back to front. The shade is drawn last, so it tints both the grass and
     * the figure.
     */
    @Override
    public void draw(Canvas canvas) {
        // draw background grass and sky
        if (grassBitmap != null) {
            drawGrass(canvas);
        } else {
            canvas.drawColor(backgroundColor);
        }

        // draw girl
        drawGirl(canvas);

        // shade complete canvas
        canvas.drawColor(shadeColor);
    }

    public final void drawGirl(Canvas canvas) {
        if (girlBitmap != null) {
            canvas.drawBitmap(girlBitmap, girlSrcRect, girlDestRect, paint);
        }
    }

    /**
     * Tiles the grass horizontally from its destination rectangle. E.g. bounds width 1080 and an
     * 800-wide tile give a step of 799, drawing at 0 and 799 and then stopping at 1598.
     */
    public final void drawGrass(Canvas c) {
        if (grassBitmap != null) {
            float width = getBounds().width();
            // reduced width to prevent the gap
            float tileWidth = grassDestRect.width() - 1;
            float left = grassDestRect.left;

            // The canvas is translated once per tile, so its state is saved and restored to leave
            // later layers unshifted.
            int state = c.save();

            // The check before the do-while means nothing is drawn when the tile already starts at
            // or beyond the right edge.
            if (left < width) {
                do {
                    c.drawBitmap(grassBitmap, grassSrcRect, grassDestRect, paint);
                    c.translate(tileWidth, 0);
                    left += tileWidth;
                } while (left < width);
            }

            c.restoreToCount(state);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter filter) {
        paint.setColorFilter(filter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // UNKNOWN is returned because the result depends on the loaded images and the shade color.
        return PixelFormat.UNKNOWN;
    }

    /**
     * Both destination rectangles derive from the bounds, so they are rebuilt whenever the bounds
     * change; each recalculation does nothing while its bitmap is still null.
     */
    @Override
    public void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        recalculateGirlDestRect();
        recalculateGrassDestRect();
    }

    /**
     * Cancels both loads, drops the loader and the bitmaps; after this, draw falls back to the
     * plain background color plus shade.
     */
    public void onDestroy() {
        destroyed = true;

        if (imageLoader != null) {
            imageLoader.cancelRequest(mGirlCallback);
            imageLoader.cancelRequest(mGrassCallback);
            imageLoader = null;
        }

        grassBitmap = null;
        girlBitmap = null;
    }

    public void recalculateGrassDestRect() {
        if (grassBitmap != null) {
            Rect bounds = getBounds();
            // Scales the grass to the full bounds height while keeping its aspect ratio, e.g.
            // source 400×300 in a 600-high bounds gives width 600 × 400 / 300 = 800.
            float newWidth = bounds.height() * grassSrcRect.width() / (float) grassSrcRect.height();
            grassDestRect.set(0, bounds.top, newWidth, bounds.bottom);
        }
    }

    public void recalculateGirlDestRect() {
        if (girlBitmap != null) {
            Rect bounds = getBounds();
            float height = bounds.height();
            // The figure also fills the bounds height with its aspect ratio kept, e.g. source
            // 300×600 at height 600 gives width 300.
            float newWidth = height * girlSrcRect.width() / (float) girlSrcRect.height();
            // Top and bottom both start at bounds.bottom, then top is raised by the height, so the
            // image spans the full bounds height.
            girlDestRect.top = girlDestRect.bottom = bounds.bottom;
            girlDestRect.top -= height;

            // In portrait the left edge sits at 40% of the width (432 for width 1080, right at 732
            // for the example above); otherwise the right edge aligns with the bounds' right edge.
            if (portrait) {
                girlDestRect.left = bounds.width() * 0.4f;
                girlDestRect.right = girlDestRect.left + newWidth;
            } else {
                girlDestRect.right = bounds.right;
                girlDestRect.left = girlDestRect.right - newWidth;
            }
        }
    }
}
