/*
 * Builds and binds the vertical list of blocks for one native article in a RecyclerView. Item
 * preparation runs in three stages: header blocks from the article model, one block per split HTML
 * paragraph chosen by that paragraph's first block marker, then footer blocks. Each block pairs a
 * view type with its data and an allow-ads-below flag. onCreateViewHolder and onBindViewHolder
 * turn each view type into a holder and fill it, restyling list paragraphs into bullet or number
 * spans at bind time. Product carousels and inline videos are numbered during preparation, and
 * sparse arrays keyed by that number hold later data and the last bound holders, so setters can
 * rebind one holder without rebuilding the list.
 */
package com.zennezo.ui.adapter.articles;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.SparseArrayCompat;
import androidx.core.util.ObjectsCompat;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.content.model.ArticleFeedbackStatus;
import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.content.model.VideoStatus;
import com.zennezo.content.model.articles.Eyebrow;
import com.zennezo.content.model.articles.Image;
import com.zennezo.content.model.articles.LinkListWidget;
import com.zennezo.content.model.articles.NativeArticle;
import com.zennezo.content.model.articles.ProductSponsor;
import com.zennezo.content.model.articles.PromoModule;
import com.zennezo.content.model.articles.SocialEmbed;
import com.zennezo.content.model.articles.WidgetLinkItem;
import com.zennezo.html.HtmlSplitter;
import com.zennezo.html.marker.EmbedSocial;
import com.zennezo.html.marker.Header;
import com.zennezo.html.marker.ListItem;
import com.zennezo.html.marker.RootMarker;
import com.zennezo.tracking.AdsTrackingInfoProvider;
import com.zennezo.ui.adapter.ArticleFeedbackCallback;
import com.zennezo.ui.adapter.ArticleViewTypeDataBlock;
import com.zennezo.ui.adapter.NativeProductsCallback;
import com.zennezo.ui.adapter.OnAttachListener;
import com.zennezo.ui.adapter.PromoModuleCallback;
import com.zennezo.ui.adapter.viewholder.ArticleAuthorDetailViewHolder;
import com.zennezo.ui.adapter.viewholder.ArticleAuthorViewHolder;
import com.zennezo.ui.adapter.viewholder.ArticleFeedbackViewHolder;
import com.zennezo.ui.adapter.viewholder.ArticleImageBodyViewHolder;
import com.zennezo.ui.adapter.viewholder.ArticleImageViewHolder;
import com.zennezo.ui.adapter.viewholder.ArticleTextViewHolder;
import com.zennezo.ui.adapter.viewholder.ArticleUpdatedDateHolder;
import com.zennezo.ui.adapter.viewholder.ArticleVideoViewHolder;
import com.zennezo.ui.adapter.viewholder.InThisArticleHeaderViewHolder;
import com.zennezo.ui.adapter.viewholder.InThisArticleLinkViewHolder;
import com.zennezo.ui.adapter.viewholder.NativeArticleRecommendedProductsCardViewHolder;
import com.zennezo.ui.adapter.viewholder.PromoModuleViewHolder;
import com.zennezo.ui.adapter.viewholder.RecommendedReadingItemViewHolder;
import com.zennezo.ui.adapter.viewholder.SimpleTextViewHolder;
import com.zennezo.ui.adapter.viewholder.SponsorViewHolder;
import com.zennezo.ui.adapter.viewholder.VideoCarouselViewHolder;
import com.zennezo.ui.adapter.viewholder.WebViewViewHolder;
import com.zennezo.ui.fragment.ViewLifecycleProvider;
import com.zennezo.ui.view.AdsLinearLayout;
import com.zennezo.utils.ClickableSpanCallback;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.EntryUtils;
import com.zennezo.utils.UIUtils;
import com.zennezo.utils.spans.BulletSpan;
import com.zennezo.utils.spans.CustomURLSpan;
import com.zennezo.utils.spans.NumberSpan;
import com.qualalia.view.R;

import java.util.List;
import java.util.Objects;

/**
 * Adapter for a single article whose blocks are prepared into a list and bound by view type;
 * besides its own rendering it receives carousel products, resolved videos, carousel videos and
 * feedback status through the setters of the three implemented interfaces.
 */
