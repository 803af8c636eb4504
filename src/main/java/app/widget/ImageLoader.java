/*
 * Fetches a bitmap for a URL through the shared image loader, with a resize and onlyScaleDown
 * applied to the request. The class also keeps two static members: a process-wide count of
 * constructed instances and a fixed pool of six threads. Each instance holds only an enabled flag.
 */
package app.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import app.imageloader.ImageLoaderHolder;
import app.imageloader.ImageLoaderImpl;
import app.imageloader.ImageRequest;

public final class ImageLoader {
    public static final AtomicInteger instanceCount = new AtomicInteger(0);

    /**
     * The pool is created once when the class loads and is shared by every instance; at most six
     * of its tasks run at the same time.
     */
    public static final ExecutorService executor = Executors.newFixedThreadPool(6, new NamedThreadFactory(0));
    public final boolean enabled;

    public ImageLoader(Context context, boolean enabled) {
        instanceCount.getAndIncrement();
        this.enabled = enabled;
    }

    public static Bitmap decodeBitmap(Context context, int targetWidth, String url) {
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(url)) {
            try {
                // The cast assumes the holder returns an ImageLoaderImpl; any other type throws
                // ClassCastException, which the catch below does not handle.
                ImageRequest builder = ((ImageLoaderImpl) ImageLoaderHolder.getImageLoader(context)).loadUrl(url);
                builder.resize(0, targetWidth);
                builder.onlyScaleDown();
                bitmap = builder.getBitmap();
            } catch (IOException | OutOfMemoryError e) {
                Log.e("F8.i", "Failed to decode image", e);
            }
        }
        return bitmap;
    }

}
