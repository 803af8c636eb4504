/*
 * Lays out a sublanding page on top of the trimester adapter. prepareHeaderItems puts an empty
 * header row first. prepareParagraphs appends, after the body rows, each topic section's title,
 * its description and one row per entry. The header row gets a bare vertical container that is not
 * filled at bind time, and entry rows get a holder built with the article's title and the week
 * callback. Descriptions are matched to sections by index, so the description array's order must
 * follow the article's topic sections. Other row types fall back to the trimester adapter.
 */
package com.zennezo.ui.adapter.articles;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.content.model.articles.NativeArticle;
import com.zennezo.content.model.articles.TopicSection;
import com.zennezo.tracking.AdsTrackingInfoProvider;
import com.zennezo.ui.adapter.ArticleViewTypeDataBlock;
import com.zennezo.ui.adapter.NativeProductsCallback;
import com.zennezo.ui.adapter.PromoModuleCallback;
import com.zennezo.ui.adapter.viewholder.SublandingEntryItemViewHolder;
import com.zennezo.ui.fragment.TopicCollectionClickListener;
import com.zennezo.ui.fragment.ViewLifecycleProvider;
import com.zennezo.utils.ClickableSpanCallback;
import com.zennezo.utils.EntryUtils;
import com.qualalia.view.R;

import java.util.List;

/**
 * A sublanding page (content types 393217 and 458753): a header block (type 24) that
 * {@link SublandingArticleBuilder} fills with the trimester title and date rows, the page's
 * paragraphs, then each topic section: its title, its description (the loader's parsed
 * descriptions, by section index) and its entries, which open through the week callback.
 */
public class SublandingArticleAdapter extends TrimesterArticleAdapter {

    public static final int VIEW_TYPE_SUBLANDING_HEADER = 24;
    public static final int VIEW_TYPE_SECTION_ENTRY = 31;

    /**
     * Never null: a null constructor argument becomes an empty array, so the index check in
     * prepareParagraphs needs no null test.
     */
    @NonNull
    public final Spannable[] topicsSectionsDescriptions;
    @Nullable
    public final TopicCollectionClickListener topicCollectionClickListener;
    @NonNull
    public final SublandingArticleBuilder builder;
    @Nullable
    public final WeekByWeekBuilder.Callback callback;
    @Nullable
    public final PromoModuleCallback sponsorCallback;

    public SublandingArticleAdapter(@NonNull Context context,
                                    @NonNull NativeArticle article,
                                    @NonNull Spannable[] paragraphs,
                                    @Nullable Spannable[] topicsSectionsDescriptions,
                                    @Nullable ClickableSpanCallback linkCallback,
                                    @Nullable ArticleActionListener actionListener,
                                    @Nullable ViewLifecycleProvider lifecycleProvider,
                                    @Nullable NativeProductsCallback productsCallback,
                                    @Nullable AdsTrackingInfoProvider trackingInfoProvider,
                                    @Nullable PromoModuleCallback promoModuleCallback,
                                    @Nullable TopicCollectionClickListener topicCollectionClickListener,
                                    @NonNull SublandingArticleBuilder builder,
                                    @Nullable WeekByWeekBuilder.Callback callback,
                                    @Nullable PromoModuleCallback sponsorCallback) {
        super(context, article, paragraphs, linkCallback, actionListener, lifecycleProvider,
                productsCallback, trackingInfoProvider, promoModuleCallback);
        this.topicsSectionsDescriptions = topicsSectionsDescriptions != null
                ? topicsSectionsDescriptions : new Spannable[0];
        this.topicCollectionClickListener = topicCollectionClickListener;
        this.builder = builder;
        this.callback = callback;
        this.sponsorCallback = sponsorCallback;
    }

    @Override
    public void prepareHeaderItems(List<ArticleViewTypeDataBlock> items, NativeArticle data) {
        // Added before the parent's header items, so the sublanding header is the first row of the
        // page.
        items.add(new ArticleViewTypeDataBlock(VIEW_TYPE_SUBLANDING_HEADER));
        super.prepareHeaderItems(items, data);
    }

    @Override
    public void prepareParagraphs(@NonNull List<ArticleViewTypeDataBlock> dst, @NonNull Spannable[] paragraphs) {
        super.prepareParagraphs(dst, paragraphs);
        TopicSection[] sections = getArticle().getTopicSections();
        for (int i = 0; i < sections.length; i++) {
            TopicSection section = sections[i];
            // A section with a null or empty title gets no title row.
            if (!TextUtils.isEmpty(section.getTitle())) {
                dst.add(new ArticleViewTypeDataBlock<>(VIEW_TYPE_HEADER2,
                        SpannableString.valueOf(section.getTitle())));
            }
            // Sections past the end of the description array get null, which TextUtils.isEmpty
            // treats as empty. For example, 3 sections with 2 descriptions leave the third section
            // without a text row.
            Spannable description = i < topicsSectionsDescriptions.length
                    ? topicsSectionsDescriptions[i] : null;
            if (!TextUtils.isEmpty(description)) {
                dst.add(new ArticleViewTypeDataBlock<>(VIEW_TYPE_TEXT, description));
            }
            // The entries are converted from the section each time items are prepared; a section
            // with no entries adds only its title and description rows.
            List<PregnancyFeed.Entry> entries = EntryUtils.asPregnancyEntries(section);
            // The size is read once, so j == size - 1 flags only the final entry: with three
            // entries, rows 0 and 1 carry false and row 2 carries true.
            for (int j = 0, size = entries.size(); j < size; j++) {
                // The last entry of a section hides its divider.
                ArticleViewTypeDataBlock<EntryRow> row = new ArticleViewTypeDataBlock<>(
                        VIEW_TYPE_SECTION_ENTRY, new EntryRow(entries.get(j), j == size - 1));
                // Each entry row is marked as not allowing an ad below it.
                row.setAllowAdsBelow(false);
                dst.add(row);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case VIEW_TYPE_SUBLANDING_HEADER: {
                // An empty vertical container at full width; nothing in this adapter adds views to
                // it.
                LinearLayout header = new LinearLayout(parent.getContext());
                header.setOrientation(LinearLayout.VERTICAL);
                header.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new SublandingHeaderViewHolder(header);
            }
            case VIEW_TYPE_SECTION_ENTRY:
                // The holder gets the article's title and the week callback when it is created, so
                // every entry row of this adapter shares them.
                return new SublandingEntryItemViewHolder(
                        getInflater().inflate(R.layout.view_sublanding_entry_item, parent, false),
                        getArticle().getTitle(), callback);
            default:
                return super.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case VIEW_TYPE_SUBLANDING_HEADER:
                // The header only has its ad flag set; none of its contents are bound here.
                setAllowAdsFlag(holder, position);
                break;
            case VIEW_TYPE_SECTION_ENTRY: {
                setAllowAdsFlag(holder, position);
                // The row's data is the EntryRow made in prepareParagraphs, giving the entry and
                // whether it ends its section.
                EntryRow row = getData(position);
                ((SublandingEntryItemViewHolder) holder).bindView(getArticle(), row.entry, row.last);
                break;
            }
            default:
                super.onBindViewHolder(holder, position);
                break;
        }
    }

    /**
     * One entry of a topic section and whether it ends its section.
     */
    public static final class EntryRow {
        @NonNull
        public final PregnancyFeed.Entry entry;
        public final boolean last;

        public EntryRow(@NonNull PregnancyFeed.Entry entry, boolean last) {
            this.entry = entry;
            this.last = last;
        }
    }
}
