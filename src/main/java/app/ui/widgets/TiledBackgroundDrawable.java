/*
 * Paints a background from two bitmaps whose loads start in the constructor. One is a texture
 * tiled horizontally at full height; the other is a pinned image scaled to full height and placed
 * by orientation. Each load reports to an ImageLoadTarget, which stores the bitmap and its size
 * here and calls the matching layout method, and onBoundsChange re-runs both layouts. draw fills
 * bottomColor, then either the tiles or topColor, and finally the pinned image, skipping any
 * bitmap not yet loaded.
 */
package app.ui.widgets;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.imageloader.ImageLoader;
import app.imageloader.ImageLoaderHolder;
import app.imageloader.ImageLoaderImpl;
import app.imageloader.ImageRequest;
import app.imageloader.BitmapTarget;
import com.zennezo.R;
import com.zennezo.ui.BaseOverlayActivity;

import androidx.core.content.ContextCompat;
public final class TiledBackgroundDrawable extends Drawable {
    public final Paint paint;
    public final RectF pinnedRect;
    public final Rect bitmapBounds;
    public final Rect tileBounds;
    public final RectF tileRect;
    /**
     * Read once at construction, so an orientation change that keeps this drawable keeps the old
     * placement mode.
     */
    public final boolean portrait;

    public Bitmap pinnedBitmap;
    public Bitmap tileBitmap;
    public final @ColorInt int bottomColor;
    public final @ColorInt int topColor;

    public TiledBackgroundDrawable(@NonNull BaseOverlayActivity activity) {
        super();
        this.paint = new Paint();
        // Types 0 and 1 make ImageLoadTarget write pinnedBitmap and tileBitmap respectively.
        final ImageLoadTarget pinnedTarget = new ImageLoadTarget(this, 0);
        final ImageLoadTarget tileTarget = new ImageLoadTarget(this, 1);
        this.portrait = activity.getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT;
        this.bottomColor = ContextCompat.getColor(activity, R.color.lightGreen);
        this.topColor = ContextCompat.getColor(activity, R.color.dark2);
        ImageLoader loader = ImageLoaderHolder.getImageLoader(activity);
        this.bitmapBounds = new Rect();
        this.tileBounds = new Rect();
        this.pinnedRect = new RectF();
        this.tileRect = new RectF();

        // Requires the holder's loader to be an ImageLoaderImpl; any other implementation throws
        // ClassCastException here.
        ImageLoaderImpl imageLoader = (ImageLoaderImpl) loader;
        ImageRequest request = new ImageRequest(activity, imageLoader.requestManager.asBitmap().load(R.drawable.bg_background_woman));
        // Whichever arrives last, the bitmap or the bounds, triggers the layout: ImageLoadTarget
        // lays out after storing a bitmap, and onBoundsChange lays out both layers.
        request.into(new BitmapTarget(pinnedTarget));

        request = new ImageRequest(activity, imageLoader.requestManager.asBitmap().load(R.drawable.bg_texture));
        request.into(new BitmapTarget(tileTarget));
    }

    @Override
    public void onBoundsChange(@NonNull Rect bounds) {
        super.onBoundsChange(bounds);
        layoutPinnedBitmap();
        layoutTile();
    }

    public final void layoutTile() {
        if (this.tileBitmap == null) {
            return;
        }
        final Rect bounds = getBounds();
        // The tile is scaled to the full height. For example, bounds of height 1920 and a 256×512
        // tile give scale 3.75 and width 960, so tileRect spans x 0 to 960. Its left edge is 0,
        // not bounds.left.
        float scale = bounds.height()/(float)this.tileBounds.height();
        float width = this.tileBounds.width()*scale;
        this.tileRect.set(0f, bounds.top, width, bounds.bottom);
    }

    public final void layoutPinnedBitmap() {
        if (this.pinnedBitmap == null) {
            return;
        }
        Rect bounds = getBounds();
        // For example, bounds 1080×1920 and an 800×1600 image give scale 1.2 and width 960.
        // Landscape right-aligns it at 120 to 1080. Portrait starts at 40% of the width, 432, and
        // ends at 1392, past the right edge.
        float scale = bounds.height()/(float)this.bitmapBounds.height();
        float width = this.bitmapBounds.width()*scale;
        this.pinnedRect.bottom = bounds.bottom;
        this.pinnedRect.top = this.pinnedRect.bottom - bounds.height();
        if (!this.portrait) {
            this.pinnedRect.right = bounds.right;
            this.pinnedRect.left = this.pinnedRect.right - width;
            return;
        }

        float fraction = 0.4f;

        this.pinnedRect.left = bounds.width()*fraction;
        this.pinnedRect.right = this.pinnedRect.left + width;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Bitmap tileBitmap = this.tileBitmap;
        final Paint paint = this.paint;
        // Without a tile, topColor covers this fill completely, so bottomColor only shows beneath
        // tiles.
        canvas.drawColor(this.bottomColor);

        if (tileBitmap != null) {
            if (tileBitmap != null) {
                final float sw = getBounds().width();
                final RectF tileRect = this.tileRect;
                float sx = 0;
                // Tiles step by their width minus one, so neighbours overlap by one pixel. With tw
                // 959 and a width of 1080, copies land at 0 and 959, and the loop stops when the
                // next left, 1918, reaches the width.
                final float tw = tileRect.width() - 1f;
                float left = tileRect.left;
                // Restoring to the saved count undoes every translation, so the pinned bitmap is
                // drawn in untranslated coordinates.
                final int saveCount = canvas.save();
                while (left < sw) {
                    canvas.drawBitmap(tileBitmap, this.tileBounds, tileRect, paint);
                    sx += tw;
                    left = sx + tileRect.left;
                    canvas.translate(tw, 0);
                }
                canvas.restoreToCount(saveCount);
            }
        } else {
            canvas.drawColor(this.topColor);
        }

        // Drawn last, so the pinned image sits over the tiles.
        if (this.pinnedBitmap != null) {
            canvas.drawBitmap(this.pinnedBitmap, this.bitmapBounds, this.pinnedRect, paint);
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    @Override
    public void setAlpha(int alpha) {
        this.paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        this.paint.setColorFilter(colorFilter);
        invalidateSelf();
    }
}
