/*
 * Configures the creation of an ArticleSectionAdapter from its own fields and the inherited
 * builder fields, and nests some rows inside the section container row. createHolder remembers the
 * latest holder of view type 24. bindItem then creates holders for types 27 to 30 inside that
 * holder's container instead of in parent. attachAdapter clears the remembered holder before each
 * attach, so every new attach starts without one.
 */
package app.article.adapter;

import android.content.Context;
import android.text.Spannable;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.ui.feeding.FeedCallbacks;
import com.zennezo.ui.fragment.BannerAdListener;
import com.zennezo.ui.fragment.ProfileLoaderCallbacks;

public final class HeaderCachingAdapter
    extends RoundupAdapterBuilder {

    public ProfileLoaderCallbacks consentListener;
    public Spannable[] sectionTexts;
    public BannerAdListener imageListener;
    public FeedCallbacks feedingListener;
    /**
     * Set by createHolder for type 24; until such a holder exists, types 27 to 30 fall back to the
     * given parent.
     */
    public ContainerViewHolder cachedHeader;

    public HeaderCachingAdapter(@NonNull Context context) {
        super(context);
    }

    @Override
    public final void bindItem(@NonNull ViewGroup parent, @NonNull ArticleAdapter adapter, int position) {
        int type = adapter.getItemViewType(position);
        switch (type) {
            case 27:
            case 28:
            case 29:
            case 30: {
                // These cards go inside the cached header's container
                ContainerViewHolder ch = this.cachedHeader;
                // A fresh holder is created and bound on each call, placed in the container of the
                // latest type 24 holder created before it.
                adapter.bindViewHolder(createHolder(ch != null ? ch.container : parent, adapter, position, type), position);
                break;
            }
            default: {
                super.bindItem(parent, adapter, position);
                break;
            }
        }
    }

    @NonNull
    @Override
    public final ArticleAdapter createAdapter() {
        // The argument order must match the ArticleSectionAdapter constructor: sectionTexts comes
        // sixth, and the last three fields of this class come last.
        return new ArticleSectionAdapter(
                this.context,
                this.tracker,
                this.itemSource,
                this.items,
                this.resources,
                this.sectionTexts,
                this.utils,
                this.listener,
                this.header,
                this.listener4,
                this.productDelegate,
                this.listener3,
                this.imageListener,
                this.feedingListener,
                this.consentListener
        );
    }

    @Override
    public final void attachAdapter(@NonNull ViewGroup parent, @NonNull ArticleAdapter adapter) {
        this.cachedHeader = null;
        // Only the left padding is removed; the other three sides keep their current values.
        parent.setPadding(
                /* left   */ 0,
                /* top    */ parent.getPaddingTop(),
                /* right  */ parent.getPaddingRight(),
                /* bottom */ parent.getPaddingBottom());
        super.attachAdapter(parent, adapter);
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder createHolder(@NonNull ViewGroup parent,
                                                      @NonNull ArticleAdapter adapter,
                                                      int position, int viewType) {

        RecyclerView.ViewHolder holder = super.createHolder(parent, adapter, position, viewType);
        if (viewType == 24) {
            // Any later type 24 holder replaces this one, so later rows go into the newest
            // container.
            this.cachedHeader = (ContainerViewHolder) holder;
        }
        return holder;
    }
}
