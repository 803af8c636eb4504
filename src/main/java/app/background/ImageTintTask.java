/*
 * Image-load callback that picks a title color from one pixel of the image in an ImageView and
 * passes that color to a CollapsingToolbarTinter. Success and failure both run applyTint, which
 * turns the view's drawable into a bitmap, samples the center of a square whose side comes from a
 * theme dimension, and chooses among three colors. The view and the tinter are held weakly, so
 * nothing happens once either has been collected. The tinter is updated only when the chosen color
 * differs from its current one.
 */
package app.background;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.widget.ImageView;

import androidx.core.graphics.ColorUtils;
import app.imageloader.ImageCallback;
import com.zennezo.ui.fragment.CollapsingToolbarTinter;
import com.zennezo.utils.CommonUtils;

import java.lang.ref.WeakReference;

/**
 * Image callback that samples a pixel of the loaded bitmap
 * and retints the collapsing toolbar title.
 */
public final class ImageTintTask implements ImageCallback {
    /**
     * The image view and the toolbar tinter (weakly), the colors for a dark, light or transparent
     * sample, and the sample Rect.
     */
    public int darkColor;
    public Object viewRef;
    public Object fragmentRef;
    public int lightColor;
    public final Object bounds;
    public int mode;

    public ImageTintTask(ImageView view, CollapsingToolbarTinter fragment, int darkColor, int lightColor, int normalColor) {
        this.viewRef = new WeakReference<>(view);
        this.fragmentRef = new WeakReference<>(fragment);
        this.darkColor = darkColor;
        this.lightColor = lightColor;
        // The third color, used for a nearly transparent sample, is kept in mode.
        this.mode = normalColor;
        Context context = view.getContext();
        // The side of the sample square comes from this theme attribute, read as a pixel
        // dimension; 1 is kept if the theme does not define it.
        int attrId = 2130968581;
        TypedArray array = context.getTheme().obtainStyledAttributes(new int[] { attrId });
        int height = 1;
        try {
            height = array.getDimensionPixelSize(0, height);
        } finally {
            // The TypedArray is recycled even if reading the dimension throws.
            array.recycle();
        }

        // The square starts at the origin, so its center is half the side: a side of 48 gives a
        // center of (24, 24).
        Rect bounds = new Rect(0, 0, height, height);
        this.bounds = bounds;
    }

    @Override
    public void onSuccess() {
        applyTint();
    }

    @Override
    public void onFailure() {
        // A failure still retints, using whatever drawable the view holds at that moment.
        applyTint();
    }

    public void applyTint() {
        ImageView view = (ImageView) ((WeakReference) this.viewRef).get();
        CollapsingToolbarTinter fragment = (CollapsingToolbarTinter) ((WeakReference) this.fragmentRef).get();
        // Both weak references must still be alive; otherwise the call does nothing.
        if (view != null && fragment != null) {
            boolean isStickerLike = false;
            // If drawableToBitmap returns null or runs out of memory, these defaults stay and the
            // dark-background color is chosen.
            boolean darkBackground = true;
            Bitmap bitmap = null;
            try {
                bitmap = CommonUtils.drawableToBitmap(view.getDrawable());
                if (bitmap != null) {
                    Rect bounds = (Rect) this.bounds;
                    int pixelX = bounds.centerX();
                    // A center outside the bitmap falls back to the middle of that axis: with a
                    // side of 48 and a bitmap 30 wide, x becomes 30 >> 1 = 15.
                    if (pixelX >= bitmap.getWidth()) {
                        pixelX = bitmap.getWidth() >> 1;
                    }
                    int pixelY = bounds.centerY();
                    if (pixelY >= bitmap.getHeight()) {
                        pixelY = bitmap.getHeight() >> 1;
                    }
                    int pixelColorArgb = bitmap.getPixel(pixelX, pixelY);
                    // Если непрозрачность меньше 10%.
                    if (Color.alpha(pixelColorArgb) < 26) {
                        isStickerLike = true;
                        darkBackground = false;
                    } else {
                        // A luminance of 0.5 or more counts as a light background; anything below
                        // keeps the background dark.
                        if (ColorUtils.calculateLuminance(pixelColorArgb) >= 0.5) {
                            darkBackground = false;
                        }
                    }
                }
            } catch (OutOfMemoryError ignored) {
                /* ignore */
            } finally {
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
            int color;
            // The transparent case wins first, then dark, then light.
            if (isStickerLike) {
                color = this.mode;
            } else if (darkBackground) {
                color = this.darkColor;
            } else {
                color = this.lightColor;
            }
            // Equal colors are skipped, so the filter is not rebuilt and the tint is not reapplied
            // when nothing changed.
            if (fragment.expandedColor != color) {
                fragment.expandedColor = color;
                // SRC_IN paints the chosen color wherever the target has alpha and keeps that
                // alpha.
                fragment.expandedFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
                fragment.updateTint(fragment.titleDirty, fragment.collapsed);
            }
        }
    }
}
