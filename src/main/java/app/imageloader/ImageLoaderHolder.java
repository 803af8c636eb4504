/*
 * Lazily builds a single ImageLoaderImpl on the first call, from the application context and its
 * Glide request manager. Every later caller gets that same instance.
 */
package app.imageloader;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * Provides singleton instance of ImageLoader.
 */
public final class ImageLoaderHolder {

    public static final Object lock = new Object();
    public static ImageLoaderImpl instance;

    public static ImageLoader getImageLoader(Context context) {
        // The lock spans both the check and the creation, so racing first calls build only one
        // loader.
        synchronized (lock) {
            if (instance == null) {
                Context appContext = context.getApplicationContext();
                RequestManager requestManager = Glide.with(appContext);
                instance = new ImageLoaderImpl(appContext, requestManager);
            }
            return instance;
        }
    }
}
