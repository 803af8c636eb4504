/*
 * Builds the item list and view holders for an article shown as a series of sections. buildItems
 * seeds only a header item of type 25. addAllSpans then appends, after the superclass items, an
 * optional sponsor row and, for each article group, rows chosen by the group's content type.
 * onCreateViewHolder and onBindViewHolder map each view type to its holder and to a payload that
 * is a Pair, ContentEntry, Integer, group or nothing, and the bind code casts getItem results to
 * match. Holders of table rows (type 30) are registered by table id so that refreshTableHolder can
 * rebind them in place, and the selection state moves through saveState and restoreState under
 * ADAPTER_STATE_KEY.
 */
package app.article.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter2.ItemListener;
import app.adapter2.SectionItem2;
import app.adapter2.SelectionState;
import app.ads2.ContentSource;
import app.ads2.ContentEntry;
import app.ads2.ContentGroup;
import app.ads2.VideoEntry;
import app.article.ArticleMetadata;
import app.collections.ActivityRegistry;
import app.collections.ActivityPayloadRegistry;
import app.error.MappingUtils;
import app.feed.ui.ActionViewHolder2;
import app.feed.ui.AuthorViewHolder;
import app.feed.ui.DescriptionViewHolder;
import app.feed.ui.EmptyViewHolder;
import app.feed.ui.ImageCardViewHolder;
import app.feed.ui.InlineArticleViewHolder2;
import app.feed.ui.MessageHolder;
import app.feed.ui.NativeArticleViewHolder;
import app.feed.ui.OptionalTextViewHolder;
import app.feed.ui.RetailerCarouselViewHolder;
import app.feed.ui.SectionAdapter;
import app.feed.ui.ShareDialogHolder;
import app.imageloader.ImageLoader;
import app.registry.CategoriesSectionHolder;
import app.tracking4.ContentItem;
import app.tracking4.TrackableItem;
import com.zennezo.R;
import com.zennezo.ui.feeding.FeedCallbacks;
import com.zennezo.ui.fragment.BannerAdListener;
import com.zennezo.ui.fragment.CommunityPostCallbacks;
import com.zennezo.ui.fragment.ItemCallback;
import com.zennezo.ui.fragment.ProfileLoaderCallbacks;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.ViewActionListener;
import android.util.Pair;
import app.helpers.AppHelpers;
import content.articles.Article;
import content.articles.ArticleCard;
import content.articles.ArticleGroup;
import content.articles.ArticleSponsor;
import app.hash.HashUtils;
import impression.Trackable;

import java.util.ArrayList;
import java.util.List;

