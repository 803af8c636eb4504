/*
 * Binds an article's first image into the item's ImageView. It goes through an ImageHolder built
 * with image type 0, with the image wrapped in ArticleData before attach.
 */
package app.feed.ui;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.imageloader.ImageLoader;
import com.zennezo.ui.ArticleActivity;
import com.zennezo.ui.fragment.ItemCallback;
import content.articles.Article;
import content.articles.ArticleImage;

public class ArticleImageHolder extends RecyclerView.ViewHolder {
    public final ImageHolder imageHolder;

    public ArticleImageHolder(View itemView, ItemCallback fragment, ImageLoader imageLoader) {
        super(itemView);
        ImageView imageView = (ImageView) itemView;
        imageHolder = new ImageHolder(fragment,
                imageLoader,
                imageView,
                ArticleActivity.FRAGMENT_ID,
                0);

    }

    public void bind(Article article) {
        // Only the first entry of items is used. An empty items array throws
        // ArrayIndexOutOfBoundsException here.
        ArticleImage image = article.items[0];

        ArticleData data = new ArticleData(image);
        imageHolder.attach(data);
    }
}
