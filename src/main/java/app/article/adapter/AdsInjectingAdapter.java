/*
 * Wraps another FeedAdapterBuilder so that most article items are bound into an ads layout rather
 * than straight into the parent. createAdapter must run before attachAdapter. createAdapter takes
 * the ads callback off the wrapped builder's parent layout and keeps it, and attachAdapter hands
 * that callback to a newly inflated ads layout. bindItem then routes each item: view types 22, 24
 * and 25 bind into the given parent, type 0 is skipped, and all other types bind into the ads
 * layout once it exists. The two listener calls reach the wrapped builder only when it implements
 * the matching interface.
 */
package app.article.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.imageloader.ImageLoader;
import app.ui.widgets.AdSlotCallbacks;
import com.zennezo.ui.ArticleActivity;
import com.zennezo.ui.fragment.NativeArticleFragment;
import com.zennezo.ui.view.AdsLinearLayout;
import com.zennezo.utils.CommonUtils;
import content.articles.ArticleEyebrow;
import app.hash.HashUtils;

public final class AdsInjectingAdapter
        extends FeedAdapterBuilder
        implements FeedItemListener2, FeedItemListener {
    /**
     * Null until attachAdapter inflates it; while it is null, bindItem skips every item that would
     * go into it.
     */
    public AdsLinearLayout adsLayout;
    public AdSlotCallbacks adsCallback;
    @NonNull
    public final FeedAdapterBuilder wrapped;

    /**
     * Takes the wrapped builder's context so both builders share one context.
     */
    public AdsInjectingAdapter(@NonNull FeedAdapterBuilder wrapped) {
        super(wrapped.context);
        this.wrapped = wrapped;
    }

    @Override
    public final void onItemSelected(@NonNull ImageLoader imageLoader) {
        if (this.wrapped instanceof FeedItemListener2) {
            ((FeedItemListener2) this.wrapped).onItemSelected(imageLoader);
        }
    }

    @Override
    public final void setFragment(@NonNull NativeArticleFragment fragment) {
        if (this.wrapped instanceof FeedItemListener) {
            ((FeedItemListener) this.wrapped).setFragment(fragment);
        }
    }

    @Override
    public final void bindItem(@NonNull ViewGroup parent, @NonNull ArticleAdapter adapter, int position) {
        int type = adapter.getItemViewType(position);
        switch (type) {
            case 22:
            case 24:
            case 25:
                super.bindItem(parent, adapter, position);
                break;
            default: {
                // Other items except the header go into the ads layout
                if (type != 0) {
                    AdsLinearLayout adsLayout = this.adsLayout;
                    // Stays null when attachAdapter found that parent was not the first child of
                    // the fragment frame, so these items are then not bound anywhere.
                    if (adsLayout != null) {
                        super.bindItem(adsLayout, adapter, position);
                    }
                }
                break;
            }
        }
    }

    @NonNull
    @Override
    public final ArticleAdapter createAdapter() {
        FeedAdapterBuilder wrapped = this.wrapped;
        ArticleAdapter adapter = wrapped.createAdapter();
        // Cast without a check: the wrapped builder's parent must be an AdsLinearLayout here, or
        // this throws ClassCastException.
        AdsLinearLayout adsLayout = (AdsLinearLayout) wrapped.getParent();
        AdSlotCallbacks callback = adsLayout.getAdsCallback();
        // Detach the callback from the wrapped layout
        adsLayout.setAdsCallback(null);
        // Kept for the ads layout created in attachAdapter
        this.adsCallback = callback;
        return adapter;
    }

    @NonNull
    @Override
    public final ViewGroup getParent() {
        return this.wrapped.getParent();
    }

    @Override
    public final void attachAdapter(@NonNull ViewGroup parent, @NonNull ArticleAdapter adapter) {
        // The header and ads layout are added only when parent is the first child of the ancestor
        // with the fragment id; otherwise only the superclass attach runs.
        View appFrame = CommonUtils.findAncestorWithId(ArticleActivity.FRAGMENT_ID, parent);
        if (appFrame instanceof ViewGroup
                && ((ViewGroup) appFrame).getChildAt(0) == parent) {
            ArticleEyebrow header = this.itemSource.header;
            if (header != null
                    && !TextUtils.isEmpty(header.text)) {
                // The header is built by hand with view type 0 at position 0, which is why
                // bindItem skips type 0.
                RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, 0);
                parent.addView(holder.itemView);
                adapter.bindViewHolder(holder, 0);
            }
            // Inflated with attachToRoot false and added explicitly after the header, so the
            // header stays above the ads layout.
            this.adsLayout = (AdsLinearLayout) HashUtils.inflateView(parent, 2131624846, parent, false);
            this.adsLayout.setAdsCallback(this.adsCallback);
            parent.addView(this.adsLayout);
        }
        super.attachAdapter(parent, adapter);
    }
}