public class SimpleArticleAdapter extends BaseArticleAdapter implements ProductCarouselsAdapter, VideoAdapter,
        ArticleFeedbackAdapter {

    /**
     * View types are consecutive ints starting at 0, each one more than the previous, so the last
     * one, VIEW_TYPE_ARTICLE_FEEDBACK, is 27; inserting a new type in the middle shifts the value
     * of every type after it.
     */
    public static final int VIEW_TYPE_EYEBROW = 0;
    public static final int VIEW_TYPE_TITLE = VIEW_TYPE_EYEBROW + 1;
    public static final int VIEW_TYPE_AUTHOR = VIEW_TYPE_TITLE + 1;
    public static final int VIEW_TYPE_AUTHOR_DETAIL = VIEW_TYPE_AUTHOR + 1;
    public static final int VIEW_TYPE_MEDICAL_REVIEWER = VIEW_TYPE_AUTHOR_DETAIL + 1;
    public static final int VIEW_TYPE_FAST_CHECKER = VIEW_TYPE_MEDICAL_REVIEWER + 1;
    public static final int VIEW_UPDATED_DATE = VIEW_TYPE_FAST_CHECKER + 1;
    public static final int VIEW_TYPE_DESC = VIEW_UPDATED_DATE + 1;
    public static final int VIEW_TYPE_VIDEO = VIEW_TYPE_DESC + 1;
    public static final int VIEW_TYPE_IMAGE_HEADER = VIEW_TYPE_VIDEO + 1;
    public static final int VIEW_TYPE_IMAGE_BODY = VIEW_TYPE_IMAGE_HEADER + 1;
    public static final int VIEW_TYPE_HEADER = VIEW_TYPE_IMAGE_BODY + 1;
    public static final int VIEW_TYPE_HEADER2 = VIEW_TYPE_HEADER + 1;
    public static final int VIEW_TYPE_HEADER3 = VIEW_TYPE_HEADER2 + 1;
    public static final int VIEW_TYPE_HEADER4 = VIEW_TYPE_HEADER3 + 1;
    public static final int VIEW_TYPE_LIST = VIEW_TYPE_HEADER4 + 1;
    public static final int VIEW_TYPE_SOCIAL_EMBED_FACEBOOK = VIEW_TYPE_LIST + 1;
    public static final int VIEW_TYPE_SOCIAL_EMBED_INSTAGRAM = VIEW_TYPE_SOCIAL_EMBED_FACEBOOK + 1;
    public static final int VIEW_TYPE_IN_THIS_ARTICLE_HEADER = VIEW_TYPE_SOCIAL_EMBED_INSTAGRAM + 1;
    public static final int VIEW_TYPE_IN_THIS_ARTICLE_ITEM = VIEW_TYPE_IN_THIS_ARTICLE_HEADER + 1;
    public static final int VIEW_TYPE_PRODUCT_CAROUSEL = VIEW_TYPE_IN_THIS_ARTICLE_ITEM + 1;
    public static final int VIEW_TYPE_PROMO_MODULE = VIEW_TYPE_PRODUCT_CAROUSEL + 1;
    public static final int VIEW_TYPE_VIDEO_CAROUSEL = VIEW_TYPE_PROMO_MODULE + 1;
    public static final int VIEW_TYPE_TEXT = VIEW_TYPE_VIDEO_CAROUSEL + 1;
    public static final int VIEW_TYPE_RECOMMENDED_READING_HEADER = VIEW_TYPE_TEXT + 1;
    public static final int VIEW_TYPE_RECOMMENDED_READING_ENTRY = VIEW_TYPE_RECOMMENDED_READING_HEADER + 1;
    public static final int VIEW_TYPE_SPONSORED_CONTENT = VIEW_TYPE_RECOMMENDED_READING_ENTRY + 1;
    public static final int VIEW_TYPE_ARTICLE_FEEDBACK = VIEW_TYPE_SPONSORED_CONTENT + 1;

    /**
     * Kept equal to the highest view type value, so it must be moved when a type is appended after
     * VIEW_TYPE_ARTICLE_FEEDBACK.
     */
    public static final int LAST_VIEW_TYPE = VIEW_TYPE_ARTICLE_FEEDBACK;

    /**
     * Pixel sizes and colours read once in the constructor and handed to every NumberSpan and
     * BulletSpan built while binding list paragraphs.
     */
    public final int orderedLeadingMargin;
    public final int orderedTextSize;
    public final int bulletLeadingMargin;
    public final int bulletRadius;

    @ColorInt
    public final int bulletColor;
    @ColorInt
    public final int numberColor;

    /**
     * Native articles of the inline product carousels, keyed by carousel index.
     */
    public SparseArrayCompat<NativeArticle> nativeArticles;
    /**
     * Ad entries for each inline product carousel, keyed by the same carousel index as
     * nativeArticles; a missing key reads as null.
     */
    public SparseArrayCompat<PregnancyFeed.AbstractAdEntry[]> productCarouselAds;
    /**
     * Holder last bound for each carousel index, filled in onBindViewHolder so bindProductCarousel
     * can rebind it when products or ads arrive later.
     */
    public SparseArrayCompat<NativeArticleRecommendedProductsCardViewHolder> productViewHolders;

    /**
     * Resolved video entries keyed by video index; index 0 is the header video and inline videos
     * follow from inlineVideoCount.
     */
    public SparseArrayCompat<PregnancyFeed.VideoEntry> resolvedVideos;
    /**
     * Autoplay flag per video index; SparseBooleanArray.get returns false for an index that was
     * never set, so unresolved videos do not autoplay.
     */
    public SparseBooleanArray resolvedVideoFlags;
    /**
     * Holder last bound for each video index, used by onNotifyVideoChanged to rebind in place
     * after setResolvedVideo.
     */
    public SparseArrayCompat<ArticleVideoViewHolder> mVideoViewHolders;
    public NativeProductsCallback productCallback;

    public final PromoModuleCallback promoModuleCallback;

    @Nullable
    public AdsTrackingInfoProvider adsTrackingInfoProvider;
    /**
     * Counters reset in onBeforePrepareItems and advanced while paragraphs are prepared, so each
     * preparation pass numbers carousels and inline videos in document order.
     */
    public int nextProductCarouselIdx;
    public int inlineVideoCount;
    /**
     * Feature switches read only while items are prepared; changing one after preparation has no
     * effect on the list until items are prepared again.
     */
    public boolean inlineVideosEnabled = true;
    public boolean inlineProductCarouselsEnabled = true;
    public boolean videoCarouselEnabled = false;
    public boolean feedbackModuleEnabled = false;

    @Nullable
    public List<PregnancyFeed.VideoEntry> videoCarouselVideos;
    @Nullable
    public VideoStatus videoStatus;
    @Nullable
    public WeekByWeekBuilder.Callback videoCarouselCallback;
    @Nullable
    public VideoCarouselViewHolder videoCarouselViewHolder;
    @Nullable
    public WeekByWeekBuilder.Callback recommendedReadingsCallback;
    @Nullable
    public ArticleFeedbackCallback articleFeedbackCallback;
    @Nullable
    public ArticleFeedbackViewHolder articleFeedbackViewHolder;
    @Nullable
    public ArticleFeedbackStatus articleFeedbackStatus;

    /**
     * Reads list styling from resources once and starts every keyed collection empty; the product,
     * tracking and promo callbacks are stored as given and may be null.
     */
    public SimpleArticleAdapter(@NonNull Context context,
                                @NonNull NativeArticle article,
                                @NonNull Spannable[] paragraphs,
                                @Nullable ClickableSpanCallback onLink,
                                @Nullable ArticleActionListener actionListener,
                                @Nullable ViewLifecycleProvider lifecycleProvider,
                                @SuppressWarnings("TypeMayBeWeakened") @Nullable NativeProductsCallback productCallback,
                                @Nullable AdsTrackingInfoProvider adsTrackingInfoProvider,
                                @Nullable PromoModuleCallback promoModuleCallback) {
        super(context, article, paragraphs, onLink, actionListener, lifecycleProvider);
        Resources res = context.getResources();
        bulletLeadingMargin = res.getDimensionPixelSize(R.dimen.article_bullet_item_leading_margin3);
        bulletRadius = res.getDimensionPixelSize(R.dimen.article_bullet_radius3);
        orderedLeadingMargin = res.getDimensionPixelSize(R.dimen.article_ordered_item_leading_margin3);
        orderedTextSize = res.getDimensionPixelSize(R.dimen.article_ordered_item_text_size3);
        bulletColor = UIUtils.getColor(context, R.color.bullet_color3);
        numberColor = UIUtils.getColor(context, R.color.neutral1_5);
        this.nativeArticles = new SparseArrayCompat<>();
        this.productCarouselAds = new SparseArrayCompat<>();
        this.productViewHolders = new SparseArrayCompat<>();
        this.resolvedVideos = new SparseArrayCompat<>();
        this.resolvedVideoFlags = new SparseBooleanArray();
        this.mVideoViewHolders = new SparseArrayCompat<>();
        this.productCallback = productCallback;
        this.promoModuleCallback = promoModuleCallback;
        this.adsTrackingInfoProvider = adsTrackingInfoProvider;
    }

    /**
     * Copies link, caption, credit, credit link, content link and size from the parsed HTML image
     * marker into the content-model Image that ArticleImageBodyViewHolder binds.
     */
    public static Image buildImage(@NonNull com.zennezo.html.marker.Image image) {
        return new Image()
                .setLink(image.getLink())
                .setCaption(image.getCaption())
                .setCredit(image.getCredit())
                .setCreditLink(image.getCreditLink())
                .setContentLink(image.getContentLink())
                .setWidth(image.getWidth())
                .setHeight(image.getHeight());
    }

    /**
     * Wraps the whole eyebrow text in one CustomURLSpan with underline turned off, so tapping
     * anywhere on it goes through onLink with the eyebrow's link.
     */
    @NonNull
    public static Spannable buildEyebrowText(@NonNull Eyebrow eyebrow, @Nullable ClickableSpanCallback onLink) {
        SpannableStringBuilder text = SpannableStringBuilder.valueOf(eyebrow.getText());
        CustomURLSpan linkSpan = new CustomURLSpan(eyebrow.getLink(), onLink);
        linkSpan.setUnderlineEnabled(false);
        text.setSpan(linkSpan, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }

    /**
     * Returns true only when the number of ListItem spans equals the number of CustomURLSpan spans
     * and every link URL is non-empty and begins with '#'. For example three items with links
     * "#a", "#b" and "#c" give true, while one link not starting with '#' or a missing link on any
     * item gives false. A span with neither items nor links has two empty arrays of equal length
     * and also returns true.
     */
    public static boolean isAnchorListOnly(@NonNull Spannable text) {
        ListItem[] listItems = text.getSpans(0, text.length(), ListItem.class);
        CustomURLSpan[] linkSpans = text.getSpans(0, text.length(), CustomURLSpan.class);
        if (listItems == null
                || linkSpans == null
                || listItems.length != linkSpans.length) {
            return false;
        } else {
            // Any single link that is empty or not an in-page fragment makes the list a normal
            // list instead of an anchor list.
            for (CustomURLSpan span : linkSpans) {
                String url = span.getURL();
                if (TextUtils.isEmpty(url) || !url.startsWith("#")) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Points every CustomURLSpan in the text at onLink and reports whether there was at least one,
     * which callers use to decide whether the TextView needs LinkMovementMethod to make links
     * tappable.
     */
    public static boolean attachLinkCallbacks(@NonNull Spannable text, @Nullable ClickableSpanCallback onLink) {
        CustomURLSpan[] linkSpans = text.getSpans(0, text.length(), CustomURLSpan.class);
        for (CustomURLSpan span : linkSpans) {
            span.setCallback(onLink);
        }
        return linkSpans.length != 0;
    }

    /**
     * Clears the allow-ads-below flag of the last block only when it is a plain text block; it is
     * called just before a list block that itself allows ads, so an ad does not sit between a
     * paragraph and the list that follows it.
     */
    public static void clearLastBlockAds(@NonNull List<ArticleViewTypeDataBlock> items) {
        if (items.isEmpty()) {
            return;
        }
        ArticleViewTypeDataBlock item = items.get(items.size() - 1);
        if (item.getItemViewType() == VIEW_TYPE_TEXT) {
            item.setAllowAdsBelow(false);
        }
    }

    /**
     * Resets per-pass numbering before items are prepared. inlineVideoCount starts at 1 when the
     * article has a header video, because prepareVideo uses index 0 for it, and at 0 otherwise;
     * with a header video the first inline video therefore gets index 1, without one it gets index
     * 0.
     */
    @Override
    public void onBeforePrepareItems() {
        super.onBeforePrepareItems();
        nextProductCarouselIdx = 0;
        inlineVideoCount = getSupportedArticleVideosCount(getArticle());
    }

    /**
     * Creates one holder per view type; only the feedback and video carousel holders are also
     * stored in fields, and each new one replaces the previously stored holder. Any view type not
     * listed here throws IllegalStateException.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            // Kept in articleFeedbackViewHolder so setArticleFeedbackStatus can change its
            // visibility without rebinding.
            case VIEW_TYPE_ARTICLE_FEEDBACK:
                articleFeedbackViewHolder = new ArticleFeedbackViewHolder(getInflater()
                        .inflate(R.layout.view_article_feedback, parent, false), articleFeedbackCallback, getTrackingInfoProvider());
                return articleFeedbackViewHolder;

            case VIEW_TYPE_EYEBROW:
                return new ArticleTextViewHolder(getInflater()
                        .inflate(R.layout.view_native_article_eyebrow, parent, false));

            case VIEW_TYPE_TITLE:
                return new ArticleTextViewHolder(getInflater()
                        .inflate(R.layout.view_native_article_title, parent, false));

            case VIEW_TYPE_IMAGE_HEADER:
                return new ArticleImageViewHolder(getInflater()
                        .inflate(R.layout.view_native_article_image_header, parent, false),
                        getLifecycleProvider());

            case VIEW_TYPE_TEXT:
                return new ArticleTextViewHolder(getInflater()
                        .inflate(R.layout.view_native_article_text_body1, parent, false));

            case VIEW_TYPE_RECOMMENDED_READING_HEADER:
                return new SimpleTextViewHolder(getInflater()
                        .inflate(R.layout.view_recommended_reads_header, parent, false));

            // The recommended reading holder receives recommendedReadingsCallback as it is at
            // creation time, so setRecommendedReadingsCallback must be called before these rows
            // are created.
            case VIEW_TYPE_RECOMMENDED_READING_ENTRY:
                return new RecommendedReadingItemViewHolder(getInflater()
                        .inflate(R.layout.view_entry4_item, parent, false),
                        "Inline_article", recommendedReadingsCallback);

            case VIEW_TYPE_SPONSORED_CONTENT:
                return new SponsorViewHolder(getInflater()
                        .inflate(R.layout.view_sponsor_article_widget, parent, false),
                        promoModuleCallback);

            case VIEW_TYPE_AUTHOR:
                return new ArticleAuthorViewHolder(getInflater()
                        .inflate(R.layout.view_native_article_author, parent, false),
                        getActionListener());

            case VIEW_TYPE_AUTHOR_DETAIL:
                return new ArticleAuthorDetailViewHolder(getInflater()
                        .inflate(R.layout.view_native_detail_article_author, parent, false),
                        getActionListener());

            case VIEW_UPDATED_DATE:
                return new ArticleUpdatedDateHolder(getInflater()
                        .inflate(R.layout.view_native_article_updated_date, parent, false));

            case VIEW_TYPE_DESC:
                return new ArticleTextViewHolder(getInflater()
                        .inflate(R.layout.view_native_article_description, parent, false));

            case VIEW_TYPE_VIDEO:
                return new ArticleVideoViewHolder(getInflater()
                        .inflate(R.layout.view_native_article_video, parent, false),
                        getTrackingInfoProvider(), getActionListener(), getLifecycleProvider());
            case VIEW_TYPE_IMAGE_BODY:
                return new ArticleImageBodyViewHolder(
                        getInflater().inflate(R.layout.view_native_article_image_body, parent, false),
                        getLinkCallback(),
                        getActionListener(),
                        getLifecycleProvider());

            case VIEW_TYPE_HEADER:
                return new ArticleTextViewHolder(getInflater()
                        .inflate(R.layout.view_native_article_text_title, parent, false));
            case VIEW_TYPE_HEADER2:
                return new ArticleTextViewHolder(getInflater()
                        .inflate(R.layout.view_native_article_text_title2, parent, false));
            case VIEW_TYPE_HEADER3:
                return new ArticleTextViewHolder(getInflater()
                        .inflate(R.layout.view_native_article_text_title3, parent, false));
            case VIEW_TYPE_HEADER4:
                return new ArticleTextViewHolder(getInflater()
                        .inflate(R.layout.view_native_article_text_title4, parent, false));
            // Lists use the same body text layout as plain paragraphs; the bullet or number
            // styling comes from spans added in onBindViewHolder.
            case VIEW_TYPE_LIST:
                return new ArticleTextViewHolder(getInflater()
                        .inflate(R.layout.view_native_article_text_body1, parent, false));
            // Both social embed types build the same web-view holder and run the same embed
            // configuration on its view; they differ only in the view type chosen during
            // preparation.
            case VIEW_TYPE_SOCIAL_EMBED_FACEBOOK: {
                WebViewViewHolder holder = new WebViewViewHolder(
                        getInflater().inflate(R.layout.view_native_article_web_view, parent, false),
                        getLifecycleProvider());
                CommonUtils.configureEmbedWebView(holder.getView());
                return holder;
            }
            case VIEW_TYPE_SOCIAL_EMBED_INSTAGRAM: {
                WebViewViewHolder holder = new WebViewViewHolder(
                        getInflater().inflate(R.layout.view_native_article_web_view, parent, false),
                        getLifecycleProvider());
                CommonUtils.configureEmbedWebView(holder.getView());
                return holder;
            }
            case VIEW_TYPE_IN_THIS_ARTICLE_HEADER:
                return new InThisArticleHeaderViewHolder(getInflater()
                        .inflate(R.layout.view_native_article_in_this_article_header, parent, false)
                );

            case VIEW_TYPE_IN_THIS_ARTICLE_ITEM:
                return new InThisArticleLinkViewHolder(getInflater()
                        .inflate(R.layout.view_native_article_in_this_article_item, parent, false),
                        getLinkCallback());

            case VIEW_TYPE_PRODUCT_CAROUSEL:
                return new NativeArticleRecommendedProductsCardViewHolder(
                        getInflater()
                                .inflate(R.layout.view_products_carousel_native_article, parent, false),
                        getProductCallback(),
                        getTrackingInfoProvider()
                );

            case VIEW_TYPE_PROMO_MODULE:
                return new PromoModuleViewHolder(getInflater()
                        .inflate(R.layout.view_native_article_sublanding_promo_module, parent, false),
                        getPromoModuleListener(),
                        getLifecycleProvider()
                );

            // Stored in videoCarouselViewHolder so setVideoCarouselVideos and setVideoStatus can
            // rebind it directly.
            case VIEW_TYPE_VIDEO_CAROUSEL: {
                videoCarouselViewHolder = new VideoCarouselViewHolder(getInflater()
                        .inflate(R.layout.view_video_carousel_native_article, parent, false),
                        R.string.videos_title_baby, videoCarouselCallback, false);
                return videoCarouselViewHolder;
            }
            default:
                throw new IllegalStateException("Unknown view type " + viewType);
        }
    }

    /**
     * Rebinds the holder last bound for this video index with the currently resolved entry and
     * autoplay flag; does nothing when no holder has been bound for that index yet.
     */
    public void onNotifyVideoChanged(int idx) {
        ArticleVideoViewHolder holder = mVideoViewHolders.get(idx);
        if (holder != null) {
            holder.bind(getResolvedVideo(idx), isResolvedVideoAutoplay(idx));
        }
    }

    /**
     * Applies the block's allow-ads-below flag to the item view first, then fills the holder
     * according to its view type; the data for most types comes from the prepared block at this
     * position, while header blocks read the article directly.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        setAllowAdsFlag(holder, position);
        NativeArticle article = getArticle();
        switch (holder.getItemViewType()) {

            case VIEW_TYPE_ARTICLE_FEEDBACK:
                ((ArticleFeedbackViewHolder) holder).bind(getArticle());
                break;

            // The eyebrow row is shown or hidden on every bind, since a recycled holder may still
            // carry the state of an earlier bind.
            case VIEW_TYPE_EYEBROW: {
                Eyebrow eyebrow = article.getEyebrow();
                ArticleTextViewHolder vh = (ArticleTextViewHolder) holder;
                if (eyebrow != null) {
                    TextView view = vh.getView();
                    Spannable text = buildEyebrowText(eyebrow, getLinkCallback());
                    view.setVisibility(View.VISIBLE);
                    view.setMovementMethod(LinkMovementMethod.getInstance());
                    vh.bind(text);
                } else {
                    vh.getView().setVisibility(View.GONE);
                    vh.bind(null);
                }
                break;
            }

            case VIEW_TYPE_TITLE:
                ((ArticleTextViewHolder) holder).bind(article.getTitle());
                break;

            case VIEW_TYPE_IMAGE_HEADER: {
                ArticleImageViewHolder vh = (ArticleImageViewHolder) holder;
                vh.bind(article);
                break;
            }
            case VIEW_TYPE_IMAGE_BODY: {
                ArticleImageBodyViewHolder vh = (ArticleImageBodyViewHolder) holder;
                vh.bind((Image) getData(position));
                break;
            }
            case VIEW_TYPE_AUTHOR:
                ((ArticleAuthorViewHolder) holder).bind(article);
                break;

            case VIEW_TYPE_AUTHOR_DETAIL:
                ((ArticleAuthorDetailViewHolder) holder).bind(article);
                break;

            case VIEW_UPDATED_DATE:
                ((ArticleUpdatedDateHolder) holder).bind(article);
                break;

            case VIEW_TYPE_DESC:
                ((ArticleTextViewHolder) holder).bind(article.getDescription());
                break;

            // Registers the holder under its video index so a later setResolvedVideo can rebind
            // it; the entry and autoplay flag bound here are the ones captured when the block was
            // prepared.
            case VIEW_TYPE_VIDEO: {
                InlineVideoData vld = (InlineVideoData) getData(position);
                int idx = vld.getIndex();
                ArticleVideoViewHolder vh = (ArticleVideoViewHolder) holder;
                mVideoViewHolders.put(idx, vh);
                vh.bind(vld.getVideoEntry(), vld.isAutoplay());
                break;
            }

            // Headers and plain text only get LinkMovementMethod when the paragraph contains at
            // least one link span.
            case VIEW_TYPE_HEADER:
            case VIEW_TYPE_HEADER2:
            case VIEW_TYPE_HEADER3:
            case VIEW_TYPE_HEADER4:
            case VIEW_TYPE_TEXT: {
                ArticleTextViewHolder vh = (ArticleTextViewHolder) holder;
                TextView textView = vh.getView();
                Spannable paragraph = (Spannable) getData(position);
                if (attachLinkCallbacks(paragraph, getLinkCallback())) {
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                }
                vh.bind(paragraph);
                break;
            }
            // Rebuilds the list paragraph with drawable list markers: it finds the first block
            // span, takes every ListItem inside it, and replaces each with a NumberSpan or
            // BulletSpan over the same range and flags.
            case VIEW_TYPE_LIST: {
                ArticleTextViewHolder vh = (ArticleTextViewHolder) holder;
                TextView textView = vh.getView();
                Spannable text = (Spannable) getData(position);
                RootMarker span = HtmlSplitter.getFirstBlockSpan(text, 0, text.length());
                SpannableStringBuilder builder = SpannableStringBuilder.valueOf(text);
                int spanStart = builder.getSpanStart(span);
                int spanEnd = builder.getSpanEnd(span);
                ListItem[] spans = text.getSpans(spanStart, spanEnd, ListItem.class);
                for (ListItem s : spans) {
                    int order = s.getOrder();
                    int start = builder.getSpanStart(s);
                    int end = builder.getSpanEnd(s);
                    int flags = builder.getSpanFlags(s);
                    builder.removeSpan(s);
                    // A non-negative order marks an ordered item; the zero-based order is
                    // incremented before display, so order 0 shows as item 1. A negative order
                    // becomes a bullet.
                    if (order >= 0) {
                        builder.setSpan(new NumberSpan(++order, numberColor, orderedLeadingMargin, orderedTextSize), start, end, flags);
                    } else {
                        builder.setSpan(new BulletSpan(bulletColor, bulletLeadingMargin, bulletRadius), start, end, flags);
                    }
                    // Looks at the character two positions before the item; if it is not a
                    // newline, a newline is inserted at the item's start. For an item starting at
                    // 10, character 8 is checked, and when it is not '\n' the builder gains one
                    // character at 10 and later spans move right by one.
                    int pos = start - 2;
                    if (pos >= 0 && builder.charAt(pos) != '\n') {
                        builder.insert(start, "\n");
                    }
                }
                if (attachLinkCallbacks(builder, getLinkCallback())) {
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                }
                vh.bind(builder);
                break;
            }
            // The web view receives the article link together with the embed script from the
            // matched SocialEmbed.
            case VIEW_TYPE_SOCIAL_EMBED_FACEBOOK: {
                WebViewViewHolder vh = (WebViewViewHolder) holder;
                SocialEmbed embed = (SocialEmbed) getData(position);
                vh.bind(article.getLink(), embed.getScript());
                break;
            }
            case VIEW_TYPE_SOCIAL_EMBED_INSTAGRAM: {
                WebViewViewHolder vh = (WebViewViewHolder) holder;
                SocialEmbed embed = (SocialEmbed) getData(position);
                vh.bind(article.getLink(), embed.getScript());
                break;
            }

            case VIEW_TYPE_IN_THIS_ARTICLE_HEADER:
                ((InThisArticleHeaderViewHolder) holder).bind((String) getData(position));
                break;

            case VIEW_TYPE_IN_THIS_ARTICLE_ITEM: {
                ((InThisArticleLinkViewHolder) holder).bind((WidgetLinkItem) getData(position));
                break;
            }

            // Registers the holder under its carousel index so setProductCarousel and
            // setProductCarouselAds can rebind it; the article and ads bound here are the ones
            // captured at preparation time.
            case VIEW_TYPE_PRODUCT_CAROUSEL:
                ProductCarouselData data = (ProductCarouselData) getData(position);
                int idx = data.getIndex();
                NativeArticleRecommendedProductsCardViewHolder vh = (NativeArticleRecommendedProductsCardViewHolder) holder;
                productViewHolders.put(idx, vh);
                vh.bind(data.getArticle2(), data.getAdEntries());
                break;

            case VIEW_TYPE_PROMO_MODULE: {
                PromoModule module = (PromoModule) getData(position);
                ((PromoModuleViewHolder) holder).bind(module);
                break;
            }

            case VIEW_TYPE_VIDEO_CAROUSEL: {
                bindVideoCarousel((VideoCarouselViewHolder) holder);
                break;
            }

            case VIEW_TYPE_RECOMMENDED_READING_HEADER:
                ((SimpleTextViewHolder) holder).bindView((CharSequence) getData(position));
                break;
            case VIEW_TYPE_RECOMMENDED_READING_ENTRY:
                ((RecommendedReadingItemViewHolder) holder).bindView(getArticle(), (PregnancyFeed.Entry) getData(position));
                break;
            // The sponsor row is bound only when the prepared pair and both its sponsor and
            // product id list are non-null; otherwise the holder is left as it is.
            case VIEW_TYPE_SPONSORED_CONTENT: {
                Pair<ProductSponsor, List<String>> data2 = (Pair<ProductSponsor, List<String>>) getData(position);
                if (data2 != null) {
                    ProductSponsor sponsor = data2.first;
                    List<String> productIds = data2.second;
                    if (sponsor != null && productIds != null) {
                        ((SponsorViewHolder) holder).bing(sponsor, productIds);
                    }
                }
                break;
            }

            default:
                throw new IllegalStateException(
                        "Unknown view type " + holder.getItemViewType() + ", for position " + position);
        }
    }

    /**
     * Hides the carousel when the video list is null or empty, but still passes the list and the
     * current status to the holder in either case.
     */
    public final void bindVideoCarousel(@NonNull VideoCarouselViewHolder vh) {
        boolean enabled = videoCarouselVideos != null && !videoCarouselVideos.isEmpty();
        vh.itemView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        vh.bind(videoCarouselVideos);
        vh.setVideoStatus(videoStatus);
    }

    /**
     * Rebinds the holder last bound for this carousel index with the latest stored article and
     * ads; nothing happens until that index has been bound at least once.
     */
    public final void bindProductCarousel(int idx) {
        NativeArticleRecommendedProductsCardViewHolder vh = productViewHolders.get(idx);
        if (vh != null) {
            NativeArticle article = nativeArticles.get(idx);
            PregnancyFeed.AbstractAdEntry[] ads = productCarouselAds.get(idx);
            vh.bind(article, ads);
        }
    }

    /**
     * Fills the block list in a fixed order: header blocks, then one block per paragraph, then
     * footer blocks.
     */
    @Override
    public void onPrepareItems(List<ArticleViewTypeDataBlock> items) {
        NativeArticle article = getArticle();
        prepareHeaderItems(items, article);
        prepareParagraphs(items, getParagraphs());
        prepareFooterItems(items, article);
    }

    /**
     * Footer order is promo module, recommended reading, video carousel, then the feedback module
     * last.
     */
    public void prepareFooterItems(@NonNull List<ArticleViewTypeDataBlock> dst, @NonNull NativeArticle src) {
        preparePromoModule(dst, src);
        prepareRecommendedReading(dst, src);
        prepareVideoCarousel(dst);
        prepareFeedbackModule(dst);
    }

    /**
     * The eyebrow and sponsor rows are placed before the title and the rest of the header.
     */
    public void prepareHeaderItems(List<ArticleViewTypeDataBlock> dst, NativeArticle src) {
        prepareEyebrow(dst, src);
        prepareSponsor(dst, src);
        prepareHeader(dst, src);
    }

    /**
     * The updated date is added only when no author row was added, and the header image only when
     * no header video was added; description and the in-this-article widget follow.
     */
    public void prepareHeader(List<ArticleViewTypeDataBlock> dst, NativeArticle src) {
        prepareTitle(dst, src);

        if (!prepareAuthor(dst, src)) {
            prepareUpdatedDate(dst, src);
        }

        if (!prepareVideo(dst, src)) {
            prepareImage(dst, src);
        }

        prepareDescription(dst, src);
        prepareInThisArticle(dst, src);
    }

    /**
     * Paragraphs are handled in array order, which decides both block order and the numbering of
     * inline videos and product carousels.
     */
    public void prepareParagraphs(@NonNull List<ArticleViewTypeDataBlock> dst, @NonNull Spannable[] paragraphs) {
        for (Spannable paragraph : paragraphs) {
            prepareParagraph(dst, paragraph);
        }
    }

    /**
     * Chooses a block from the paragraph's first block marker: images, social embeds, inline
     * videos, product carousels, lists and headers get their own view types, and anything else or
     * no marker at all becomes a text block that allows ads below. When a block is made and a
     * marker exists, the marker's anchor id is copied onto it. No block is added for an unmatched
     * embed, a disabled video or carousel, or an anchor-only list, whose rows
     * prepareInThisArticleItems adds itself.
     */
    public void prepareParagraph(@NonNull List<ArticleViewTypeDataBlock> dst, @NonNull Spannable paragraph) {
        ArticleViewTypeDataBlock item = null;
        RootMarker marker = HtmlSplitter.getFirstBlockSpan(paragraph, 0, paragraph.length());
        if (marker != null) {
            switch (marker.type()) {
                case IMAGE:
                    com.zennezo.html.marker.Image image = (com.zennezo.html.marker.Image) marker;
                    item = new ArticleViewTypeDataBlock<>(VIEW_TYPE_IMAGE_BODY, buildImage(image));
                    break;

                case EMBED_SOCIAL:
                    EmbedSocial embed = (EmbedSocial) marker;
                    NativeArticle article = getArticle();
                    // Every social embed of the article is compared by id, so if several share the
                    // id the last match is used; with no match the item stays null and nothing is
                    // added. A matched embed of a type other than Facebook or Instagram throws.
                    for (SocialEmbed se : article.getSocialEmbeds()) {
                        if (TextUtils.equals(embed.getId(), se.getId())) {
                            switch (se.getType()) {
                                case FACEBOOK:
                                    item = new ArticleViewTypeDataBlock<>(VIEW_TYPE_SOCIAL_EMBED_FACEBOOK, se);
                                    break;
                                case INSTAGRAM:
                                    item = new ArticleViewTypeDataBlock<>(VIEW_TYPE_SOCIAL_EMBED_INSTAGRAM, se);
                                    break;
                                default:
                                    throw new IllegalStateException(
                                            "Unsupported social embed type: " + se.getType()
                                                    + ", article: " + article.getLink());
                            }
                        }
                    }
                    break;

                // Each inline video takes the next index from generateInlineVideoIdx and captures
                // whatever entry and autoplay flag are resolved for that index right now, which
                // may be null and false before setResolvedVideo is called.
                case INLINE_VIDEO:
                    if (isInlineVideosEnabled()) {
                        int idx = generateInlineVideoIdx();
                        item = new ArticleViewTypeDataBlock<>(VIEW_TYPE_VIDEO,
                                new InlineVideoData(idx, getResolvedVideo(idx), isResolvedVideoAutoplay(idx)));
                    }
                    break;

                // Carousels are numbered from 0 in paragraph order; the first carousel reads
                // nativeArticles and productCarouselAds at index 0 as they are at this moment.
                case INLINE_PRODUCT_CAROUSEL:
                    if (inlineProductCarouselsEnabled) {
                        int idx = nextProductCarouselIdx++;
                        item = new ArticleViewTypeDataBlock<>(VIEW_TYPE_PRODUCT_CAROUSEL,
                                new ProductCarouselData(idx, nativeArticles.get(idx), productCarouselAds.get(idx)));
                    }
                    break;

                // A list whose items are all in-page anchor links becomes in-this-article rows;
                // any other list becomes a single list block that allows ads below, after the
                // preceding text block is told not to.
                case ORDERED_LIST:
                case UNORDERED_LIST:
                    if (SimpleArticleAdapter.isAnchorListOnly(paragraph)) {
                        prepareInThisArticleItems(dst, paragraph, marker);
                    } else {
                        item = new ArticleViewTypeDataBlock<>(VIEW_TYPE_LIST, paragraph);
                        item.setAllowAdsBelow(true);
                        SimpleArticleAdapter.clearLastBlockAds(dst);
                    }
                    break;

                // Header levels 2, 3 and 4 map to their own view types; any other level, such as 1
                // or 5, uses VIEW_TYPE_HEADER.
                case HEADER:
                    Header hm = (Header) marker;
                    int viewType;
                    switch (hm.getLevel()) {
                        case 2:
                            viewType = VIEW_TYPE_HEADER2;
                            break;
                        case 3:
                            viewType = VIEW_TYPE_HEADER3;
                            break;
                        case 4:
                            viewType = VIEW_TYPE_HEADER4;
                            break;
                        default:
                            viewType = VIEW_TYPE_HEADER;
                    }
                    item = new ArticleViewTypeDataBlock<>(viewType, paragraph);
                    break;

                default:
                    item = new ArticleViewTypeDataBlock<>(VIEW_TYPE_TEXT, paragraph);
                    item.setAllowAdsBelow(true);
            }
        } else {
            item = new ArticleViewTypeDataBlock<>(VIEW_TYPE_TEXT, paragraph);
            item.setAllowAdsBelow(true);
        }
        if (item != null) {
            if (marker != null) {
                item.setAnchor(marker.getAnchorId());
            }
            dst.add(item);
        }
    }

    /**
     * Rebinds the video holder for this index with the latest resolved data.
     */
    public final void refreshVideo(int idx) {
        // Updates particular view with the new data.
        onNotifyVideoChanged(idx);
    }

    /**
     * Returns the current inline video count and then increments it, so successive calls in one
     * pass give consecutive indices.
     */
    public final int generateInlineVideoIdx() {
        return inlineVideoCount++;
    }

    /**
     * Turns an anchor-only list into one header row, when the list has at least one item, followed
     * by one link row per ListItem. Links are paired with items by position only when both arrays
     * have the same length; otherwise rows get no anchor link. Each title is the item's text
     * without its final character, so an item spanning 10 to 16 yields characters 10 through 14.
     * The last block in dst is then allowed to have ads below it.
     */
    public final void prepareInThisArticleItems(@NonNull List<ArticleViewTypeDataBlock> dst, @NonNull Spannable text, RootMarker marker) {
        boolean trackingAllowed = isTrackingAllowed();
        SpannableStringBuilder b = SpannableStringBuilder.valueOf(text);
        ListItem[] items = b.getSpans(b.getSpanStart(marker), b.getSpanEnd(marker), ListItem.class);
        CustomURLSpan[] links = text.getSpans(b.getSpanStart(marker), b.getSpanEnd(marker), CustomURLSpan.class);
        if (items.length > 0) {
            dst.add(new ArticleViewTypeDataBlock<>(VIEW_TYPE_IN_THIS_ARTICLE_HEADER,
                    getContext().getString(R.string.native_article_in_this_article_header)));
        }
        for (int i = 0, n = items.length; i < n; i++) {
            ListItem item = items[i];
            CustomURLSpan link = null;
            if (links != null && links.length == items.length) {
                link = links[i];
            }
            int start = b.getSpanStart(item);
            int end = b.getSpanEnd(item);
            WidgetLinkItem l = new WidgetLinkItem();
            l.setTitle(b.subSequence(start, end - 1).toString());
            if (link != null) {
                l.setAnchorLink(link.getURL());
            }
            l.setTrackingAllowed(trackingAllowed);
            dst.add(new ArticleViewTypeDataBlock<>(VIEW_TYPE_IN_THIS_ARTICLE_ITEM, l));
        }
        ArticleViewTypeDataBlock last = dst.get(dst.size() - 1);
        last.setAllowAdsBelow(true);
    }

    /**
     * Returns false when no article is set, otherwise the article's own tracking flag; the value
     * is copied into every in-this-article link row.
     */
    public boolean isTrackingAllowed() {
        NativeArticle article = getArticle();
        return article != null && article.isTrackingAllowed();
    }

    /**
     * Adds nothing when the article has no recommended reading widget; otherwise one header row,
     * using the string resource when the widget header is empty, followed by one entry row per
     * link converted to a feed entry.
     */
    public final void prepareRecommendedReading(@NonNull List<ArticleViewTypeDataBlock> dst, @NonNull NativeArticle src) {
        LinkListWidget readList = src.getRecommendedReading();
        if (readList != null) {
            String headerText = readList.getHeader();
            if (TextUtils.isEmpty(headerText)) {
                headerText = getContext().getString(R.string.recommended_reading_title);
            }
            dst.add(new ArticleViewTypeDataBlock<>(VIEW_TYPE_RECOMMENDED_READING_HEADER, headerText));
            for (WidgetLinkItem link : readList.getLinks()) {
                dst.add(new ArticleViewTypeDataBlock<>(VIEW_TYPE_RECOMMENDED_READING_ENTRY, EntryUtils.asPregnancyEntry(link)));
            }
        }
    }

    /**
     * The feedback row needs both a callback and the enabled flag. With a known status it is added
     * only if the article's guid has not been voted on; with no status yet it is always added and
     * setArticleFeedbackStatus can hide it later.
     */
    public final void prepareFeedbackModule(@NonNull List<ArticleViewTypeDataBlock> dst) {
        if (articleFeedbackCallback != null && isFeedbackModuleEnabled()) {
            if (articleFeedbackStatus != null) {
                if (!articleFeedbackStatus.isVotedArticle(getArticle().getGuid())) {
                    dst.add(new ArticleViewTypeDataBlock(VIEW_TYPE_ARTICLE_FEEDBACK));
                }
            } else {
                dst.add(new ArticleViewTypeDataBlock(VIEW_TYPE_ARTICLE_FEEDBACK));
            }
        }
    }

    /**
     * Returns whether an author row was added, which prepareHeader uses to decide whether the
     * updated date row is shown.
     */
    public boolean prepareAuthor(@NonNull List<ArticleViewTypeDataBlock> dst, @NonNull NativeArticle src) {

        boolean added = false;

        if (src.getAuthor() != null) {
            dst.add(new ArticleViewTypeDataBlock<>(VIEW_TYPE_AUTHOR));
            added = true;
        }

        return added;
    }

    /**
     * Same rule as prepareAuthor but adds the detailed author view type; returns whether a row was
     * added.
     */
    public boolean prepareAuthorDetail(@NonNull List<ArticleViewTypeDataBlock> dst, @NonNull NativeArticle src) {

        boolean added = false;

        if (src.getAuthor() != null) {
            dst.add(new ArticleViewTypeDataBlock<>(VIEW_TYPE_AUTHOR_DETAIL));
            added = true;
        }

        return added;
    }

    /**
     * The header video always uses index 0, the index reserved by onBeforePrepareItems through
     * getSupportedArticleVideosCount, and captures its resolved entry and autoplay flag at this
     * moment. Returns whether it was added, so prepareHeader can skip the header image.
     */
    public boolean prepareVideo(@NonNull List<ArticleViewTypeDataBlock> dst, @NonNull NativeArticle src) {

        boolean added = false;

        if (src.getVideos().length > 0) {
            dst.add(new ArticleViewTypeDataBlock<>(VIEW_TYPE_VIDEO,
                    new InlineVideoData(0, getResolvedVideo(0), isResolvedVideoAutoplay(0))));

            added = true;
        }

        return added;
    }

    /**
     * Only the first promo module is shown, even when the article has several.
     */
    public void preparePromoModule(@NonNull List<ArticleViewTypeDataBlock> dst, @NonNull NativeArticle src) {
        PromoModule[] modules = src.getPromoModules();
        if (modules != null && modules.length > 0) {
            dst.add(new ArticleViewTypeDataBlock<>(VIEW_TYPE_PROMO_MODULE, modules[0]));
        }
    }

    /**
     * The carousel row is added whenever the flag is on; whether it is visible depends on the
     * video list at bind time.
     */
    public void prepareVideoCarousel(List<ArticleViewTypeDataBlock> dst) {
        if (videoCarouselEnabled) {
            dst.add(new ArticleViewTypeDataBlock<>(VIEW_TYPE_VIDEO_CAROUSEL));
        }
    }

    public void prepareDescription(@NonNull List<ArticleViewTypeDataBlock> dst, @NonNull NativeArticle src) {
        if (!TextUtils.isEmpty(src.getDescription())) {
            dst.add(new ArticleViewTypeDataBlock<>(VIEW_TYPE_DESC));
        }
    }

    /**
     * Long.MIN_VALUE is treated as no date, so any other value adds the updated date row.
     */
    public void prepareUpdatedDate(@NonNull List<ArticleViewTypeDataBlock> dst, @NonNull NativeArticle src) {

        if (src.getLastUpdatedDate() != Long.MIN_VALUE) {
            dst.add(new ArticleViewTypeDataBlock<>(VIEW_UPDATED_DATE));
        }
    }

    public void prepareTitle(@NonNull List<ArticleViewTypeDataBlock> dst, @NonNull NativeArticle src) {
        if (!TextUtils.isEmpty(src.getTitle())) {
            dst.add(new ArticleViewTypeDataBlock<>(VIEW_TYPE_TITLE));
        }
    }

    /**
     * The sponsor row carries the sponsor and the content ids from the article's tracking config
     * as one Pair, unpacked again in onBindViewHolder.
     */
    public void prepareSponsor(List<ArticleViewTypeDataBlock> dst, NativeArticle src) {
        ProductSponsor sponsor = src.getProductSponsor();
        if (sponsor != null) {
            dst.add(new ArticleViewTypeDataBlock<>(VIEW_TYPE_SPONSORED_CONTENT, Pair.create(sponsor, src.getTrackingConfig().getContentIds())));
        }
    }

    public void prepareEyebrow(@NonNull List<ArticleViewTypeDataBlock> dst, @NonNull NativeArticle src) {
        Eyebrow eyebrow = src.getEyebrow();
        if (eyebrow != null && !TextUtils.isEmpty(eyebrow.getText())) {
            dst.add(new ArticleViewTypeDataBlock<>(VIEW_TYPE_EYEBROW));
        }
    }

    public void prepareImage(@NonNull List<ArticleViewTypeDataBlock> dst, @NonNull NativeArticle src) {
        if (src.getImages().length > 0) {
            dst.add(new ArticleViewTypeDataBlock<>(VIEW_TYPE_IMAGE_HEADER));
        }
    }

    /**
     * Adds a header row with the widget name and one row per link, then marks the last row added
     * as allowing ads below; when the widget has no links that last row is the header itself.
     */
    public void prepareInThisArticle(@NonNull List<ArticleViewTypeDataBlock> dst, @NonNull NativeArticle src) {
        LinkListWidget inThisArticle = src.getInThisArticle();
        if (inThisArticle != null) {
            List<WidgetLinkItem> linkItems = inThisArticle.getLinks();
            dst.add(new ArticleViewTypeDataBlock<>(VIEW_TYPE_IN_THIS_ARTICLE_HEADER,
                    inThisArticle.getName()));
            for (WidgetLinkItem item : linkItems) {
                dst.add(new ArticleViewTypeDataBlock<>(VIEW_TYPE_IN_THIS_ARTICLE_ITEM, item));
            }
            // Allow ads below the last link
            ArticleViewTypeDataBlock last = dst.get(dst.size() - 1);
            last.setAllowAdsBelow(true);
        }
    }

    /**
     * Stores the carousel article and rebinds its holder only when it differs from what is stored,
     * and returns whether it changed.
     */
    @Override
    public boolean setProductCarousel(int idx, @Nullable NativeArticle article) {
        NativeArticle prev = nativeArticles.get(idx);
        if (!ObjectsCompat.equals(prev, article)) {
            nativeArticles.put(idx, article);
            bindProductCarousel(idx);
            return true;
        }
        return false;
    }

    /**
     * ObjectsCompat.equals on arrays compares references, so a new array with the same entries
     * still counts as a change and triggers a rebind.
     */
    @Override
    public void setProductCarouselAds(int idx, @Nullable PregnancyFeed.AbstractAdEntry[] ads) {
        PregnancyFeed.AbstractAdEntry[] prev = productCarouselAds.get(idx);
        if (!ObjectsCompat.equals(prev, ads)) {
            productCarouselAds.put(idx, ads);
            bindProductCarousel(idx);
        }
    }

    /**
     * Returns null for a video index that has not been resolved.
     */
    public final PregnancyFeed.VideoEntry getResolvedVideo(int idx) {
        return resolvedVideos.get(idx);
    }

    public final boolean isResolvedVideoAutoplay(int idx) {
        return resolvedVideoFlags.get(idx);
    }

    /**
     * Always stores the entry and autoplay flag and rebinds the holder for that index, with no
     * equality check, so repeated calls rebind each time.
     */
    @Override
    public void setResolvedVideo(int idx, @Nullable PregnancyFeed.VideoEntry videoEntry, boolean autoPlay) {
        resolvedVideos.put(idx, videoEntry);
        resolvedVideoFlags.put(idx, autoPlay);
        refreshVideo(idx);
    }

    /**
     * Lists are compared element by element; only a real change stores the new list and rebinds an
     * existing carousel holder.
     */
    @Override
    public void setVideoCarouselVideos(@Nullable List<PregnancyFeed.VideoEntry> videos) {
        if (!Objects.equals(videoCarouselVideos, videos)) {
            videoCarouselVideos = videos;
            if (videoCarouselViewHolder != null) {
                bindVideoCarousel(videoCarouselViewHolder);
            }
        }
    }

    /**
     * Stores the status and rebinds the carousel holder only when the status changes.
     */
    @Override
    public void setVideoStatus(@Nullable VideoStatus status) {
        if (!Objects.equals(videoStatus, status)) {
            videoStatus = status;
            if (videoCarouselViewHolder != null) {
                bindVideoCarousel(videoCarouselViewHolder);
            }
        }
    }

    /**
     * On a changed, non-null status, shows the existing feedback row if this article's guid has
     * not been voted on and hides it otherwise; setting the status to null leaves the row's
     * visibility as it was.
     */
    @Override
    public void setArticleFeedbackStatus(@Nullable ArticleFeedbackStatus feedbackStatus) {
        if (!Objects.equals(articleFeedbackStatus, feedbackStatus)) {
            articleFeedbackStatus = feedbackStatus;
            if (articleFeedbackViewHolder != null && articleFeedbackStatus != null) {
                if (!articleFeedbackStatus.isVotedArticle(getArticle().getGuid())) {
                    articleFeedbackViewHolder.itemView.setVisibility(View.VISIBLE);
                } else {
                    articleFeedbackViewHolder.itemView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    @Nullable
    public NativeProductsCallback getProductCallback() {
        return productCallback;
    }

    @Nullable
    public WeekByWeekBuilder.Callback getVideoCarouselCallback() {
        return videoCarouselCallback;
    }

    /**
     * Counts at most one video per article, the header video, so inline video numbering starts at
     * 1 when one exists and at 0 otherwise.
     */
    @Override
    public int getSupportedArticleVideosCount(@NonNull NativeArticle article) {
        return article.getVideos().length > 0 ? 1 : 0;
    }

    @NonNull
    public PromoModuleCallback getPromoModuleListener() {
        return promoModuleCallback;
    }

    public boolean isInlineVideosEnabled() {
        return inlineVideosEnabled;
    }

    public boolean isFeedbackModuleEnabled() {
        return feedbackModuleEnabled;
    }

    public void setInlineVideosEnabled(boolean inlineVideosEnabled) {
        this.inlineVideosEnabled = inlineVideosEnabled;
    }

    public void setInlineProductCarouselsEnabled(boolean inlineProductCarouselsEnabled) {
        this.inlineProductCarouselsEnabled = inlineProductCarouselsEnabled;
    }

    public void setVideoCarouselEnabled(boolean videoCarouselEnabled) {
        this.videoCarouselEnabled = videoCarouselEnabled;
    }

    public void setVideoCarouselCallback(WeekByWeekBuilder.Callback callback) {
        this.videoCarouselCallback = callback;
    }

    @Override
    @Nullable
    public AdsTrackingInfoProvider getTrackingInfoProvider() {
        return adsTrackingInfoProvider;
    }

    public void setRecommendedReadingsCallback(@Nullable WeekByWeekBuilder.Callback callback) {
        this.recommendedReadingsCallback = callback;
    }

    public void setFeedbackModuleEnabled(boolean enabled) {
        this.feedbackModuleEnabled = enabled;
    }

    public void setArticleFeedbackCallback(@Nullable ArticleFeedbackCallback callback) {
        this.articleFeedbackCallback = callback;
    }

    /**
     * Copies the block's allow-ads-below flag onto the item view through AdsLinearLayout;
     * positions without a block leave the view unchanged.
     */
    public void setAllowAdsFlag(@NonNull RecyclerView.ViewHolder vh, int position) {
        ArticleViewTypeDataBlock block = getItem(position);
        if (block != null) {
            AdsLinearLayout.setAllowAdsBelow(vh.itemView, block.isAllowAdsBelow());
        }
    }

    /**
     * Holders that implement OnAttachListener are told when their view enters or leaves the
     * window, after the base adapter has handled the event.
     */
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

// Inner Classes

    public static class ProductCarouselData {

        /**
         * Index and data of one inline product carousel, captured when the block is prepared;
         * later updates go through the adapter's keyed arrays instead.
         */
        public final int index;
        @Nullable
        public final NativeArticle article;
        @Nullable
        public final PregnancyFeed.AbstractAdEntry[] adEntries;

        public ProductCarouselData(int index, @Nullable NativeArticle article,
                                   @Nullable PregnancyFeed.AbstractAdEntry[] adEntries) {
            this.index = index;
            this.article = article;
            this.adEntries = adEntries;
        }

        @Nullable
        public PregnancyFeed.AbstractAdEntry[] getAdEntries() {
            return adEntries;
        }

        public int getIndex() {
            return index;
        }

        public @Nullable
        NativeArticle getArticle2() {
            return article;
        }
    }

    public static class InlineVideoData {

        /**
         * Index and data of one video block, captured when the block is prepared; later resolution
         * reaches the bound holder through onNotifyVideoChanged rather than through this object.
         */
        public final int index;
        @Nullable
        public final PregnancyFeed.VideoEntry videoEntry;
        public boolean autoplay;

        public InlineVideoData(int index, @Nullable PregnancyFeed.VideoEntry videoEntry, boolean autoplay) {
            this.index = index;
            this.videoEntry = videoEntry;
            this.autoplay = autoplay;
        }

        public int getIndex() {
            return index;
        }

        public
        @Nullable
        PregnancyFeed.VideoEntry getVideoEntry() {
            return videoEntry;
        }

        public boolean isAutoplay() {
            return autoplay;
        }
    }
}
