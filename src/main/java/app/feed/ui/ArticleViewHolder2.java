/*
 * Binds a card with an article image, a title, a summary, a credit line and two clickable images,
 * and routes taps by view id. The primary image sends the article's link to the view action
 * listener, the summary sends its caption, and the secondary image passes the article url to the
 * feed card listener. Image loading is delegated to an ArticleImageFactory, which this holder
 * unregisters in recycle. The public article field must be set before any tap, since onClick
 * dereferences it without a null check.
 */
package app.feed.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import app.article.adapter.FeedCardListener;
import com.zennezo.R;
import app.imageloader.ImageLoader;
import com.zennezo.ui.fragment.ItemCallback;
import com.zennezo.utils.Recyclable;
import com.zennezo.utils.ViewActionListener;
import content.articles.ArticleImage;

public final class ArticleViewHolder2 extends ViewHolder implements
        View.OnClickListener,
        Recyclable {
    public final FeedCardListener clickListener;
    public final TextView summaryView;
    public final ArticleImageFactory imageBinder;
    public final ViewActionListener viewActionListener;
    public final ImageView secondaryImage;
    public final ImageView primaryImage;
    public ArticleImage article;
    public final TextView titleView;
    public final TextView creditView;

    public ArticleViewHolder2(View root, ViewActionListener viewActionListener,
            FeedCardListener feedCardListener, ItemCallback itemCallback, ImageLoader imageLoader) {
        super(root);
        this.viewActionListener = viewActionListener;
        this.clickListener = feedCardListener;
        // This is the view the factory loads into; the secondary image is handed to it only as the
        // sampler's view.
        ImageView imageView = (ImageView) root.findViewById(2131428766);
        this.primaryImage = (ImageView) root.findViewById(2131428769);
        this.primaryImage.setOnClickListener(this);
        this.secondaryImage = (ImageView) root.findViewById(2131428763);
        this.secondaryImage.setOnClickListener(this);
        this.titleView = (TextView) root.findViewById(2131428767);
        this.summaryView = (TextView) root.findViewById(2131428768);
        this.summaryView.setOnClickListener(this);
        this.creditView = (TextView) root.findViewById(R.id.native_article_image2_credit);
        // Built once per holder and reused across binds; recycle unregisters it.
        this.imageBinder = new ArticleImageFactory(itemCallback, imageLoader, imageView, this.secondaryImage);
    }

    @Override
    public final void onClick(View view) {
        String str;
        int id = view.getId();

        ViewActionListener lis = this.viewActionListener;

        if (id == 2131428769) {
            str = this.article.link;
            // A null or empty link makes the tap do nothing, as does a missing listener.
            if (lis != null && !TextUtils.isEmpty(str)) {
                lis.onViewAction(view, new Object(), str);
            }
            return;
        }

        // A summary tap forwards the caption rather than the link, with the same null and empty
        // checks.
        if (id == 2131428768) {
            String caption = this.article.caption;
            if (lis != null) {
                boolean empty = TextUtils.isEmpty(caption);
                if (!empty) {
                    lis.onViewAction(view, new Object(), caption);
                }
            }
        } else if (id == 2131428763) {
            // Unlike the two branches above, this one forwards the url even when it is null or
            // empty.
            FeedCardListener lister = this.clickListener;
            if (lister != null) {
                String url = this.article.url;
                lister.onTextAction(view, url);
            }
        }
    }

    @Override
    public final void recycle() {
        // Called when the holder is recycled, so the image binder's registration does not outlive
        // the bound article.
        LazyImageHolder holder = this.imageBinder;
        if (holder != null) {
            holder.unregister();
        }
    }
}
