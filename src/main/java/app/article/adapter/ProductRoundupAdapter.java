/*
 * Lays out a product roundup article. addAllSpans emits the body as one type-31 section, an
 * optional type-32 slug row, an italic type-23 disclaimer line with a link, and one type-33 row
 * per product. Type-35 ad slots go before the product indexes listed as values in sectionTypes and
 * after the last product when the count matches such a value. Sponsored articles also get type-34
 * sponsor rows after the slideshow and after the published date. onCreateViewHolder maps each view
 * type to its holder. onBindViewHolder fills the holder, rebuilds a product row's child views only
 * when its product or article changes, and records ad holders by slot index. Attach and detach
 * events are forwarded to holders that implement AttachListener.
 */
package app.article.adapter;

import app.adapter2.AttachListener;
import app.adapter2.ConfigItem;
import app.adapter2.ItemListener;
import app.adapter2.SectionItem2;

import com.zennezo.content.model.PregnancyFeed.DFPAdEntry;

import app.collections.ActivityPayloadRegistry;
import app.collections.ActivityRegistry;

import app.decor.PageIndicatorDecoration;

import app.delegate2.ViewCallbacks;

import app.feed.ui.ActionButtonsHolder;
import app.feed.ui.ChoiceViewHolder;
import app.feed.ui.ExpandButtonsHolder;
import app.feed.ui.GroupMemberHolder;
import app.feed.ui.InflatingHolder;
import app.feed.ui.ListViewHolder;
import app.feed.ui.MarginViewHolder;
import app.feed.ui.TextHolder2;
import app.feed.ui.TwoLineHolder;

import app.imageloader.ImageLoader;

import spans.BadgeSpan;
import spans.LinkSpan;

import app.sync2.ParcelableConfig;
import app.sync2.ParcelableStrings;

import app.tracking4.ContentItem;
import app.tracking4.ItemKey;
import app.tracking4.LocalSourceItem;
import app.tracking4.TrackableItem;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import com.zennezo.ad.viewholders.ProductRoundupProductAdViewHolder;
import com.zennezo.ui.fragment.CommunityPostCallbacks;
import com.zennezo.ui.fragment.ItemCallback;
import com.zennezo.ui.fragment.ProfileLoaderCallbacks;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.ViewActionListener;

import content.articles.Article;
import content.articles.ArticleGroup;
import content.articles.ArticleImage;
import content.articles.ImageInfo;

import java.util.ArrayList;
import java.util.List;

public final class ProductRoundupAdapter extends ArticleAdapter {
    // Product positions that are preceded by an ad slot
    public static final SparseIntArray sectionTypes;

    /**
     * Ad entries read by slot index when a type-35 row is bound.
     */
    public final ActivityRegistry productAds = new ActivityRegistry(null);

    /**
     * Ad view holders keyed by slot index. Each bind of a slot replaces the holder stored for that
     * index.
     */
    public final ActivityRegistry holders = new ActivityRegistry(null);

    /**
     * Shared ViewCallbacks for this adapter, passed to every product holder and every ad-slot
     * holder it creates.
     */
    public final ViewCallbacks clickListener5 = new ViewCallbacks(this, 15);

    public List items4;

    public ProductRoundupAdapter(Context context, ImageLoader loader, Article itemSource,
            Spannable[] items, ContentItem resources, ViewActionListener clickListener,
            CommunityPostCallbacks fragment, ItemCallback adsConfig, ItemListener callbacks,
            TrackableItem dateSeparatorAdapter, ProfileLoaderCallbacks listener) {
        super(context, loader, itemSource, items, resources, clickListener, fragment,
                adsConfig, callbacks, dateSeparatorAdapter, listener);
    }

