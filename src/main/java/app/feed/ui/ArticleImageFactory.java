/*
 * Builds the deferred load for an article image. The target view and ArticleImage request handed
 * in are turned into an ImageTarget2 in article-image mode. That load reports its completion to an
 * AdMetricsSampler bound to a second image view.
 */
package app.feed.ui;

import android.view.View;
import android.widget.ImageView;

import app.breastfeeding.AdMetricsSampler;
import app.imageloader.ImageLoader;
import com.zennezo.ui.ArticleActivity;
import com.zennezo.ui.fragment.ItemCallback;
import com.zennezo.utils.DeferredViewAction;
import content.articles.ArticleImage;

public final class ArticleImageFactory extends LazyImageHolder {
    /**
     * Second image view; it goes to the sampler and is not the view being loaded into.
     */
    public final ImageView imageView;

    public ArticleImageFactory(ItemCallback itemCallback, ImageLoader imageLoader, ImageView imageView, ImageView imageView2) {
        super(itemCallback, imageLoader, imageView, ArticleActivity.FRAGMENT_ID);
        this.imageView = imageView2;
    }

    @Override
    public final DeferredViewAction createRequest(View target, Object request) {
        // Both casts require an ImageView target and an ArticleImage request; any other type
        // throws ClassCastException.
        ImageView imageView = (ImageView) target;
        ArticleImage req = (ArticleImage) request;
        ImageView imageView2 = this.imageView;
        AdMetricsSampler adMetricsSampler = new AdMetricsSampler(imageView2, 0, 4);
        AdMetricsSampler adMetricsSampler2 = adMetricsSampler;
        ImageLoader imageLoader = this.imageLoader;
        ImageLoader imageLoader2 = imageLoader;
        return new ImageTarget2(imageView, imageLoader2, req, adMetricsSampler2);
    }
}
