/*
 * ArticleHolder subclass that adds no members; all five constructor arguments go unchanged to the
 * superclass.
 */
package app.feed.ui;

import android.view.View;

import app.article.adapter.ItemActionListener;
import app.imageloader.ImageLoader;
import app.tracking4.Trackable;
import com.zennezo.ui.fragment.ItemCallback;

public final class SimpleHolder extends ArticleHolder {

    public SimpleHolder(View itemView,
                        Trackable tracker,
                        ItemActionListener listener,
                        ItemCallback fragment,
                        ImageLoader imageLoader) {
        super(itemView, tracker, listener, fragment, imageLoader);
    }


}