    @Override
    public final void addAllSpans(ArrayList<SectionItem2> items, Spannable[] spans) {
        // super.addAllSpans is not called here, so the whole body array becomes a single type-31
        // section that is rendered through ListUtils when bound.
        SectionItem2 section = new SectionItem2(31, spans);
        section.expanded = false;
        items.add(section);

        Article article = this.article;
        String slug = article.slug;
        if (!TextUtils.isEmpty(slug)) {
            section = new SectionItem2(32, slug);
            section.expanded = false;
            items.add(section);
        }

        Context context = this.context;
        // The disclaimer is assembled from three strings: leading text, the argument given to the
        // link, and trailing text.
        String preText = context.getString(2132019056);
        String linkText = context.getString(2132019057);
        String postText = context.getString(2132019058);

        SpannableStringBuilder range = new SpannableStringBuilder(preText);
        SpannableString wrapped = new SpannableString(postText);
        // Only the trailing text carries the LinkSpan, which holds linkText and the adapter's
        // click listener. With pre "A " and post "B", the link covers offsets 2 to 3.
        wrapped.setSpan(new LinkSpan(linkText, this.clickListener), 0, wrapped.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        range.append(wrapped);
        // Italic spans the whole builder, pre and post text together. In the same example that is
        // offsets 0 to 3.
        range.setSpan(new StyleSpan(Typeface.ITALIC), 0, range.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        section = new SectionItem2(23, range);
        section.expanded = false;

        items.add(section);
        ParcelableConfig[] adapter;
        // article.options holds the products in display order, and each becomes one type-33 row.
        adapter = article.options;
        int i = 0;
        while (i < adapter.length) {
            // indexOfValue checks the values of sectionTypes (2 and 4), not its keys. With five
            // products, ad slots 2 and 4 come just before products 2 and 4.
            if (sectionTypes.indexOfValue(i) >= 0) {
                section = new SectionItem2(35, i);
                section.expanded = false;
                items.add(section);
            }

            // The ParcelableConfig itself is the payload that onBindViewHolder later casts back
            // for type 33.
            ParcelableConfig header1 = adapter[i];
            section = new SectionItem2(33, header1);
            section.expanded = false;

            items.add(section);

            i += 1;
        }

        // One more slot may follow the last product, when the product count equals a slot value.
        // Four products give a slot before index 2 and a trailing slot 4; five products give no
        // trailing slot.
        int length = adapter.length;
        if (sectionTypes.indexOfValue(length) >= 0) {
            section = new SectionItem2(35, length);
            section.expanded = false;
            items.add(section);
        }
    }

    @Override
    public final void addCardSet(ArrayList<SectionItem2> items, Article article) {}

    @Override
    public final boolean addSlideshow(ArrayList<SectionItem2> items, Article item) {
        // The sponsor row follows the slideshow only when the slideshow was actually added.
        boolean added = super.addSlideshow(items, item);
        if (added && item.sponsor != null) {
            SectionItem2 section = new SectionItem2(34, null);
            section.expanded = false;
            items.add(section);
        }
        return added;
    }

    @Override
    public final void addSubtitle(ArrayList<SectionItem2> items, Article article) {}

    @Override
    public final void addPublishedDate(ArrayList<SectionItem2> items, Article article) {
        // The published date gets its own sponsor row, separate from the one added after the
        // slideshow.
        super.addPublishedDate(items, article);
        if (article.sponsor != null) {
            SectionItem2 section = new SectionItem2(34, null);
            section.expanded = false;
            items.add(section);
        }
    }

    @Override
    public final void onBindViewHolder(ViewHolder view, int child) {
        applyHolderFlag(view, child);
        int currentItem = view.getItemViewType();
        Article item5 = this.article;
        int child2 = currentItem;
        // Types 31 to 35 are handled here; every other view type falls through to the superclass.
        switch (child2) {
            case 32:
            {
                // For type 32 the payload is the slug string stored by addAllSpans.
                CharSequence header2 = (CharSequence) getItem(child);
                TextHolder2 text = (TextHolder2) view;
                text.setTextValue(header2);
            }
            break;
            case 34:
            {
                GroupMemberHolder holder6 = (GroupMemberHolder) view;
                // Both holder fields are assigned before bind is called with them. The member is
                // built from the article sponsor and is null when there is none.
                holder6.bind(holder6.currentItem = sponsorMember(item5.sponsor), holder6.items = item5.detail.items);
            }
            break;
            case 31:
            {
                ExpandButtonsHolder footer = (ExpandButtonsHolder) view;
                Spannable[] groupMemberHolder = (Spannable[]) getItem(child);
                // The body section starts expanded only when the article exists and is enabled.
                boolean commentListener = item5 != null && item5.enabled;

                Context flags = footer.itemView.getContext();
                // ListUtils borrows the holder's collaborators and renders the body spans into the
                // holder's container, with footer, divider and header all turned off.
                ListUtils item6 = new ListUtils(flags);
                item6.loader = footer.loader;
                item6.logger = footer.logger;
                item6.items = groupMemberHolder;
                item6.listener = footer.listener;
                item6.callbacks = footer.callbacks;
                item6.analytics = footer.analytics;
                item6.fragment = footer.fragment;
                item6.navigator = footer.navigator;
                item6.showFooter = false;
                item6.showDivider = false;
                item6.hasHeader = false;
                item6.expanded = commentListener;
                item6.container = footer.container;
                item6.build();
            }
            break;
            case 33:
            {
                InflatingHolder item2 = (InflatingHolder) view;
                ParcelableConfig product = (ParcelableConfig) getItem(child);
                // Identity checks on both product and article, so rebinding the same pair to the
                // same holder keeps the views it already built.
                if (item2.data != product || item2.item != item5) {
                    item2.item = item5;
                    item2.data = product;
                    CharSequence priceText = null;
                    TrackableItem trackable = item2.tracker;
                    // The tracking key is rebuilt only when a tracker is set; otherwise state
                    // keeps its earlier value and that value goes to the buttons below.
                    if (trackable != null) {
                        String screenName = trackable.getSubtitle2();
                        String screenCategory = trackable.getLabel2();
                        ItemKey key = new ItemKey(screenName, screenCategory);
                        key.category = trackable.getTrackingName();
                        // Every key built here shares the region "Product_roundup". Its metadata
                        // is the article, and its item source wraps the product.
                        key.region = "Product_roundup";
                        key.metadata = item5;
                        key.itemSource = product != null ? new LocalSourceItem(product) : null;
                        item2.state = key;
                    }
                    item2.position = InflatingHolder.indexOf(item5, product);
                    // Children are added through inflateAndAdd, so clearing first keeps a rebind
                    // from stacking a second copy of every section.
                    item2.parentView.removeAllViews();

                    // title and subtitle
                    TwoLineHolder header = new TwoLineHolder(item2.inflateAndAdd(2131624745), 1);
                    String title = product.title;
                    TextView titleView = header.titleView;
                    if (TextUtils.isEmpty(title)) {
                        titleView.setVisibility(View.GONE);
                    } else {
                        titleView.setText(title);
                        titleView.setVisibility(View.VISIBLE);
                    }
                    String subtitle = product.subtitle;
                    TextView subtitleView = header.subtitleView;
                    if (TextUtils.isEmpty(subtitle)) {
                        subtitleView.setVisibility(View.GONE);
                    } else {
                        subtitleView.setText(subtitle);
                        subtitleView.setVisibility(View.VISIBLE);
                    }

                    // image gallery
                    if (product.items.length > 0) {
                        View galleryView = item2.inflateAndAdd(2131624747);
                        ListViewHolder gallery = new ListViewHolder(galleryView, item2.fragment, item2.imageLoader);
                        ArticleImage[] images = product.items;
                        app.adapter2.ArticleAdapter galleryAdapter = (app.adapter2.ArticleAdapter) gallery.content;
                        ArrayList oldItems = galleryAdapter.items;
                        ArrayList newItems = new ArrayList<>(images.length);
                        for (ArticleImage image : images) {
                            newItems.add(new ConfigItem(image));
                        }
                        galleryAdapter.items = newItems;
                        // Gives the gallery adapter both the old and the new list, after its items
                        // field already points at the new one.
                        galleryAdapter.submitLists(oldItems, newItems);
                        PageIndicatorDecoration indicator = (PageIndicatorDecoration) gallery.decoration;
                        if (indicator != null) {
                            indicator.visible = images.length > 1;
                            // Both assignments give the same result because newItems has one entry
                            // per image. The page indicator shows only for two or more images.
                            indicator.visible = galleryAdapter.items.size() > 1;
                        }
                    }

                    // price and buy buttons
                    View buttonsView = item2.inflateAndAdd(2131624748);
                    ActionButtonsHolder buttons = new ActionButtonsHolder(buttonsView, item2.adapter, item2.state,
                            item2.callback);
                    buttons.item = item2.item;
                    buttons.vote = product;
                    buttons.position = item2.position;
                    TextView priceView = buttons.countView;
                    Context context = priceView.getContext();
                    String seller = product.type;
                    String price = product.category;
                    // seller comes from product.type and price from product.category. Both present
                    // gives the seller-and-price template, seller alone gives the seller template,
                    // price alone gives the price template, and neither leaves priceText null so
                    // the view is cleared.
                    if (!TextUtils.isEmpty(price) && !TextUtils.isEmpty(seller)) {
                        String formattedPrice = context.getString(2132017476, price);
                        String fullText = context.getString(2132018712, product.type, formattedPrice);
                        SpannableString spannable = new SpannableString(fullText);
                        // The badge covers the formatted price plus the one character before it.
                        // If fullText were "Shop $5" (length 7) with price "$5" (length 2), it
                        // would span 4 to 7. Flag 17 equals Spanned.SPAN_INCLUSIVE_EXCLUSIVE.
                        spannable.setSpan(new BadgeSpan(context, 2131296261),
                                fullText.length() - formattedPrice.length() - 1, fullText.length(), 17);
                        priceText = spannable;
                    } else if (TextUtils.isEmpty(price)) {
                        if (!TextUtils.isEmpty(seller)) {
                            priceText = context.getString(2132018711, seller);
                        }
                    } else {
                        String formattedPrice = context.getString(2132017476, price);
                        String fullText = context.getString(2132018710, formattedPrice);
                        SpannableString spannable = new SpannableString(fullText);
                        // Same badge range rule as in the seller-and-price branch, applied to the
                        // price-only template.
                        spannable.setSpan(new BadgeSpan(context, 2131296261),
                                fullText.length() - formattedPrice.length() - 1, fullText.length(), 17);
                        priceText = spannable;
                    }
                    priceView.setText(priceText);
                    // The second button shows only when the product has an identifier.
                    buttons.secondButton.setVisibility(TextUtils.isEmpty(product.identifier) ? View.GONE : View.VISIBLE);

                    // description and features
                    if (!TextUtils.isEmpty(product.description) || product.attachments.length > 0) {
                        item2.inflateAndAdd(2131624744);
                    }
                    if (!TextUtils.isEmpty(product.description)) {
                        View descriptionLayout = item2.inflateAndAdd(2131624743);
                        ListViewHolder descriptionHolder = new ListViewHolder(descriptionLayout, item2.helper);
                        // The HTML description is parsed into spans, and the link handler comes
                        // from the holder's content cast to ViewActionListener.
                        SpannableStringBuilder description = SpannableStringBuilder.valueOf(
                                CommonUtils.fromHtml(product.description));
                        TextView descriptionView = (TextView) descriptionHolder.decoration;
                        descriptionView.setText(description);
                        CommonUtils.applyLinkHandler(descriptionView, (ViewActionListener) descriptionHolder.content);
                    }
                    if (product.attachments.length > 0) {
                        // One header layout comes first, then one row per attachment: second is
                        // shown as HTML in the title, and first is formatted into the subtitle or
                        // hidden when empty.
                        item2.inflateAndAdd(2131624751);
                        for (ParcelableStrings feature : product.attachments) {
                            View featureView = item2.inflateAndAdd(2131624749);
                            ChoiceViewHolder featureHolder = new ChoiceViewHolder(featureView, item2.adapter);
                            featureHolder.choice = feature;
                            featureHolder.titleView.setText(CommonUtils.fromHtml(feature.second));
                            String detail = feature.first;
                            TextView detailView = featureHolder.subtitleView;
                            if (TextUtils.isEmpty(detail)) {
                                detailView.setVisibility(View.GONE);
                            } else {
                                detailView.setVisibility(View.VISIBLE);
                                detailView.setText(detailView.getContext().getString(2132018713, detail));
                            }
                        }
                    }
                    if (!TextUtils.isEmpty(product.description) || product.attachments.length > 0) {
                        item2.inflateAndAdd(2131624750);
                    }
                }
            }
            break;
            case 35:
            {
                ViewHolder viewHolder = view;
                // The payload is the slot index boxed by addAllSpans, either a product index or
                // the product count for a trailing slot.
                int i = (Integer) getItem(child);
                ProductRoundupProductAdViewHolder viewHolder1 = (ProductRoundupProductAdViewHolder) viewHolder;
                ActivityRegistry registry = this.productAds;
                Object obj = ActivityPayloadRegistry.get(registry, i);
                viewHolder1.bind(item5, (DFPAdEntry) obj, i);
                // The holder is recorded under its slot index, so holders keeps only the most
                // recently bound holder for each slot.
                this.holders.put(i, viewHolder1);
            }
            break;
            default:
                super.onBindViewHolder(view, child);
        }
    }
    @Override
    public final void onViewAttachedToWindow(ViewHolder viewHolder) {
        super.onViewAttachedToWindow(viewHolder);
        if (viewHolder instanceof AttachListener) {
            ((AttachListener)viewHolder).onAttached();
        }
    }

    @Override
    public final void onViewDetachedFromWindow(ViewHolder viewHolder) {
        super.onViewDetachedFromWindow(viewHolder);
        if (viewHolder instanceof AttachListener) {
            ((AttachListener)viewHolder).onDetached();
        }
    }

    @Override
    public final ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageLoader loader = this.imageManager;
        LayoutInflater inflater = this.inflater;
        // Type 9 is handled before the switch and gets a MarginViewHolder.
        if (viewType == 9) {
            View inflater2 = inflater.inflate(2131624738, parent, false);
            ItemCallback items = this.embedController;
            return new MarginViewHolder(inflater2, items, loader);
        } else {
            ViewCallbacks listener4 = this.clickListener5;
            int item4 = viewType;
            // Each case inflates its own layout and passes the collaborators that holder's
            // constructor takes. Types 33 and 35 also get the shared clickListener5.
            switch (item4) {
                case 32:
                {
                    View view2 = inflater.inflate(2131624752, parent, false);
                    return new TextHolder2(view2);
                }
                case 34:
                {
                    View inflater2 = inflater.inflate(2131624753, parent, false);
                    FeedCardListener loader1 = this.imageLoaderFactory;
                    ProfileLoaderCallbacks listener2 = this.fragmentHost;
                    return new GroupMemberHolder(inflater2, loader, loader1, listener2);
                }
                case 31:
                {
                    View view = inflater.inflate(2131624727, parent, false);
                    ContentItem listener8 = this.adsConfig;
                    ViewActionListener arrangement = this.clickListener;
                    ItemListener listener6 = this.embedLoader;
                    TrackableItem updateFlags = this.actionListener;
                    ItemCallback viewHolder = this.embedController;

                    ContentItem listener5 = listener8;
                    ViewActionListener navigator = arrangement;
                    TrackableItem analytics = updateFlags;
                    FeedCardListener images = this.imageLoaderFactory;
                    ItemListener callbacks2 = listener6;
                    return new ExpandButtonsHolder(view, navigator, callbacks2, analytics, images, viewHolder, loader, listener5);
                }
                case 33:
                {
                    View view2 = inflater.inflate(2131624742, parent, false);
                    TrackableItem sourceItem = this.actionListener;
                    LayoutInflater view3 = inflater;
                    ItemCallback i = this.embedController;
                    ItemListener filter1 = this.embedLoader;
                    ViewActionListener listener7 = this.clickListener;
                    InflatingHolder holder3 = new InflatingHolder(view2,
                            view3,
                            i,
                            filter1,
                            listener7,
                            sourceItem,
                            listener4,
                            loader);
                    return holder3;
                }

                case 35:
                {
                    View view2 = inflater.inflate(2131624796, parent, false);
                    ItemListener viewHolder = this.embedLoader;
                    TrackableItem sourceItem = this.actionListener;
                    ProductRoundupProductAdViewHolder holder2 = new ProductRoundupProductAdViewHolder(view2,
                            loader,
                            viewHolder,
                            sourceItem,
                            listener4);
                    return holder2;
                }

                default:
                    return super.onCreateViewHolder(parent, viewType);
            }
        }
    }

    static {
        // The keys 0 and 1 only order the entries. The values 2 and 4 are the slot positions that
        // addAllSpans tests with indexOfValue.
        sectionTypes = new SparseIntArray(2);
        sectionTypes.put(0, 2);
        sectionTypes.put(1, 4);
    }

    /**
     * The sponsor row's member (GroupMemberHolder shows its image, else its subtitle): the
     * article sponsor's logo and name; null without a sponsor.
     */
    public static ArticleGroup sponsorMember(ImageInfo sponsor) {
        if (sponsor == null) {
            return null;
        }
        ArticleGroup member = new ArticleGroup();
        member.subtitle = sponsor.name;
        member.imageUrl = sponsor.url;
        return member;
    }
}
