/*
 * Chooses how a LazyImageHolder loads its image, based on the imageType given at construction.
 * createRequest builds a ViewActionTask for type 0 and an ImageLoadAction for every other type,
 * casting newData to what that type expects.
 */
package app.feed.ui;

import android.view.View;
import android.widget.ImageView;

import app.imageloader.ImageLoader;
import com.zennezo.ui.fragment.ItemCallback;
import com.zennezo.utils.DeferredViewAction;
import content.articles.ArticleImage;

public final class ImageHolder extends LazyImageHolder {

    public final int imageType;

    public ImageHolder(ItemCallback fragment,
                       ImageLoader imageLoader,
                       View target,
                       int itemViewHashcode,
                       int imageType) {
        super(fragment, imageLoader, target, itemViewHashcode);
        this.imageType = imageType;
    }

    @Override
    public DeferredViewAction createRequest(View v, Object newData) {
        // newData must match the type: ArticleData for 0, ArticleImage for 2, and String for 1 and
        // for every other value, including negative ones. A mismatch throws ClassCastException.
        // The String forms pass 0 as the last argument for type 1 and 3 for the default.
        return switch (imageType) {
            case 0 ->
                    new ViewActionTask((ImageView) v,
                            imageLoader,
                            ((ArticleData) newData).article);
            case 1 -> new ImageLoadAction((ImageView) v,
                    imageLoader,
                    (String) newData,
                    0);
            case 2 -> new ImageLoadAction((ImageView) v,
                    imageLoader,
                    (ArticleImage) newData);
            default -> new ImageLoadAction((ImageView) v,
                    imageLoader,
                    (String) newData,
                    3);
        };
    }
}
