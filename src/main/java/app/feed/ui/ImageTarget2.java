/*
 * Runs an image load later against a given view, in one of two modes fixed by the constructor.
 * Mode 0 loads an article image sized to the view and reports to an AdMetricsSampler. Mode 1 loads
 * a square image and delivers it to a PhotoLoadCallback. The loader is held weakly, so if it has
 * been collected, execute does nothing. The owner field holds whichever callback matches the mode,
 * and the mode tells execute which cast is valid.
 */
package app.feed.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import app.breastfeeding.AdMetricsSampler;
import app.imageloader.ImageLoader;
import app.imageloader.ImageLoaderImpl;
import app.imageloader.ImageRequest;
import com.zennezo.utils.DeferredViewAction;
import com.zennezo.utils.ImageTransformation;
import content.articles.ArticleImage;

import java.lang.ref.WeakReference;

public final class ImageTarget2 extends DeferredViewAction {
    public final WeakReference targetRef;
    public final ArticleImage request;

    /**
     * Typed as Object because it holds either an AdMetricsSampler or a PhotoLoadCallback; mode
     * records which one.
     */
    public final Object owner;

    /**
     * 0 when built with the sampler constructor, 1 when built with the callback constructor.
     */
    public final int mode;

    public ImageTarget2(ImageView imageView, ImageLoader imageLoader, ArticleImage articleImage,
            AdMetricsSampler adMetricsSampler) {
        super(imageView);
        this.mode = 0;
        this.targetRef = new WeakReference(imageLoader);
        this.request = articleImage;
        this.owner = adMetricsSampler;
    }

    public ImageTarget2(ImageView imageView, ImageLoader imageLoader, ArticleImage articleImage,
            PhotoLoadCallback callback) {
        super(imageView);
        this.mode = 1;
        this.targetRef = new WeakReference(imageLoader);
        this.request = articleImage;
        this.owner = callback;
    }

    @Override
    public final void execute(View view) {
        // Any mode other than 0 takes the photo path.
        switch (mode) {
            case 0:
                loadArticleImage(view);
                return;
            default:
                loadPhoto(view);
                return;
            
        }
    }

    private void loadArticleImage(View imageView) {
        ImageView imageView2 = (ImageView) imageView;
        // Null once the loader has been garbage collected, in which case the load is skipped.
        ImageLoader imageLoader = (ImageLoader) targetRef.get();
        if (imageLoader != null) {
            Context context = imageView2.getContext();
            // Width and height are read when execute runs, not at construction, so the request
            // uses the view's size at that moment.
            int i = imageView2.getWidth();
            int i2 = imageView2.getHeight();
            String str = request.url;

            ImageLoaderImpl imageLoaderImpl = (ImageLoaderImpl) imageLoader;
            ImageRequest imageRequest = imageLoaderImpl.loadUrl(str);
            imageRequest.placeholder(2131231843);

            ImageTransformation imageTransformation = new ImageTransformation(context, null, i, i2, 2, 2131100813);

            imageRequest.transform(imageTransformation);
            imageRequest.override(i, i2);
            imageRequest.fitCenter();
            imageRequest.dontAnimate();
            Bitmap.Config rgb_565 = Bitmap.Config.RGB_565;
            imageRequest.centerCrop();
            imageRequest.transform(imageTransformation);

            // Completion goes to the sampler given to the first constructor.
            imageRequest.into(imageView2, (AdMetricsSampler) owner);
        }
    }

    private void loadPhoto(View imageView) {
        ImageView imageView3 = (ImageView) imageView;
        ImageLoader imageLoader = (ImageLoader) targetRef.get();
        if (imageLoader != null) {
            // The shorter side sets both dimensions: a 300x200 view gives a 200x200 request.
            int min = Math.min(imageView3.getWidth(), imageView3.getHeight());
            String str = request.url;

            ImageLoaderImpl imageLoaderImpl = (ImageLoaderImpl) imageLoader;
            ImageRequest imageRequest = imageLoaderImpl.loadUrl(str);

            imageRequest.override(min, min);
            imageRequest.fitCenter();
            imageRequest.dontAnimate();
            imageRequest.placeholder(2131231843);
            imageRequest.dontTransform();

            // This load targets the callback only, not the view, so delivering the image is up to
            // the callback.
            imageRequest.into((PhotoLoadCallback) owner);
        }
    }
}
