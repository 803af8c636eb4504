/*
 * Builds a sublanding article adapter. It combines state from the base builder with four values
 * set through the SublandingBuilder setters, so those setters must run before createAdapter; any
 * value never set is still null. During a build, onBuild clears the top padding and forgets any
 * earlier header. onCreateViewHolder then records the holder for view type 24. After that,
 * addViewHolder places items of view types 27 to 30 into that header's container instead of the
 * parent.
 */
package com.zennezo.ui.adapter.articles;

import android.content.Context;
import android.text.Spannable;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.ui.adapter.PromoModuleCallback;
import com.zennezo.ui.fragment.TopicCollectionClickListener;

public class SublandingArticleBuilder extends BaseArticleBuilder2 implements SublandingBuilder {
    public WeekByWeekBuilder.Callback callback;
    public Spannable[] topicsSectionsDescriptions;
    /**
     * Holds the most recent view type 24 holder. getHeaderContainer reads it, and onBuild resets
     * it at the start of each build.
     */
    public SublandingHeaderViewHolder headerViewHolder;
    public PromoModuleCallback sponsorCallback;
    public TopicCollectionClickListener topicCollectionClickListener;

    public SublandingArticleBuilder(@NonNull Context context) {
        super(context);
    }

    @NonNull
    public final TopicCollectionClickListener getTopicCollectionClickListener() {
        return topicCollectionClickListener;
    }

    @Override
    @NonNull
    public BaseArticleAdapter createAdapter() {
        // The arguments must stay in the order the SublandingArticleAdapter constructor expects.
        // The builder itself is passed in the twelfth position.
        return new SublandingArticleAdapter(
                getContext(),
                getArticle(),
                getParagraphs(),
                getTopicsSectionsDescriptions(),
                getLinkCallback(),
                getActionListener(),
                getLifecycleProvider(),
                getRecommendedProductsCallback(),
                getTrackingInfoProvider(),
                getPromoModuleCallback(),
                getTopicCollectionClickListener(),
                this,
                getCallback(),
                getSponsorCallback());
    }

    @NonNull
    public WeekByWeekBuilder.Callback getCallback() {
        return callback;
    }

    public PromoModuleCallback getSponsorCallback() {
        return sponsorCallback;
    }

    @NonNull
    public Spannable[] getTopicsSectionsDescriptions() {
        return topicsSectionsDescriptions;
    }

    @Override
    public void setCallback(@NonNull WeekByWeekBuilder.Callback callback) {
        this.callback = callback;
    }

    @Override
    public void setSponsorCallback(@NonNull PromoModuleCallback sponsorCallback) {
        this.sponsorCallback = sponsorCallback;
    }

    @Override
    public void setTopicCollectionClickListener(@NonNull TopicCollectionClickListener topicCollectionClickListener) {
        this.topicCollectionClickListener = topicCollectionClickListener;
    }

    @Override
    public void setTopicSectionsDescriptions(@NonNull Spannable[] topicsSectionsDescriptions) {
        this.topicsSectionsDescriptions = topicsSectionsDescriptions;
    }

    @Override
    public void onBuild(@NonNull ViewGroup parent, @NonNull BaseArticleAdapter adapter) {
        // Without this reset, types 27 to 30 in a new build could be put into the container of a
        // header from an earlier build.
        headerViewHolder = null;
        // Do not add top padding.
        parent.setPadding(parent.getPaddingLeft(), 0, parent.getPaddingRight(), parent.getPaddingBottom());
        super.onBuild(parent, adapter);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, @NonNull BaseArticleAdapter adapter, int index, int sectionIndex, int viewType) {
        final RecyclerView.ViewHolder holder = super.onCreateViewHolder(parent, adapter, index, sectionIndex, viewType);
        switch (viewType) {
            case 24:
                // A holder of type 24 must be a SublandingHeaderViewHolder, or this cast throws
                // ClassCastException. The case then falls through to the default break.
                headerViewHolder = (SublandingHeaderViewHolder)holder;
            default:
                break;
        }
        return holder;
    }

    @Override
    public void addViewHolder(@NonNull ViewGroup parent, @NonNull BaseArticleAdapter adapter, int index, int sectionIndex) {
        int viewType = adapter.getItemViewType(index);
        switch (viewType) {
            case 27:
            case 28:
            case 29:
            case 30: {
                // These items are placed into the header container when a header is present
                RecyclerView.ViewHolder viewHolder = onCreateViewHolder(getHeaderContainer(parent), adapter, index, sectionIndex, viewType);
                adapter.bindViewHolder(viewHolder, index);
                break;
            }
            default:
                super.addViewHolder(parent, adapter, index, sectionIndex);
                break;
        }
    }

    @NonNull
    public final ViewGroup getHeaderContainer(@NonNull ViewGroup defaultContainer) {
        // Returns the given container when there is no header yet, so callers always get a usable
        // ViewGroup.
        return headerViewHolder != null ? headerViewHolder.getContainer() : defaultContainer;
    }
}
