/*
 * Shapes an article into a task-style list with no header. buildItems adds the editor note,
 * category and the lead image's source rows, addExpandableSection always adds one type 32 row, and
 * buildContent ends the list with a type 31 row. When tables are enabled, inline-video block spans
 * become type 32 entries, each numbered from nextTableId. View types 1, 7, 31 and 32 get holders
 * from this class whatever embedController is, and the three style listeners reach the type 31
 * holder.
 */
package app.article.adapter;

import android.content.Context;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter2.ItemListener;
import app.adapter2.SectionItem2;
import app.dialog.ChildActionListener;
import app.feed.ui.ActionsHolder;
import app.feed.ui.ArticleHolder;
import app.feed.ui.SimpleHolder;
import app.feed.ui.TextViewHolder2;
import app.imageloader.ImageLoader;
import app.tracking4.ContentItem;
import app.tracking4.TrackableItem;
import com.zennezo.ui.fragment.ItemCallback;
import com.zennezo.ui.fragment.ProfileLoaderCallbacks;
import com.zennezo.utils.ViewActionListener;
import content.articles.Article;
import content.articles.ArticleMeta;
import content.articles.ArticleWidgetGroup;
import com.zennezo.html.HtmlSplitter;
import com.zennezo.html.marker.RootMarker;
import app.hash.HashUtils;

import java.util.ArrayList;

public final class TaskFeedAdapter extends ArticleAdapter {

    /**
     * Passed to the type 31 holder on every bind; TaskFeedBuilder starts it at 0.
     */
    public int progressPosition;
    public ChildActionListener bodyStyle;
    public ChildActionListener footerStyle;
    public ChildActionListener headerStyle;
    /**
     * Holds the latest holder created for type 31.
     */
    public ActionsHolder progressHolder;

    public TaskFeedAdapter(
        Context context,
        ImageLoader imageLoader,
        Article roundup,
        Spannable[] bodies,
        ContentItem resources,
        ViewActionListener actionListener,
        FeedCardListener loadingCallback,
        ItemCallback embedController,
        ItemListener syncEventListener,
        TrackableItem productDelegate,
        ProfileLoaderCallbacks listener3) {
        super(
            context,
            imageLoader,
            roundup,
            bodies,
            resources,
            actionListener,
            loadingCallback,
            embedController,
            syncEventListener,
            productDelegate,
            listener3);
    }

    /**
     * Overridden as a no-op, so this adapter adds no header items.
     */
    @Override
    public final void addHeader(ArrayList out, Article article) {
    }

    @Override
    public final void buildItems(ArrayList out, Article roundup) {
        addEditorNote(out, roundup);
        ArticleAdapter.addCategory(out, roundup);
        addSourcesList(out, roundup);
    }

    @Override
    public final boolean addExpandableSection(ArrayList out, Article roundup) {
        // Unlike the ctaLabel check in MilestoneTaskFeedAdapter, this row is added for every
        // article, and the method always reports true.
        final SectionItem2 sectionItem = new SectionItem2(32, new Object());
        sectionItem.expanded = false;
        out.add(sectionItem);
        return true;
    }

    @Override
    public final void addSpanItem(ArrayList out, Spannable span) {
        // Only the first block span across the whole text is checked, so a span counts as video
        // only when that first block is INLINE_VIDEO.
        final RootMarker findBlockSpan = HtmlSplitter.getFirstBlockSpan(span, 0, span.length());
        if (findBlockSpan != null) {
            if (findBlockSpan.type() == RootMarker.Type.INLINE_VIDEO) {
                if (tablesEnabled) {
                    // The current id is taken, then the counter advances: with nextTableId at 4,
                    // this entry gets 4 and the next video gets 5.
                    final int nextTableId = this.nextTableId;
                    ++this.nextTableId;

                    out.add(new SectionItem2(
                        32,
                        new RoundupEntry(nextTableId, this.getTable(nextTableId), this.expandedStates.get(nextTableId))));
                    return;
                }
            }
        }
        // Non-video spans, and videos while tables are off, use the superclass's handling.
        super.addSpanItem(out, span);
    }

    @Override
    public final void addSourcesList(ArrayList out, Article roundup) {
        final ArticleWidgetGroup leadImage = roundup.leadImage;
        // A missing lead image adds nothing. Otherwise one type 18 title row is added, then one
        // type 19 row per meta, so three metas give four rows.
        if (leadImage != null) {
            final ArrayList items = leadImage.items;
            out.add(new SectionItem2(18, leadImage.title));
            for (final ArticleMeta meta : (ArrayList<ArticleMeta>) items) {
                out.add(new SectionItem2(19, meta));
            }
        }
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        switch (holder.getItemViewType()) {
            default:
                super.onBindViewHolder(holder, position);
                return;
            case 31:
                ((ActionsHolder) holder).setActionType(progressPosition);
                return;
            case 32:
                final RoundupEntry roundupEntry = (RoundupEntry) this.getItem(position);
                final int count = roundupEntry.count;
                final ArticleHolder articleHolder = (ArticleHolder) holder;
                // Registers this holder in tableHoldersByIndex under the entry's count before
                // binding the entry's detail and enabled state.
                this.tableHoldersByIndex.put(count, articleHolder);
                articleHolder.bind(roundupEntry.detail, roundupEntry.enabled);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int n) {
        // Types 1 and 7 each get a TextViewHolder2 on its own layout, 31 gets an ActionsHolder and
        // 32 a SimpleHolder. The nested checks route 32 past the 31 branch to the shared code
        // below.
        if (n != 1) {
            if (n != 7) {
                if (n != 31) {
                    if (n != 32) {
                        return super.onCreateViewHolder(viewGroup, n);
                    }
                }
                else {
                    final View inflate = this.inflater.inflate(2131624732, viewGroup, false);
                    // Styles are passed in the order header, footer, body.
                    return progressHolder = new ActionsHolder(this.inflater, inflate, headerStyle, footerStyle, bodyStyle);
                }
                final View inflate = this.inflater.inflate(2131624768, viewGroup, false);
                final SimpleHolder simpleHolder = new SimpleHolder(inflate, this.actionListener, imageLoaderFactory, this.embedController, this.imageManager);
                // The holder also serves as its root view's click listener.
                inflate.setOnClickListener(simpleHolder);
                return simpleHolder;
            }
            return new TextViewHolder2(this.inflater
                .inflate(2131624725, viewGroup, false));
        }
        return new TextViewHolder2(this.inflater
                                       .inflate(2131624764, viewGroup, false));
    }

    @Override
    public final void buildContent(final ArrayList list) {
        super.buildContent(list);
        // Appended after all base content, so the type 31 row comes last.
        HashUtils.addItem(31, null, list);
    }

}
