package app.imageloader;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Passes target events to an ImageListener; only requests that decode to Bitmap may use this
 * target.
 */
public final class BitmapTarget
extends com.bumptech.glide.request.target.CustomTarget<Object>
{
    public final ImageListener callback;

    public BitmapTarget(ImageListener callback) {
        this.callback = callback;
    }

    @Override
    public void onLoadStarted(@Nullable Drawable placeholder) {
        callback.onLoadingDrawable(placeholder);
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        // The error drawable is passed on, but the exception handed over carries no cause or
        // message.
        callback.onError(new Exception(), errorDrawable);
    }

    @Override
    public void onResourceReady(@NonNull Object resource, @Nullable com.bumptech.glide.request.transition.Transition<? super Object> transition) {
        // A request built for drawables hands over its drawable, drawn as a bitmap.
        callback.onImageLoaded(ImageRequest.toBitmap(resource));
    }

    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {
        callback.onPlaceholder(placeholder);
    }
}
