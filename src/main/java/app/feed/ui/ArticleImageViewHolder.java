/*
 * Wraps the item's article image view in an ImageHolder that does the binding, passing it the
 * selection callback, the image loader and the article activity's fragment id; the holder keeps
 * only that binder.
 */
package app.feed.ui;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.imageloader.ImageLoader;
import com.zennezo.ui.ArticleActivity;
import com.zennezo.ui.fragment.ItemCallback;

public final class ArticleImageViewHolder extends RecyclerView.ViewHolder {

    public final ImageHolder imageBinder;

    public ArticleImageViewHolder(View view, ItemCallback itemCallback, ImageLoader imageLoader) {
        super(view);
        ImageView imageView = view.findViewById(2131428448);
        this.imageBinder = new ImageHolder(itemCallback,
                                            imageLoader,
                                            imageView,
                                            ArticleActivity.FRAGMENT_ID,
                                            2);
    }

}
