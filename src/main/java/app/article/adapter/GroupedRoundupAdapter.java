/*
 * Builds an article's section list in which each group of body spans is preceded by the matching
 * slide's image row and, when the slide has a title, a title row. addAllSpans walks groups and
 * article.images in parallel by index, so the images array needs at least as many entries as
 * groups. View type 31 is the slide-title row: onCreateViewHolder makes a TextViewHolder2 for it
 * and onBindViewHolder binds the slide's title. Every other view type goes to ArticleAdapter, and
 * footnotes are never added.
 */
package app.article.adapter;

import app.adapter2.ItemListener;
import app.adapter2.SectionItem2;

import app.feed.ui.TextViewHolder2;

import app.imageloader.ImageLoader;

import app.tracking4.ContentItem;
import app.tracking4.TrackableItem;

import android.content.Context;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import com.zennezo.ui.fragment.CommunityPostCallbacks;
import com.zennezo.ui.fragment.ItemCallback;
import com.zennezo.ui.fragment.ProfileLoaderCallbacks;
import com.zennezo.utils.ViewActionListener;

import content.articles.Article;
import content.articles.ArticleImage;
import content.articles.SlideItem;

import java.util.ArrayList;

public final class GroupedRoundupAdapter extends ArticleAdapter {
    /**
     * Per-slide arrays of body spans. Group i is emitted under article.images[i], and the outer
     * length sets how many slides are walked.
     */
    public final Spannable[][] groups;

    public GroupedRoundupAdapter(Context context,
            ImageLoader loader,
            Article itemSource,
            Spannable[] items,
            Spannable[][] spannables,
            ContentItem resources,
            ViewActionListener clickListener,
            CommunityPostCallbacks fragment,
            ItemCallback adsConfig,
            ItemListener callbacks,
            TrackableItem dateSeparatorAdapter,
            ProfileLoaderCallbacks listener) {
        super(context,
                loader,
                itemSource,
                items,
                resources,
                clickListener,
                fragment,
                adsConfig,
                callbacks,
                dateSeparatorAdapter,
                listener);
        // Only the flat items array goes to the superclass; the grouped spans are kept here for
        // addAllSpans.
        this.groups = spannables;
    }

    /**
     * Left empty so a grouped roundup gets no footnote sections.
     */
    @Override
    public final void addFootnotes(ArrayList<SectionItem2> items, Article article) {
    }

    @Override
    public final void addAllSpans(ArrayList<SectionItem2> items, Spannable[] spans) {
        // The superclass runs first, so its sections come before every slide group.
        super.addAllSpans(items, spans);
        SlideItem[] headers = this.article.images;
        int i = 0;

                // For each group index, add an image row (type 10) if the slide has an image, then
                // a title row (type 31) if it has a title, then the group's spans. Example: two
                // groups, where slide 0 has an image but no title and slide 1 has a title but no
                // image, give [10, spans of group 0, 31, spans of group 1].
                for (i = 0;i < this.groups.length;i += 1) {
                    SlideItem slideItem = headers[i];
                    ArticleImage source = slideItem.image;

                    if (source != null) {
                        items.add(new SectionItem2(10, source));
                    }

                    slideItem = headers[i];
                    String caption = slideItem.title;

                    // TextUtils.isEmpty is true for both null and "", so untitled slides get no
                    // type-31 row.
                    if (!TextUtils.isEmpty(caption)) {
                        items.add(new SectionItem2(31, slideItem));
                    }

                    Spannable[] group = this.groups[i];
                    int length = group.length;
                    int i2 = 0;
                    while (i2 < length) {
                        Spannable item = group[i2];
                        // Each span in the group is added through addSpanItem, in array order.
                        this.addSpanItem(items, item);
                        i2 += 1;
                    }
                }

    }

    @Override
    public final void onBindViewHolder(ViewHolder view, int child) {
        // applyHolderFlag runs for every view type, including the ones passed to the superclass.
        applyHolderFlag(view, child);
        if (view.getItemViewType() == 31) {
            // The cast depends on addAllSpans having stored the SlideItem itself as the payload of
            // every type-31 item.
            SlideItem item = (SlideItem) getItem(child);

            TextViewHolder2 holder3 = (TextViewHolder2) view;
            holder3.bindText(item.title);
        } else {
            super.onBindViewHolder(view, child);
        }
    }

    @Override
    public final ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 31) {
            // The layout is inflated without attaching to parent because RecyclerView attaches
            // item views itself.
            return new TextViewHolder2(this.inflater.inflate(2131624735, parent, false));
        } else {
            return super.onCreateViewHolder(parent, viewType);
        }
    }
}
