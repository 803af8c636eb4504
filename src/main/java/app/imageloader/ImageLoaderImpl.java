package app.imageloader;

import android.content.Context;
import android.widget.ImageView;

/**
 * Can be used for loading images into image views.
 */
public final class ImageLoaderImpl
        implements ImageLoader {

    public final Context appContext;
    public final com.bumptech.glide.k requestManager;

    public ImageLoaderImpl(Context context, com.bumptech.glide.k requestManager) {
        // Keeps the application context, so the loader never holds an Activity past its lifetime.
        appContext = context.getApplicationContext();
        this.requestManager = requestManager;
    }

    @Override
    public ImageRequest loadUrl(String imageUrl) {
        // Each call gets its own builder from requestManager.b(), wrapped with the application
        // context, so returned requests share no options.
        com.bumptech.glide.h_2 builder = requestManager.b()
                .W(imageUrl);
        return new ImageRequest(appContext, builder);
    }

    @Override
    public ImageRequest loadResource(int resourceId) {
        com.bumptech.glide.h_2 builder = requestManager
                .b()
                .V(resourceId);
        return new ImageRequest(appContext, builder);
    }

    @Override
    public void loadInto(ImageView imageView) {
        requestManager.d(new com.bumptech.glide.i_2(imageView));
    }
}
