package app.imageloader;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

/**
 * Can be used for loading images into image views.
 */
public final class ImageLoaderImpl
        implements ImageLoader {

    public final Context appContext;
    public final RequestManager requestManager;

    public ImageLoaderImpl(Context context, RequestManager requestManager) {
        // Keeps the application context, so the loader never holds an Activity past its lifetime.
        appContext = context.getApplicationContext();
        this.requestManager = requestManager;
    }

    @Override
    public ImageRequest loadUrl(String imageUrl) {
        // Each call gets its own builder from requestManager.asDrawable(), wrapped with the
        // application context, so returned requests share no options.
        RequestBuilder<?> builder = requestManager.asDrawable()
                .load(imageUrl);
        return new ImageRequest(appContext, builder);
    }

    @Override
    public ImageRequest loadResource(int resourceId) {
        RequestBuilder<?> builder = requestManager
                .asDrawable()
                .load(resourceId);
        return new ImageRequest(appContext, builder);
    }

    @Override
    public void loadInto(ImageView imageView) {
        requestManager.clear(imageView);
    }
}
