/*
 * Image target base that, on a load error, calls the subclass's loadImage again with currentKey
 * while the view is still available; a null currentKey stops that retry.
 */
package app.ui.widgets;

import app.feed.ui.ImageTarget;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public abstract class KeyedImageTarget extends ImageTarget {

    public String currentKey;

    public KeyedImageTarget(ImageView imageView) {
        super(imageView, 1.0f);
    }

    @Override
    public final void onError(Exception exception, Drawable errorDrawable) {
        ImageView imageView = imageViewRef.get();
        if (imageView != null && currentKey != null) {
            loadImage(currentKey, imageView);
        }
    }

    public abstract void loadImage(String thumb, ImageView imageView);
}
