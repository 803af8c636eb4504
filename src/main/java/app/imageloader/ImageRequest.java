package app.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.target.Target;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

/**
 * One image request of an {@link ImageLoader}: its size, scaling, placeholder and error images,
 * then the view that it goes into. Each call changes this request and returns it.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public final class ImageRequest {

    public final Context context;
    public RequestBuilder builder;

    public ImageRequest(Context context, RequestBuilder<?> builder) {
        this.context = context;
        this.builder = builder;
    }

    /**
     * The size to decode to. A side of 0 keeps the image's own size on that side.
     */
    public ImageRequest resize(int width, int height) {
        builder = (RequestBuilder) builder.override(width > 0 ? width : Target.SIZE_ORIGINAL,
                height > 0 ? height : Target.SIZE_ORIGINAL);
        return this;
    }

    /**
     * As {@link #resize}, with both sides given as dimension resources (ImageLoadingTarget and
     * WeekNavigationHolder load their square icons so).
     */
    public ImageRequest resizeDimen(@androidx.annotation.DimenRes int widthRes, @androidx.annotation.DimenRes int heightRes) {
        android.content.res.Resources res = context.getResources();
        return resize(res.getDimensionPixelSize(widthRes), res.getDimensionPixelSize(heightRes));
    }

    public ImageRequest override(int width, int height) {
        return resize(width, height);
    }

    public ImageRequest placeholder(@DrawableRes int resourceId) {
        builder = (RequestBuilder) builder.placeholder(resourceId);
        return this;
    }

    /** The drawable shown while the image loads. */
    public ImageRequest placeholder(@Nullable Drawable drawable) {
        builder = (RequestBuilder) builder.placeholder(drawable);
        return this;
    }

    public ImageRequest error(@DrawableRes int resourceId) {
        builder = (RequestBuilder) builder.error(resourceId);
        return this;
    }

    /** The drawable shown when the load fails. */
    public ImageRequest error(@Nullable Drawable drawable) {
        builder = (RequestBuilder) builder.error(drawable);
        return this;
    }

    /** The drawable shown when the url is null. */
    public ImageRequest fallback(@Nullable Drawable drawable) {
        builder = (RequestBuilder) builder.fallback(drawable);
        return this;
    }

    public ImageRequest centerCrop() {
        builder = (RequestBuilder) builder.centerCrop();
        return this;
    }

    public ImageRequest centerInside() {
        builder = (RequestBuilder) builder.centerInside();
        return this;
    }

    public ImageRequest fitCenter() {
        builder = (RequestBuilder) builder.fitCenter();
        return this;
    }

    /**
     * Shows the image at once, with no cross-fade.
     */
    public ImageRequest noFade() {
        builder = (RequestBuilder) builder.dontAnimate();
        return this;
    }

    public ImageRequest dontAnimate() {
        return noFade();
    }

    /**
     * Shows the image as decoded, without the transformation that the target view's scale type
     * would otherwise add.
     */
    public ImageRequest dontTransform() {
        builder = (RequestBuilder) builder.dontTransform();
        return this;
    }

    /**
     * The feed images' usual setup after their size: scaled to fit that size and shown at once, as
     * the twin holders (InlineArticleViewHolder2, ImageTarget2) spell it out with fitCenter and
     * dontAnimate.
     */
    public ImageRequest setup() {
        return fitCenter().dontAnimate();
    }

    /**
     * Loads the image afresh: neither the memory cache nor the disk cache is read or written.
     */
    public ImageRequest skipCache() {
        builder = (RequestBuilder) builder.skipMemoryCache(true)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE);
        return this;
    }

    /**
     * Fades the loaded image in over the placeholder (the loads are drawables).
     */
    @SuppressWarnings("unchecked")
    public ImageRequest crossFade() {
        builder = builder.transition(
                com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade());
        return this;
    }

    /**
     * Scales images down to the requested size, never up.
     */
    public ImageRequest onlyScaleDown() {
        builder = (RequestBuilder) builder.downsample(DownsampleStrategy.AT_MOST);
        return this;
    }

    /**
     * Decodes without alpha, two bytes a pixel.
     */
    public ImageRequest configRgb565() {
        builder = (RequestBuilder) builder.format(DecodeFormat.PREFER_RGB_565);
        return this;
    }

    public ImageRequest transform(@NonNull BitmapTransformation transformation) {
        builder = (RequestBuilder) builder.transform(new CacheKeyTransformation(transformation));
        return this;
    }

    public void into(ImageView imageView) {
        builder.into(imageView);
    }

    /** Loads into a target of the image library (such as a BitmapTarget for a bitmap request). */
    @SuppressWarnings("unchecked")
    public void into(Target target) {
        builder.into(target);
    }

    /**
     * Puts the image into the view and tells the callback whether it loaded.
     */
    public void into(ImageView imageView, ImageCallback callback) {
        builder.listener(new CallbackRequestListener(callback)).into(imageView);
    }

    public void intoWithCallback(ImageView imageView, ImageCallback callback) {
        into(imageView, callback);
    }

    /**
     * Hands the image to the listener's callbacks (placeholder, loading, loaded bitmap, error)
     * through a BitmapTarget, which the listener keeps so that a later bind can cancel it.
     */
    public void into(ImageListener listener) {
        BitmapTarget target = new BitmapTarget(listener);
        listener.setImageTarget(target);
        builder.into(target);
    }

    /**
     * Loads the image now, on the calling thread (never the main one), as a bitmap.
     *
     * @throws IOException when it can't be loaded
     */
    @Nullable
    public Bitmap getBitmap() throws IOException {
        Object resource;
        try {
            resource = builder.submit().get();
        } catch (ExecutionException e) {
            throw new IOException(e.getCause());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
        return toBitmap(resource);
    }

    /**
     * A loaded image as a bitmap: a bitmap as it is, a drawable drawn at its own size (at least
     * 1x1); anything else is null.
     */
    @Nullable
    public static Bitmap toBitmap(Object resource) {
        if (resource instanceof Bitmap) {
            return (Bitmap) resource;
        }
        if (resource instanceof BitmapDrawable) {
            return ((BitmapDrawable) resource).getBitmap();
        }
        if (resource instanceof Drawable) {
            Drawable drawable = (Drawable) resource;
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                    Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        }
        return null;
    }
}