public final class ArticleSectionAdapter
        extends ArticleAdapter {
    /**
     * The key is scoped by the class name and is used by both saveState and restoreState.
     */
    public static final String ADAPTER_STATE_KEY = ArticleSectionAdapter.class.getName() + ".ADAPTER_STATE";

    /**
     * One text per article group, indexed in step with article.groups; addAllSpans reads
     * sectionTexts[i] for every group, so it needs at least as many entries as there are groups.
     */
    public final Spannable[] sectionTexts;
    public final BannerAdListener imageListener;
    public final FeedCallbacks feedingListener;
    public final ProfileLoaderCallbacks consentListener;
    /**
     * Maps table ids to the NativeArticleViewHolder last bound for them; filled by
     * onBindViewHolder for type 30 and read by refreshTableHolder.
     */
    public final ActivityRegistry inlineHolders;
    /**
     * Replaced as a whole by restoreState when a saved state is found; its strings registry is
     * handed to section holders of type 31.
     */
    public SelectionState adapterState;

    public ArticleSectionAdapter(@NonNull Context context,
                                 @NonNull ImageLoader imageManager,
                                 @NonNull Article article,
                                 @NonNull Spannable[] spannables,
                                 @NonNull ContentItem adsConfig,
                                 @NonNull Spannable[] sectionTexts,
                                 ViewActionListener actionListener,
                                 @Nullable CommunityPostCallbacks communityPostCallbacks,
                                 ItemCallback infoCallback,
                                 @Nullable ItemListener embedController,
                                 @Nullable TrackableItem productDelegate,
                                 @Nullable ProfileLoaderCallbacks listener,
                                 BannerAdListener imageListener,
                                 FeedCallbacks feedingListener,
                                 ProfileLoaderCallbacks consentListener
    ) {
        // The last four constructor arguments are kept by this class; all the others go to
        // ArticleAdapter.
        super(context,
                imageManager,
                article,
                spannables,
                adsConfig,
                actionListener,
                communityPostCallbacks,
                infoCallback,
                embedController,
                productDelegate,
                listener);

        this.sectionTexts = sectionTexts;
        this.imageListener = imageListener;
        this.feedingListener = feedingListener;
        this.consentListener = consentListener;
        this.inlineHolders = new ActivityRegistry(null);
        // Fresh state that restoreState may replace with a saved one.
        this.adapterState = new SelectionState();
    }

    @Override
    public final void restoreState(@Nullable Bundle savedState) {
        // When no state is found under the key, the current state is kept.
        SelectionState state = AppHelpers.getParcelableCompat(
                savedState,
                ADAPTER_STATE_KEY,
                SelectionState.class
        );
        if (state != null) {
            adapterState = state;
        }
    }

    @Override
    public final Bundle saveState() {
        // Capacity 1, since the selection state is the only entry stored.
        Bundle out = new Bundle(1);
        out.putParcelable(ADAPTER_STATE_KEY, adapterState);
        return out;
    }

    @Override
    public final void buildItems(@NonNull ArrayList out,
                                 @NonNull Article source) {
        // Only the header item, the sections are added in addAllSpans
        HashUtils.addItem(25, null, out);
        this.headerEnabled = false;
    }

    @Override
    public final void addAllSpans(@NonNull ArrayList out,
                                  @NonNull Spannable[] spans) {
        // Superclass items come first, so the sponsor and section rows follow them in out.
        super.addAllSpans(out, spans);
        // Add sponsor
        Article article = this.article;
        ArticleSponsor sponsor = ArticleAdapter.sponsorOf(article.sponsor);
        ArrayList persons = article.detail.items;
        // The sponsor item needs a sponsor with a non-empty name or logo. The article's labels
        // go along as they are.
        if (sponsor != null && (!TextUtils.isEmpty(sponsor.sponsorName) || !TextUtils.isEmpty(sponsor.sponsorLogoUrl))) {
            // The type 26 payload is the pair (sponsor, labels); onBindViewHolder unpacks it for
            // AuthorViewHolder and skips binding when either half is null.
            Pair key = new Pair(sponsor, persons);
            out.add(new SectionItem2(26, key));
        }

        ArticleGroup[] groups = article.groups;
        // Counts the groups whose content type is not 2. For example, groups of types 0, 2 and 3
        // give n = 2, so limitCards is true; groups of types 0 and 2 give n = 1, so cards are not
        // limited.
        int n = 0;
        for (ArticleGroup group : groups) {
            if (CommonUtils.getContentType(group, 0) != 2) {
                n++;
            }
        }
        // Unless there is exactly one such section, a section shows
        // its cards up to the second one with a summary
        boolean limitCards = n != 1;

        for (int i = 0; i < groups.length; i++) {
            ArticleGroup group = groups[i];

            // The content type picks which rows this group adds; any value outside 0 to 5 throws
            // below.
            final int sectionType = CommonUtils.getContentType(group, 0);
            final Spannable header = this.sectionTexts[i];
            // A copy of the group's text, so rows do not share the Spannable held in sectionTexts.
            final SpannableStringBuilder subTitle = new SpannableStringBuilder(header);
            switch (sectionType) {
                case 0: {
                    ContentEntry model = null;
                    // The type 24 row opens the section and carries the group title;
                    // onBindViewHolder binds nothing to it.
                    SectionItem2 top = new SectionItem2(24, null);
                    top.title = group.title;
                    top.expanded = true;
                    out.add(top);
                    // The description row (type 27) is added when either the subtitle or the
                    // section text has content; its payload is (subtitle, text).
                    if (!TextUtils.isEmpty(group.subtitle) || !TextUtils.isEmpty(subTitle)) {
                        String heading = group.subtitle;
                        Pair key = new Pair(heading, subTitle);
                        SectionItem2 item = new SectionItem2(27, key);
                        item.title = group.title;
                        out.add(item);
                    }

                    final ArticleCard[] groupItems = group.items;
                    int summaryCount = 0;
                    int withSummary = 0;
                    // summaryCount counts every card visited, whether or not it produced a row.
                    for (ArticleCard groupItem : groupItems) {
                        // Cards with a link become table rows (type 30) only while tables are
                        // enabled; otherwise they add no row but are still counted below.
                        if (groupItem.link != null) {
                            if (this.tablesEnabled) {
                                // Each table row gets a new id from nextTableId, stored in the
                                // RoundupEntry's count, which onBindViewHolder and isBoundToTable
                                // read back.
                                int tableId = this.nextTableId++;
                                ContentSource entry = CommonUtils.toViewModel(groupItem);
                                RoundupEntry roundupEntry = new RoundupEntry(tableId, null, false);
                                Pair key = new Pair(entry, roundupEntry);
                                out.add(new SectionItem2(30, key));
                            }
                        }
                        else {
                            ContentSource entry = CommonUtils.toViewModel(groupItem);
                            out.add(new SectionItem2(29, entry));
                        }
                        ++summaryCount;
                        // withSummary grows only for cards with a description, because of the
                        // short-circuit order. Example with limitCards true and descriptions on
                        // cards 1 and 3 of 5: withSummary reaches 2 at card 3, the loop stops with
                        // summaryCount 3, and a See more row follows. When limitCards is false,
                        // the loop does not break.
                        if (!TextUtils.isEmpty(groupItem.description) && ++withSummary >= 2 && limitCards) {
                            break;
                        }
                    }

                    // If there are more cards to display
                    // then the only way to show them is "See more..."
                    if (summaryCount < groupItems.length) {
                        // The type 28 payload is the group index, which onBindViewHolder puts on
                        // the action button's tag.
                        final Integer item = i;
                        out.add(new SectionItem2(28, item));
                    }
                    else {
                        // When every card was listed, the last row's entry is marked featured,
                        // which hides its divider when bound. That row's payload is a ContentEntry
                        // for type 29, or a Pair with the ContentEntry first for type 30.
                        Object entry2 = getItem(out.size() - 1);
                        if (entry2 instanceof Pair) {
                            model = (ContentEntry) ((Pair) entry2).first;
                        }
                        else if (entry2 instanceof ContentEntry) {
                            model = (ContentEntry) entry2;
                        }
                        if (model != null) {
                            model.featured = true;
                        }
                    }
                    break;
                }
                case 1: {
                    // The type 31 payload pairs the converted group with the section text, and the
                    // row starts expanded.
                    ContentGroup content = CommonUtils.toContentGroup(group);
                    SectionItem2 item = new SectionItem2(31, new Pair(content, subTitle));
                    item.expanded = true;
                    out.add(item);
                    break;
                }
                case 2: {
                    ArticleMetadata content = CommonUtils.toArticleMetadata(group);
                    SectionItem2 item = new SectionItem2(32, new Pair(content, subTitle));
                    item.expanded = true;
                    out.add(item);
                    break;
                }
                case 3: {
                    // Type 3 sections list their entries as type 34 cards.
                    final ArrayList models = CommonUtils.toViewModels(group);
                    final String title = group.subtitle;
                    // The optional title row (type 33) needs a subtitle with text and an empty
                    // section text, unlike the type 0 description, which accepts either.
                    if (!TextUtils.isEmpty(title) && TextUtils.isEmpty(subTitle)) {
                        SectionItem2 item = new SectionItem2(33, new Pair(title, subTitle));
                        item.title = group.title;
                        out.add(item);
                    }

                    // Add item(s) of the section
                    for (int j = 0; j < models.size(); ++j) {
                        ContentEntry entry = (ContentEntry) models.get(j);
                        // Entries without a name are skipped. A divider row (type 35) follows each
                        // kept entry except the one at the last index, so if the last entry has no
                        // name, the row before it still ends with a divider.
                        if (!TextUtils.isEmpty(entry.name)) {
                            out.add(new SectionItem2(34, entry));
                            if (j != models.size() - 1) {
                                // Divider between the items
                                out.add(new SectionItem2(35, entry));
                            }
                        }
                    }
                    break;
                }
                case 4: {
                    out.add(new SectionItem2(36, group));
                    break;
                }
                case 5: {
                    ContentGroup content = CommonUtils.toContentGroup(group);
                    SectionItem2 item = new SectionItem2(37, content);
                    item.expanded = true;
                    out.add(item);
                    break;
                }
                default:
                    throw new UnsupportedOperationException(MappingUtils.concatIntAndString(sectionType, "Unsupported section type: "));
            }
        }
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                            int viewType) {
        RecyclerView.ViewHolder holder;

        // Fields are read into locals once. Each view type below inflates its own layout into
        // parent without attaching it, as RecyclerView requires.
        ContentItem adsConfig = this.adsConfig;
        ImageLoader im = this.imageManager;
        FeedCallbacks fc = this.feedingListener;
        LayoutInflater inflater = this.inflater;
        switch (viewType) {
            case 24: {
                // Container rows get a holder whose content group other code can fill;
                // onBindViewHolder leaves it untouched.
                holder = new ContainerViewHolder(
                        inflater.inflate(2131624757, parent, false));
                break;
            }
            case 25: {
                // The header holder also receives the image listener.
                holder = new SectionHeaderHolder(
                        inflater.inflate(2131624755, parent, false),
                        this.imageListener);
                break;
            }
            case 26: {
                // The sponsor row needs the image loader and the consent listener.
                holder = new AuthorViewHolder(
                        inflater.inflate(2131624845, parent, false),
                        im, this.consentListener);
                break;
            }
            case 27: {
                holder = new DescriptionViewHolder(
                        inflater.inflate(2131624628, parent, false), fc);
                break;
            }
            case 28: {
                holder = new ActionViewHolder2(
                        inflater.inflate(2131624625, parent, false), fc);
                break;
            }
            case 29: {
                holder = new InlineArticleViewHolder2(
                        fc,
                        inflater.inflate(2131624648, parent, false), im);
                break;
            }
            case 30: {
                holder = new NativeArticleViewHolder(
                        inflater.inflate(2131624649, parent, false),
                        "Inline_article", fc, im
                );
                break;
            }
            case 31: {
                Trackable impression = Trackable.DEFAULT;
                holder = new SectionAdapter(
                        inflater.inflate(2131624723, parent, false), im,
                        fc, this.embedController,
                        null,
                        impression);
                break;
            }
            case 32: {
                holder = new MessageHolder(
                        inflater.inflate(2131624848, parent, false), fc, adsConfig);
                break;
            }
            case 33: {
                holder = new OptionalTextViewHolder(
                        inflater.inflate(2131624811, parent, false), fc);
                break;
            }
            case 34: {
                holder = new ImageCardViewHolder(
                        inflater.inflate(2131624644, parent, false),
                        "Inline_article", fc, im
                );
                break;
            }
            case 35: {
                holder = new EmptyViewHolder(inflater.inflate(2131624538,
                        parent, false));
                break;
            }
            case 36: {
                holder = new RetailerCarouselViewHolder(
                        inflater.inflate(2131624823, parent, false), im, fc, adsConfig
                );
                break;
            }
            case 37: {
                holder = new CategoriesSectionHolder(
                        inflater.inflate(2131624812, parent, false),
                        im, fc, adsConfig);
                break;
            }
            default:
                // View types not handled here fall back to the superclass.
                holder = super.onCreateViewHolder(parent, viewType);
                break;
        }
        return holder;
    }

    @Override
    public final int getSectionCount(@NonNull Article item) {
        // Reports zero sections for every article; the section rows come from addAllSpans instead.
        return 0;
    }

    @Override
    public final void refreshTableHolder(int id) {
        ActivityRegistry inlineHolders = this.inlineHolders;
        // The registry can still hold a holder that has since been recycled onto another row, so
        // it is checked against its current item before use.
        NativeArticleViewHolder h = (NativeArticleViewHolder) ActivityPayloadRegistry.get(inlineHolders, id);
        if (h != null && !isBoundToTable(h, id)) {
            // The holder has since been rebound to another item.
            h = null;
        }
        if (h != null) {
            VideoEntry video = getTable(id);
            // Same visibility rule as in onBindViewHolder: hidden while getTable has nothing for
            // this id.
            h.itemView.setVisibility(video != null ? View.VISIBLE : View.GONE);
            h.article = this.article;
            h.bind(video);
        }
        else {
            // With no holder currently showing this table, the superclass handles the refresh.
            super.refreshTableHolder(id);
        }
    }

    /**
     * True only when the holder has an adapter position whose item is a type 30 Pair carrying this
     * table id. Example: a holder registered for id 3 but rebound to a row with id 5 reads count 5
     * and returns false; NO_POSITION also gives false.
     */
    private boolean isBoundToTable(RecyclerView.ViewHolder h, int id) {
        int pos = h.getAdapterPosition();
        Object item = pos != RecyclerView.NO_POSITION ? getItem(pos) : null;
        return item instanceof Pair && ((Pair) item).second instanceof RoundupEntry
                && ((RoundupEntry) ((Pair) item).second).count == id;
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,
                                       int position) {
        // Runs for every row before the type switch, including rows passed on to the superclass.
        applyHolderFlag(holder, position);
        RecyclerView.ViewHolder h = holder;
        int type = h.getItemViewType();
        Article article = this.article;

        switch (type) {
            case 24:
            case 35:
                break;
            case 25: {
                SectionHeaderHolder d = (SectionHeaderHolder) h;
                TextView reviewerView = d.reviewerView;
                Context context = reviewerView.getContext();
                // The reviewer is kept on the holder, which itself becomes the reviewer button's
                // click listener below.
                d.reviewer = article.banner;
                d.bodyView.setText(article.body);
                String summary = article.summary;
                if (!TextUtils.isEmpty(summary)) {
                    TextView summaryView = d.summaryView;
                    summaryView.setVisibility(View.VISIBLE);
                    summaryView.setText(summary);
                }
                if (d.reviewer != null) {
                    View reviewerButton = d.reviewerButton;
                    reviewerButton.setVisibility(View.VISIBLE);
                    reviewerButton.setOnClickListener(d);
                    // The reviewer line is a formatted string resource that takes the reviewer's
                    // name as its argument.
                    reviewerView.setText(context.getString(2132019399, d.reviewer.getName()));
                }
                break;
            }
            case 26: {
                Pair cel = (Pair) this.getItem(position);
                if (cel != null) {
                    ArticleSponsor sponsor = (ArticleSponsor) cel.first;
                    List persons = (List) cel.second;
                    if (sponsor != null && persons != null) {
                        ((AuthorViewHolder) holder).bind(sponsor, persons);
                    }
                }
                break;
            }
            case 27: {
                Pair entry = (Pair) this.getItem(position);
                DescriptionViewHolder dh = (DescriptionViewHolder) h;
                // The payload is (subtitle, text), and bind takes the two parts in the opposite
                // order.
                dh.bind((CharSequence) entry.second, (String) entry.first);
                break;
            }
            case 28: {
                final Integer index = (Integer) this.getItem(position);
                // The tag carries the group index for the See more action.
                if (index != null) {
                    ((ActionViewHolder2) h).actionButton.setTag(index);
                }
                break;
            }
            case 29: {
                final ContentEntry entry = (ContentEntry) this.getItem(position);
                // A null entry counts as not featured.
                final boolean featured = entry != null && entry.featured;
                final InlineArticleViewHolder2 rh = (InlineArticleViewHolder2) h;
                rh.bindArticle(article, entry);
                // The featured article has no divider
                if (featured) {
                    View divider = rh.itemView.findViewById(R.id.divider);
                    if (divider != null) {
                        divider.setVisibility(View.GONE);
                    }
                }
                break;
            }
            case 30: {
                NativeArticleViewHolder v = (NativeArticleViewHolder) h;
                Pair rel = (Pair) this.getItem(position);
                // The table id comes from the RoundupEntry created in addAllSpans, where count
                // holds it.
                int tableId = ((RoundupEntry) rel.second).count;
                // Registers this holder under its table id so that refreshTableHolder can find it
                // later; isBoundToTable guards against holders left under an old id.
                this.inlineHolders.put(tableId, v);
                VideoEntry video = getTable(tableId);
                boolean hasVideo = video != null;
                ContentEntry article2 = (ContentEntry) rel.first;
                boolean featured = article2 != null && article2.featured;
                // Hide the card while there is nothing to show
                v.itemView.setVisibility(hasVideo ? View.VISIBLE : View.GONE);
                v.article = article;
                v.bind(video);
                if (featured) {
                    View divider = v.itemView.findViewById(R.id.divider);
                    if (divider != null) {
                        divider.setVisibility(View.GONE);
                    }
                }
                break;
            }
            case 31: {
                Pair rem = (Pair) this.getItem(position);
                ContentGroup group = (ContentGroup) rem.first;
                String title = group.title;
                CharSequence text = (CharSequence) rem.second;
                final SectionAdapter sh = (SectionAdapter) h;
                // Section holders receive the strings registry of the selection state, which is
                // the object that saveState writes out.
                ActivityRegistry strings = this.adapterState.strings;
                sh.bindSection(this.inflater, title, text,
                        group, strings, 0);
                break;
            }
            case 32: {
                Pair key = (Pair) this.getItem(position);
                ((MessageHolder) h).bindMessage((ArticleMetadata) key.first, (Spannable) key.second);
                break;
            }
            case 33: {
                // Only the subtitle is shown; for this type, addAllSpans adds the row only when
                // the section text is empty.
                String title = (String) ((Pair) this.getItem(position)).first;
                ((OptionalTextViewHolder) h).bindText(title);
                break;
            }
            case 34: {
                ((ImageCardViewHolder) h).bind((ContentEntry) this.getItem(position));
                break;
            }
            case 36: {
                // Type 36 binds the raw article group, while type 37 gets the converted
                // ContentGroup.
                ArticleGroup group = (ArticleGroup) this.getItem(position);
                ((RetailerCarouselViewHolder) h).bind(group);
                break;
            }
            case 37: {
                ContentGroup group = (ContentGroup) this.getItem(position);
                ((CategoriesSectionHolder) h).bindSection(group);
                break;
            }
            default:
                super.onBindViewHolder(holder, position);
                break;
        }
    }
}
