/*
 * Deferred view action that loads an image into its ImageView, in a style chosen by actionType
 * when execute runs. The loader is held only through a weak reference, so if it has been collected
 * by then, nothing loads. The string constructor takes a URL and a type, while the ArticleImage
 * constructor fixes the type at 5. Each branch casts data to match its type. View sizes are read
 * when execute runs, not when the action is created.
 */
package app.feed.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import content.articles.ArticleImage;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.DeferredViewAction;
import app.imageloader.ImageLoader;
import app.imageloader.ImageLoaderImpl;
import app.imageloader.ImageRequest;
import java.lang.ref.WeakReference;
import transformations.CircleCropTransformation;
import transformations.RoundedCornersTransformation;

public final class ImageLoadAction extends DeferredViewAction {

    /**
     * Values 0 to 4 pick a style, and any other value, including the 5 set for ArticleImage, takes
     * the default branch. That branch casts data to ArticleImage, so the string constructor must
     * pass 0 to 4.
     */
    public final int actionType;
    /**
     * Weak reference to the ImageLoader
     */
    public final WeakReference viewRef2;
    /**
     * A URL String for types 0 to 4, and an ArticleImage otherwise.
     */
    public final Object data;

    // Constructor for ArticleImage
    public ImageLoadAction(ImageView view, ImageLoader loader, ArticleImage data) {
        super(view);
        actionType = 5;
        // A weak reference lets the loader be garbage-collected even while this action waits; each
        // branch checks for null before use.
        viewRef2 = new WeakReference<>(loader);
        this.data = data;
    }

    // Main constructor
    public ImageLoadAction(ImageView view, ImageLoader loader, String data, int actionType) {
        super(view);
        this.actionType = actionType;
        viewRef2 = new WeakReference<>(loader);
        this.data = data;
    }

    @Override
    public final void execute(View view) {
        switch (actionType) {
            case 0: {
                // Every branch casts the view to ImageView, so execute must receive the ImageView
                // this action was built for.
                ImageView iv = (ImageView) view;
                ImageLoader imageLoader = (ImageLoader) viewRef2.get();
                if (imageLoader != null) {
                    String url = (String) data;
                    int height = iv.getHeight();

                    ImageRequest request = ((ImageLoaderImpl) imageLoader).loadUrl(url);
                    // Unlike the other branches, only the view height is passed, and no crop,
                    // scale-down or fade setting is applied.
                    request.resize(0, height);
                    request.placeholder(2131231843);
                    request.error(2131231843);
                    request.into(iv);
                }
                break;
            }

            case 1: {
                ImageView iv = (ImageView) view;
                ImageLoader imageLoader = (ImageLoader) viewRef2.get();
                if (imageLoader != null) {
                    String url = (String) data;
                    int width = iv.getWidth();
                    int height = iv.getHeight();

                    ImageRequest request = ((ImageLoaderImpl) imageLoader).loadUrl(url);
                    request.placeholder(2131231841);
                    // Circle-cropped style with a placeholder but no error image.
                    request.transform(new CircleCropTransformation());
                    request.resize(width, height);
                    request.centerCrop();
                    request.onlyScaleDown();
                    request.noFade();
                    request.into(iv);
                }
                break;
            }

            case 2: {
                ImageView iv = (ImageView) view;
                ImageLoader imageLoader = (ImageLoader) viewRef2.get();
                if (imageLoader != null) {
                    String url = (String) data;
                    int width = iv.getWidth();
                    int height = iv.getHeight();

                    ImageRequest request = ((ImageLoaderImpl) imageLoader).loadUrl(url);
                    request.placeholder(2131231843);
                    request.error(2131231843);
                    request.resize(width, height);
                    request.centerCrop();
                    request.onlyScaleDown();
                    Bitmap.Config config = Bitmap.Config.RGB_565;
                    // RGB_565 stores 16 bits per pixel with no alpha channel, half the memory of
                    // ARGB_8888, so images needing transparency lose it here.
                    request.configRgb565();
                    request.noFade();
                    request.into(iv);
                }
                break;
            }

            case 3: {
                ImageView iv = (ImageView) view;
                ImageLoader imageLoader = (ImageLoader) viewRef2.get();
                if (imageLoader != null) {
                    String url = (String) data;
                    int width = iv.getWidth();
                    int height = iv.getHeight();

                    ImageRequest request = ((ImageLoaderImpl) imageLoader).loadUrl(url);
                    // Builds the same circle-cropped request as case 1.
                    request.placeholder(2131231841);
                    request.transform(new CircleCropTransformation());
                    request.resize(width, height);
                    request.centerCrop();
                    request.onlyScaleDown();
                    request.noFade();
                    request.into(iv);
                }
                break;
            }

            case 4: {
                ImageView iv = (ImageView) view;
                ImageLoader imageLoader = (ImageLoader) viewRef2.get();
                if (imageLoader != null) {
                    Context context = iv.getContext();
                    String url = (String) data;
                    int width = iv.getWidth();
                    int height = iv.getHeight();
                    // Converts 12 dp with the view's context so the corner radius scales with
                    // screen density; at density 2.0 this is 24 px.
                    float radiusPx = CommonUtils.dpToPx(context, 12.0f);

                    ImageRequest request = ((ImageLoaderImpl) imageLoader).loadUrl(url);
                    request.resize(width, height);
                    request.placeholder(2131231843);
                    request.centerCrop();
                    request.onlyScaleDown();
                    request.transform(new RoundedCornersTransformation(radiusPx));
                    request.noFade();
                    request.into(iv);
                }
                break;
            }
            default: {
                ImageView iv = (ImageView) view;
                ImageLoader imageLoader = (ImageLoader) viewRef2.get();
                if (imageLoader != null) {
                    Context context = iv.getContext();
                    // Reads the URL from the ArticleImage; String data reaching this branch throws
                    // ClassCastException.
                    String url = ((ArticleImage) data).url;
                    int width = iv.getWidth();
                    int height = iv.getHeight();

                    ImageRequest request = ((ImageLoaderImpl) imageLoader).loadUrl(url);
                    request.placeholder(2131231843);
                    request.resize(width, height);
                    request.centerCrop();
                    request.onlyScaleDown();
                    request.noFade();
                    request.into(iv);
                }
                break;
            }
        }
    }
}
