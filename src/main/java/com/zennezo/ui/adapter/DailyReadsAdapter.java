/*
 * Shows a list of feed entries in a RecyclerView. setDailyReads stores the entries, article and
 * feed source. It then calls updateEntries, which rebuilds the block list with buildEntries and
 * passes the old and new lists to dispatchUpdates. Each entry with a non-empty link becomes an
 * EntryBlock. Its view type chooses image or video and, when the test flag read at construction is
 * on, a test variant based on the entry's position. Holder creation is delegated to the provider,
 * binding chooses a bindView call by the holder's concrete class, and recycle and attach/detach
 * events are forwarded to holders that implement Recyclable or OnAttachListener.
 */
package com.zennezo.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.content.model.articles.NativeArticle;
import com.zennezo.ui.adapter.articles.WeekByWeekBuilder;
import com.zennezo.ui.adapter.viewholder.DailyReadsEntryViewHolderProvider;
import com.zennezo.ui.adapter.viewholder.EntryItemViewHolder2;
import com.zennezo.ui.adapter.viewholder.EntryVideoItemViewHolder2;
import com.zennezo.ui.adapter.viewholder.HealingFeedItemViewHolder;
import com.zennezo.ui.adapter.viewholder.HealingFeedVideoItemViewHolder;
import com.zennezo.ui.adapter.viewholder.SublandingEntryItemViewHolder;
import com.zennezo.ui.adapter.viewholder.SublandingEntryVideoItemViewHolder;
import com.zennezo.ui.adapter.viewholder.TTCFeedItemViewHolder;
import com.zennezo.utils.Recyclable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DailyReadsAdapter extends DiffUtilsAdapter<RecyclerView.ViewHolder> {

    /**
     * The four view types; onCreateViewHolder and onBindViewHolder throw for any other value, and
     * isDividerSupported accepts exactly these.
     */
    private static final int TYPE_ARTICLE = 0;
    private static final int TYPE_ARTICLE_TEST17 = 1;
    private static final int TYPE_VIDEO_ARTICLE = 3;
    private static final int TYPE_VIDEO_ARTICLE_TEST17 = 4;

    @NonNull
    public final DailyReadsEntryViewHolderProvider viewHolderProvider;
    @NonNull
    public final LayoutInflater inflater;
    @Nullable
    public WeekByWeekBuilder.Callback callback;
    @Nullable
    public List<PregnancyFeed.Entry> dailyReads;
    @Nullable
    public NativeArticle article;
    public boolean dailyReadsTest;
    @Nullable
    public String feedSource;
    @Nullable
    public List<DataBlockItemComparable> items;

    public DailyReadsAdapter(@NonNull Context context,
                             @NonNull DailyReadsEntryViewHolderProvider viewHolderProvider) {
        super();
        this.inflater = LayoutInflater.from(context);
        this.viewHolderProvider = viewHolderProvider;
        // Read once from remote config; later config changes do not affect this adapter instance.
        this.dailyReadsTest = DailyReadsTestUtil.isDailyReadsTest(context);
    }

    public final List<DataBlockItemComparable> buildEntries() {
        List<DataBlockItemComparable> newItems = new ArrayList<>();
        if (this.dailyReads != null) {
            // One value for the whole build, shared by every block; it changes whenever article or
            // feedSource changes.
            final int hash = ObjectsCompat.hash(article, feedSource);
            boolean test17Active = dailyReadsTest;
            for (int i = 0; i < dailyReads.size(); i++) {
                PregnancyFeed.Entry entry = dailyReads.get(i);
                // Entries with a null or empty link are skipped, but i still counts them. The test
                // condition therefore uses the entry's index in dailyReads, not its row in items.
                if (!TextUtils.isEmpty(entry.getLink())) {
                    // Video means either a ContentEntry whose article content type equals this
                    // constant, or any VideoEntry.
                    boolean isVideo = (entry instanceof PregnancyFeed.ContentEntry &&
                            ((PregnancyFeed.ContentEntry)entry).getArticleContentType() == 131073) ||
                            entry instanceof PregnancyFeed.VideoEntry;
                    int viewType;
                    if (isVideo) {
                        // Example with the test on: an article at index 0 or 3 gets
                        // TYPE_ARTICLE_TEST17, and one at index 1 gets TYPE_ARTICLE. A video at
                        // index 1 gets TYPE_VIDEO_ARTICLE_TEST17, and one at index 0 gets
                        // TYPE_VIDEO_ARTICLE. With the test off, every entry gets the plain type.
                        viewType = DailyReadsTestUtil.isVideoTestCondition(test17Active, i)
                                ? TYPE_VIDEO_ARTICLE_TEST17
                                : TYPE_VIDEO_ARTICLE;
                    } else {
                        viewType = DailyReadsTestUtil.isEntryTestCondition(test17Active, i)
                                ? TYPE_ARTICLE_TEST17
                                : TYPE_ARTICLE;
                    }
                    newItems.add(new EntryBlock(entry, viewType, hash));
                }
            }
        }
        return newItems;
    }

    /**
     * Shared by onViewRecycled and onFailedToRecycleView, so a Recyclable holder is released on
     * either path.
     */
    public final void recycleHolder(RecyclerView.ViewHolder holder) {
        if (holder instanceof Recyclable) {
            ((Recyclable)holder).recycle();
        }
    }

    public final void updateEntries() {
        List<DataBlockItemComparable> oldItems = items;
        items = buildEntries();
        // On the first build the old list is empty, so every new item is dispatched as an
        // insertion.
        dispatchUpdates(oldItems == null ? Collections.emptyList() : oldItems, items);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Dispatch is by the holder's concrete class, checked in the order written. A holder
        // matching none of these classes is left unbound.
        switch (holder.getItemViewType()) {
            case TYPE_ARTICLE_TEST17:
            case TYPE_ARTICLE:
                if (holder instanceof SublandingEntryItemViewHolder) {
                    ((SublandingEntryItemViewHolder)holder).bindView(article, (PregnancyFeed.Entry)getData(position));
                } else if (holder instanceof HealingFeedItemViewHolder) {
                    ((HealingFeedItemViewHolder)holder).bindView((PregnancyFeed.Entry)getData(position), feedSource);
                } else if (holder instanceof TTCFeedItemViewHolder) {
                    ((TTCFeedItemViewHolder)holder).bindView((PregnancyFeed.Entry)getData(position), feedSource);
                } else if (holder instanceof EntryItemViewHolder2) {
                    ((EntryItemViewHolder2)holder).bindView((PregnancyFeed.Entry)getData(position));
                }
                break;
            case TYPE_VIDEO_ARTICLE:
            case TYPE_VIDEO_ARTICLE_TEST17:
                if (holder instanceof SublandingEntryVideoItemViewHolder) {
                    ((SublandingEntryVideoItemViewHolder)holder).bindView(article, (PregnancyFeed.Entry)getData(position));
                } else if (holder instanceof EntryVideoItemViewHolder2) {
                    ((EntryVideoItemViewHolder2)holder).bindView((PregnancyFeed.Entry)getData(position));
                } else if (holder instanceof HealingFeedVideoItemViewHolder) {
                    ((HealingFeedVideoItemViewHolder)holder).bindView((PregnancyFeed.Entry)getData(position));
                }
                break;
            default:
                throw new IllegalStateException("Unsupported viewType: " + holder.getItemViewType());
        }
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        switch (viewType) {
            case TYPE_ARTICLE_TEST17:
            case TYPE_ARTICLE:
                // The last argument tells the provider whether this row uses the test variant,
                // separately from whether the test is on at all.
                return viewHolderProvider.onCreateViewHolder(inflater, viewGroup, callback, dailyReadsTest,
                    viewType == TYPE_ARTICLE_TEST17);
            case TYPE_VIDEO_ARTICLE:
            case TYPE_VIDEO_ARTICLE_TEST17:
                return viewHolderProvider.onCreateVideoViewHolder(inflater, viewGroup, callback, dailyReadsTest,
                    viewType == TYPE_VIDEO_ARTICLE_TEST17);
            default:
                throw new IllegalStateException("Unsupported viewType: " + viewType);
        }
    }

    @Override
    public boolean onFailedToRecycleView(@NonNull RecyclerView.ViewHolder holder) {
        // Releases the holder's resources before RecyclerView handles the failure; the default
        // adapter implementation returns false, so the view is not reused.
        recycleHolder(holder);
        return super.onFailedToRecycleView(holder);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder instanceof OnAttachListener) {
            ((OnAttachListener) holder).onAttach();
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof OnAttachListener) {
            ((OnAttachListener) holder).onDetach();
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        recycleHolder(holder);
    }

    public final Object getData(int position) {
        return items == null ? null : items.get(position).getData();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items == null ? -1 : items.get(position).getItemViewType();
    }

    @Nullable
    public List<PregnancyFeed.Entry> getDailyReads() {
        return dailyReads;
    }

    public void setDailyReads(@Nullable List<PregnancyFeed.Entry> dailyReads,
                              @Nullable NativeArticle article,
                              @Nullable String feedSource) {
        // ObjectsCompat.equals uses equals, so an equal but distinct list, article or source does
        // not trigger a rebuild; a difference in any one of the three does.
        if (!ObjectsCompat.equals(this.dailyReads, dailyReads) ||
                !ObjectsCompat.equals(this.article, article) ||
                !ObjectsCompat.equals(this.feedSource, feedSource)) {
            this.dailyReads = dailyReads;
            this.article = article;
            this.feedSource = feedSource;
            updateEntries();
        }
    }

    public void setFeedCallback(WeekByWeekBuilder.Callback callback) {
        this.callback = callback;
    }

    /**
     * Static so callers that have a view type but no adapter can use it; true for exactly the four
     * types above.
     */
    public static boolean isDividerSupported(int viewType) {
        return viewType == TYPE_ARTICLE
                || viewType == TYPE_ARTICLE_TEST17
                || viewType == TYPE_VIDEO_ARTICLE
                || viewType == TYPE_VIDEO_ARTICLE_TEST17;
    }
}
