package app.article.adapter;

import android.content.Context;
import android.text.Spannable;

import androidx.annotation.NonNull;

import app.adapter2.ItemListener;
import app.imageloader.ImageLoader;
import app.tracking4.ContentItem;
import app.tracking4.TrackableItem;
import com.zennezo.ui.fragment.ItemCallback;
import com.zennezo.ui.view.ExpandableVerticalContainer;
import com.zennezo.utils.ViewActionListener;

/**
 * Lays out the body spans of a product roundup's expandable footer (ProductRoundupAdapter's row
 * 31) inside the footer's container: a feed list (FeedAdapterBuilder2's FeedAdapter) fed with the
 * footer holder's collaborators; expanded is the article's enabled flag, as the feed list's
 * placeholder takes it.
 */
public final class ListUtils {
    public final Context context;
    public ImageLoader loader;
    public ContentItem logger;
    public Spannable[] items;
    public ViewActionListener listener;
    public ItemListener callbacks;
    public TrackableItem analytics;
    public ItemCallback fragment;
    /**
     * The footer's card listener; the feed list answers card taps through its own factory.
     */
    public FeedCardListener navigator;
    public boolean showFooter;
    public boolean showDivider;
    public boolean hasHeader;
    public boolean expanded;
    public ExpandableVerticalContainer container;

    public ListUtils(@NonNull Context context) {
        this.context = context;
    }

    @NonNull
    public ArticleAdapter build() {
        FeedAdapterBuilder2 builder = new FeedAdapterBuilder2(context);
        builder.tracker = loader;
        builder.resources = logger;
        builder.items = items;
        builder.utils = listener;
        builder.listener4 = callbacks;
        builder.productDelegate = analytics;
        builder.header = fragment;
        builder.showFooter = showFooter;
        builder.showDivider = showDivider;
        builder.collapsed = expanded;
        ArticleAdapter adapter = builder.createAdapter();
        adapter.headerEnabled = hasHeader;
        builder.attachAdapter(container, adapter);
        return adapter;
    }
}
