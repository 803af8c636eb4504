/*
 * Receives image-load callbacks and routes them to one of three targets chosen by type. Type 0 is
 * the pinned bitmap of a TiledBackgroundDrawable, type 1 its tile bitmap, and any other value a
 * weakly held ImageView. For the drawable types, a loaded bitmap is stored with its size and that
 * layer is re-laid out and invalidated. A placeholder clears the layer, and loading and error
 * events are ignored. For the view, placeholder, loading and error drawables are shown directly,
 * and a loaded bitmap is shown above a loading drawable layer.
 */
package app.ui.widgets;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import app.delegate.DelegatingListener;
import com.zennezo.ui.view.PregnancyTrackerLoadingDrawable;

import java.lang.ref.WeakReference;

public final class ImageLoadTarget extends DelegatingListener {

    /**
     * The type decides how target is cast in every callback: the drawable itself for 0 and 1, and
     * a WeakReference otherwise. The drawable constructor must therefore get 0 or 1, and the view
     * constructor always uses 2.
     */
    public final int type;
    public final Object target;

    public ImageLoadTarget(TiledBackgroundDrawable drawable, int type) {
        super(6);
        this.type = type;
        this.target = drawable;
    }

    public ImageLoadTarget(ImageView view) {
        super(6);
        type = 2;
        // Held weakly so a pending load does not keep the view reachable. Each view branch does
        // nothing once the reference has been cleared.
        target = new WeakReference<>(view);
    }

    private final void onPlaceholderSet(Drawable placeholder) {
    }

    private final void onLoadingSet(Drawable drawable) {
    }

    @Override
    public final void onImageLoaded(Bitmap bitmap) {
        switch (this.type) {
            case 0: {
                final TiledBackgroundDrawable drawable = (TiledBackgroundDrawable) target;
                // The bitmap is stored before layout runs, because layoutPinnedBitmap returns
                // early while pinnedBitmap is null.
                drawable.pinnedBitmap = bitmap;
                final Rect bounds = drawable.bitmapBounds;
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();
                // The source rectangle covers the whole bitmap, for example (0, 0, 600, 900) for a
                // 600×900 image. The drawable uses it both as the draw source and for the aspect
                // scale.
                bounds.set(0, 0, w, h);
                drawable.layoutPinnedBitmap();
                drawable.invalidateSelf();
                break;
            }
            case 1: {
                final TiledBackgroundDrawable drawable = (TiledBackgroundDrawable) target;
                drawable.tileBitmap = bitmap;
                final Rect bounds = drawable.tileBounds;
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();
                bounds.set(0, 0, w, h);
                drawable.layoutTile();
                drawable.invalidateSelf();
                break;
            }
            default:
                ImageView view = ((WeakReference<ImageView>) target).get();
                if (view != null) {
                    Resources res = view.getResources();
                    Drawable[] layers = new Drawable[2];
                    // Layer 0 is drawn first, so the loading drawable sits under the bitmap and
                    // shows only where the bitmap is transparent.
                    layers[1] = new BitmapDrawable(res, bitmap);
                    layers[0] = new PregnancyTrackerLoadingDrawable(view.getContext());
                    view.setImageDrawable(new LayerDrawable(layers));
                }
                break;
        }
    }

    @Override
    public final void onLoadingDrawable(@Nullable Drawable drawable) {
        switch (this.type) {
        case 0:
        case 1:
            break;
            default:
                // A null loading drawable leaves the view's current image in place, unlike
                // onError, which sets d even when it is null.
                if (drawable != null) {
                    ImageView view = ((WeakReference<ImageView>) target).get();
                    if (view != null) {
                        view.setImageDrawable(drawable);
                    }
                }
                break;
        }
    }

    private final void onErrorPlaceholder(Exception e, Drawable placeholder) {
    }

    private void onErrorDrawable(Exception e, Drawable drawable) {
    }

    @Override
    public final void onError(Exception error, Drawable d) {
        switch (this.type) {
            case 0:
            case 1:
                break;
            default:
                ImageView view = ((WeakReference<ImageView>) target).get();
                if (view != null) {
                    view.setImageDrawable(d);
                }
                break;
        }
    }

    @Override
    public final void onPlaceholder(Drawable placeholder) {
        switch (this.type) {
            case 0:
                ((TiledBackgroundDrawable) this.target).pinnedBitmap = null;
                break;
            case 1:
                ((TiledBackgroundDrawable) this.target).tileBitmap = null;
                break;
            default:
                ImageView view = ((WeakReference<ImageView>) target).get();
                if (view != null) {
                    view.setImageDrawable(placeholder);
                }
                break;
        }
    }

    // The loader callbacks of DelegatingListener's loader role; an image target starts no loader.
    @Override
    public app.taskloader.Loader<?> createLoader(int id, android.os.Bundle args) {
        return null;
    }

    @Override
    public void loadDefault(app.taskloader.Loader<?> loader, com.zennezo.utils.Outcome<?> res) {
    }

    @Override
    public void loadForAccount(android.accounts.Account account, app.taskloader.Loader<?> loader,
            com.zennezo.utils.Outcome<?> res) {
    }

    @Override
    public void onLoadFinished(app.taskloader.Loader<Object> loader, Object data) {
    }
}
