/*
 * Renders one article into a scrolling layout and reports its ads, links and tracking. showArticle
 * drives the flow. It picks a FeedAdapterBuilder from the article's type id and wires this
 * fragment's callbacks into it. It collects urls and ArticleLinks from the article's spans, builds
 * articleBuilder, and posts the results as numbered messages to handler. A holder shown before
 * onViewCreated has run is parked in pendingItem and replayed in onStart. Ads arrive later through
 * onAds, which writes them into articleBuilder. currentItem, articleBuilder, adapter and handler
 * are the state shared across the lifecycle methods.
 */
package com.zennezo.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import com.zennezo.R;
import com.zennezo.ad.Ad;
import com.zennezo.ad.AdManager;
import com.zennezo.ad.AdOptions;
import com.zennezo.ad.AdUtils;
import com.zennezo.ad.BannerAdRequest;
import com.zennezo.ad.CorrelatorProvider;
import com.zennezo.ad.RecommendedProductAdLoaderCallback;
import com.zennezo.ad.viewholders.ProductRoundupProductAdViewHolder;
import com.zennezo.ui.NavigationUtils;
import com.zennezo.ui.feeding.FeedCallbacks;
import com.zennezo.ui.video.VideoActivity;
import com.zennezo.ui.view.AdsLinearLayout;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.CustomTabsProvider;
import com.zennezo.utils.BaseLoaderHelper;

import app.account.AccountProfile;
import app.account.UserState;
import com.zennezo.content.model.PregnancyFeed.DFPAdEntry;
import app.collections.ActivityRegistry;
import app.ads2.VideoEntry;
import app.ui.widgets.AdSlotCallbacks;
import app.ui.widgets.AdsInsertionHandler;
import app.ui.widgets.BannerAdSlotCallbacks;
import app.ui.widgets.BannerAdsAdapter;
import app.article.adapter.AdsInjectingAdapter;
import app.article.adapter.ArticleAdapter;
import app.article.adapter.FeedAdapterBuilder;
import app.article.adapter.FeedAdapterFactory;
import app.article.adapter.FeedItemListener;
import app.article.adapter.FeedItemListener2;
import app.article.adapter.GroupedRoundupAdapterBuilder;
import app.article.adapter.HeaderCachingAdapter;
import app.article.adapter.MilestoneTaskFeedBuilder;
import app.article.adapter.ProductRoundupAdapter;
import app.article.adapter.RoundupAdapterBuilder;
import app.loaders2.AbstractArticleLoader;
import app.loaders2.UserArticleIdsLoader;
import content.articles.AdSettings;
import content.articles.Article;
import content.articles.ArticleCard;
import content.articles.ArticleGroup;
import content.articles.ArticleImage;
import content.articles.ArticleLink;
import content.articles.PromoTrackerInfo;
import content.articles.SlideItem;
import content.articles.ImageInfo;
import com.zennezo.tracking.ProductTrackingInfo;
import app.adapter2.LinkClickListener;
import app.dialog2.ResultCallback;
import app.deeplink.DeepLinkHandler;
import app.loaders.SpannableBundle;
import app.loaders.SpannableGridArticle;
import app.loaders.SpannableHolder;
import app.loaders.SpannableListArticle;
import app.imageloader.BitmapShaders;
import app.imageloader.ImageLoader;
import app.consent.util.IntentActions;
import app.feed.ui.LinkClickHandler;
import app.feed.model.AccountSettings;
import com.zennezo.html.marker.Image;
import com.zennezo.html.marker.InlineCarousel;
import com.zennezo.html.marker.InlineVideo;
import app.tracking4.ContentItem;
import app.tracking4.KeyValue;
import app.sync2.ProviderUtils;
import app.tracking4.ScreenSourceContext;
import app.tracking4.TrackingHub;
import app.tracking4.TrackingManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.TreeMap;

/**
 * Receives product ads through onAds, results through ResultCallback, and in-article link taps
 * through onLinkClicked. The host activity must implement FragmentActionListener and
 * CustomTabsProvider, which onAttach requires.
 */
public class NativeArticleFragment extends BaseCallbackFragment implements
        RecommendedProductAdLoaderCallback.Listener,
        ResultCallback,
    LinkClickListener {

    /**
     * Each key is the class name plus a suffix, so it stays distinct from keys other classes put
     * in the same Bundle.
     */
    public static final String EXTRA_URL = NativeArticleFragment.class.getName() + ".URL";
    public static final String EXTRA_VIDEO_CONFIG =
        NativeArticleFragment.class.getName() + ".VIDEO_CONFIG";
    public static final String EXTRA_PRODUCT_URL =
        NativeArticleFragment.class.getName() + ".PRODUCT_URL";
    public static final String EXTRA_PENDING_ANCHOR_LINK_FRAGMENT =
        NativeArticleFragment.class.getName() + ".PENDING_ANCHOR_LINK_FRAGMENT";
    /**
     * Used as an AppCache key rather than a Bundle key. onSaveInstanceState stores the adapter
     * state under it, and showArticle removes it.
     */
    public static final String EXTRA_ADAPTER_STATE =
        NativeArticleFragment.class.getName() + ".ADAPTER_STATE";
    public static final String EXTRA_ARTICLE =
        NativeArticleFragment.class.getName() + ".ARTICLE";
    /**
     * The saved value is the shown article's title. showArticle compares it with the next topic
     * page's title.
     */
    public static final String EXTRA_ARTICLE_GUID =
        NativeArticleFragment.class.getName() + ".ARTICLE_GUID";
    public static final String EXTRA_PLAYLIST_ID =
        NativeArticleFragment.class.getName() + ".PLAYLIST_ID";
    public static final String EXTRA_PLAYLIST_PROVIDER =
        NativeArticleFragment.class.getName() + ".PLAYLIST_PROVIDER";
    public static final String EXTRA_VIDEO_SHARE_URL =
        NativeArticleFragment.class.getName() + ".VIDEO_SHARE_URL";

    public static final String SOURCE_TAG = IntentActions.SOURCE_KEY;

    /**
     * applyAdSettings compares an article's zone unit id against this value to decide whether it
     * sets the ad adapter's enabled flag.
     */
    public static final String AD_UNIT_ID =
        Ad.createNativeArticlesUnitId("/cs/corppages");
    public static final int SCROLL_VIEW_ID = R.id.article_scroll_view;

    /**
     * Parent of all article views. It stays null until onViewCreated, and showArticle defers any
     * holder it gets while this is null.
     */
    public AdsLinearLayout adsLayout;
    /**
     * The holder on screen, or null before the first article is shown. getArticle, isDisplayable
     * and isScreenTrackable all read it.
     */
    public SpannableHolder currentItem;
    /**
     * Holds a holder that reached showArticle before the layout existed. onStart passes it back to
     * showArticle, which clears it once rendering proceeds.
     */
    public SpannableHolder pendingItem;
    /**
     * Created by createAdapter in onViewCreated. applyAdSettings and onViewCreated configure it
     * only when it is an AdsInsertionHandler.
     */
    public AdSlotCallbacks adapter;
    /**
     * Created lazily by showArticle or loadAdsForArticle. showArticle refreshes it for every newly
     * shown article, and the ad loader takes its current value.
     */
    public CorrelatorProvider correlatorProvider;

    // Image urls collected from the displayed article.
    public String[] linkTexts;

    public String sectionName;
    public String pageName;
    public String subSection;
    /**
     * Restored from saved state. showArticle consumes it once and sends it as message 3, so it
     * applies only to the next rendered article.
     */
    public String pendingAnchorLink;

    /**
     * The adapter built for the current article. onAds writes ads into it by index, and
     * onSaveInstanceState saves its state.
     */
    public ArticleAdapter articleBuilder;
    public FragmentActionListener articleListener;
    public CustomTabsProvider appConfig;
    public ArrayList links;
    /**
     * Rebuilt on every onStart with this fragment's androidx LoaderManager.
     */
    public ArticleLoader contentLoader;
    /**
     * Restored from saved state. Holds the title of the article shown before the fragment was
     * recreated.
     */
    public String articleGuid;
    /**
     * Created on first use in showArticle and cleared in onDestroyView, so a new view gets a new
     * instance.
     */
    public ImageLoader lifecycleHelper;

    /**
     * Created in onViewCreated. showArticle posts messages 0 to 5 to it, and onDestroyView removes
     * what is still queued for 0 to 6.
     */
    public FragmentMessageHandler handler;
    public NestedScrollView scrollView;

    /**
     * Lifecycle hooks drive it: runRefresh on start, runReload on resume, runRetryAlt on pause,
     * runPrivacy on stop, and runRetry plus unregisterAll when the view is destroyed.
     */
    public final RequestActionsFragment requestActions = new RequestActionsFragment();
    public final ProfileLoaderCallbacks viewCallback = new ProfileLoaderCallbacks(this);
    /**
     * Passed to the loader 0 restart in loadAdsForArticle.
     */
    public final MultiLoaderCallbacks2 articleLoaderCallback = new MultiLoaderCallbacks2(this, 1);
    public final LinkClickHandler spanClickListener = new LinkClickHandler(this, 4);
    public final CommunityPostCallbacks touchListener = new CommunityPostCallbacks(this);
    public final ItemsLoaderCallbacks adsListener = new ItemsLoaderCallbacks(this);
    public final FeedCallbacks feedingListener = new FeedCallbacks(this, 2);
    public final ProfileLoaderCallbacks recyclerListener = new ProfileLoaderCallbacks(this);
    public final BannerAdListener itemClickListener = new BannerAdListener(this);
    /**
     * adClickListener and adLoaderCallback share a type with articleLoaderCallback but are built
     * with different int arguments. showArticle hands adClickListener to the roundup builder.
     */
    public final MultiLoaderCallbacks2 adClickListener = new MultiLoaderCallbacks2(this, 2);
    public final MultiLoaderCallbacks2 adLoaderCallback = new MultiLoaderCallbacks2(this, 0);
    public final CommunityPostCallbacks scrollListener = new CommunityPostCallbacks(this);
    public final ItemsLoaderCallbacks adsCallback = new ItemsLoaderCallbacks(this);

    /**
     * Converts the list into a BannerAdRequest array, and a null list clears the requests with
     * null. Does nothing when the fragment's adapter is not a BannerAdSlotCallbacks.
     */
    public static void setAdapterAds(@NonNull NativeArticleFragment fragment,
        @Nullable List adRequests) {
        AdSlotCallbacks adapter = fragment.adapter;
        if (adapter instanceof BannerAdSlotCallbacks) {
            BannerAdRequest[] requests;
            if (adRequests == null) {
                requests = null;
            } else {
                requests = (BannerAdRequest[]) adRequests.toArray(
                    new BannerAdRequest[adRequests.size()]);
            }
            ((BannerAdsAdapter) adapter).setRequests(requests);
        }
    }

    /**
     * Writes the arguments that onCreate reads back. The description becomes sectionName,
     * listTitle becomes subSection, and the subtitle becomes pageName.
     */
    public static void putTrackingArgs(@NonNull Bundle outArgs,
        @NonNull ContentItem feedItem, String listTitle) {
        String section = feedItem.getDescription();
        String pageName = feedItem.getSubtitle();
        String carouselImageUrl = feedItem.getImageUrl();
        outArgs.putString(IntentActions.EXTRA_DESCRIPTION, section);
        outArgs.putString(IntentActions.EXTRA_SUB_SECTION, listTitle);
        outArgs.putString(IntentActions.EXTRA_PAGE_NAME, pageName);
        outArgs.putString(IntentActions.EXTRA_IMAGE_URL, carouselImageUrl);
    }

    /**
     * The LinkedHashMap keeps insertion order, so the five properties come out in the order they
     * are put. The page type uses the same id grouping as getTrackingInfo. For example, id 458753
     * gives "topic_page" and any unlisted id gives "standard".
     */
    public static LinkedHashMap<String, String> buildInternalTrackingMap(String source,
        String subSource, Article article) {
        LinkedHashMap<String, String> properties = new LinkedHashMap<>();

        String internalPageType;
        switch (article.id) {
            case 196609:
                internalPageType = "slideshow";
                break;
            case 327681:
                internalPageType = "roundup";
                break;
            case 393217:
            case 458753:
                internalPageType = "topic_page";
                break;
            default:
                internalPageType = "standard";
                break;
        }
        properties.put("internal_subsource", subSource);
        properties.put("internal_section", source);
        properties.put("internal_page_type", internalPageType);
        properties.put("internal_page_id", article.subtitle);
        properties.put("internal_content_stage_name", article.body);
        return properties;
    }

    /**
     * Types 1 to 8 append a segment to FEEDING_URI, and 9 to 14 append one to TRACKER_URI. Type 0
     * and any other value return null. For example, 7 gives FEEDING_URI/tummy-time and 10 gives
     * TRACKER_URI/custom.
     */
    @Nullable
    public static Uri getFeedingUri(int trackerType) {
        final Uri uri;
        switch (trackerType) {
        case 0:
            uri = null;
            break;
        case 1:
            uri = Uri.withAppendedPath(IntentActions.FEEDING_URI, "breastfeeding");
            break;
        case 2:
            uri = Uri.withAppendedPath(IntentActions.FEEDING_URI, "bottlefeeding");
            break;
        case 3:
            uri = Uri.withAppendedPath(IntentActions.FEEDING_URI, "pumping");
            break;
        case 4:
            uri = Uri.withAppendedPath(IntentActions.FEEDING_URI, "diaper");
            break;
        case 5:
            uri = Uri.withAppendedPath(IntentActions.FEEDING_URI, "sleep");
            break;
        case 6:
            uri = Uri.withAppendedPath(IntentActions.FEEDING_URI, "custom");
            break;
        case 7:
            uri = Uri.withAppendedPath(IntentActions.FEEDING_URI, "tummy-time");
            break;
        case 8:
            uri = Uri.withAppendedPath(IntentActions.FEEDING_URI, "solid-food");
            break;
        case 9:
            uri = Uri.withAppendedPath(IntentActions.TRACKER_URI, "symptoms");
            break;
        case 10:
            uri = Uri.withAppendedPath(IntentActions.TRACKER_URI, "custom");
            break;
        case 11:
            uri = Uri.withAppendedPath(IntentActions.TRACKER_URI, "memory");
            break;
        case 12:
            uri = Uri.withAppendedPath(IntentActions.TRACKER_URI, "medication");
            break;
        case 13:
            uri = Uri.withAppendedPath(IntentActions.TRACKER_URI, "baby_kicks");
            break;
        case 14:
            uri = Uri.withAppendedPath(IntentActions.TRACKER_URI, "weight");
            break;
        default:
            uri = null;
        }
        return uri;
    }

    /**
     * Appends the url of every InlineCarousel, body by body, in span order. Duplicates are
     * kept, and an empty array adds nothing.
     */
    public static void collectImageUrls(@NonNull Spannable[] spannableBodies,
        @NonNull LinkedList resList) {
        for (Spannable spannable : spannableBodies) {
            // The range 0 to length covers the whole text, and getSpans returns the spans in the
            // order they appear.
            InlineCarousel[] spans = spannable.getSpans(0, spannable.length(),
                InlineCarousel.class);
            for (InlineCarousel span : spans) {
                resList.add(span.link);
            }
        }
    }

    /**
     * Appends the url of every Image in the same order rules as collectImageUrls.
     */
    public static void collectLinkUrls(@NonNull Spannable[] spannableBodies,
        @NonNull LinkedList resList) {
        for (Spannable spannable : spannableBodies) {
            Image[] spans = spannable.getSpans(0, spannable.length(), Image.class);
            for (Image span : spans) {
                resList.add(span.link);
            }
        }
    }

    /**
     * One ArticleLink per InlineVideo (video id, provider). Alt text comes from the article summary and caption
     * from its body, so all links from one article share them.
     */
    public static void collectSpanLinks(@NonNull Spannable spannable,
        @NonNull Article item, @NonNull LinkedList linkList) {
        // A body with no InlineVideo spans adds nothing.
        for (InlineVideo videoSpan :
            spannable.getSpans(0, spannable.length(), InlineVideo.class)) {
            ArticleLink articleLink = new ArticleLink(videoSpan.id, videoSpan.provider);
            articleLink.text = videoSpan.provider;
            articleLink.altText = item.summary;
            articleLink.caption = item.body;
            linkList.add(articleLink);
        }
    }

    /**
     * Runs collectSpanLinks on each body in array order, so links stay grouped by body.
     */
    public static void collectAllSpanLinks(@NonNull Spannable[] spannables,
        @NonNull Article item, @NonNull LinkedList resList) {
        for (Spannable spannable : spannables) {
            collectSpanLinks(spannable, item, resList);
        }
    }

    /**
     * Walks groups, then cards, in array order and skips any card whose link is null. An empty
     * group contributes nothing.
     */
    public static void collectSectionLinks(@NonNull ArticleGroup[] groups,
        @NonNull LinkedList resList) {
        for (ArticleGroup group : groups) {
            ArticleCard[] items = group.items;
            for (ArticleCard item : items) {
                ArticleLink link = item.link;
                if (link != null) {
                    resList.add(link);
                }
            }
        }
    }

    /**
     * The host check keeps loader lookups from running when the fragment is not attached. The
     * sweep stops at the first id with no loader, so gaps end it early. With loaders at 3, 4 and
     * 6, only 3 and 4 are destroyed. Id 103 is the last one that can be reached.
     */
    @Override
    public final void onAccountValidated(AccountProfile profileRequest,
        AccountSettings settings) {
        if (getHost() != null) {
            loader2.LoaderManager2 loaderManager = loader2.LoaderManager.getInstance(this);
            // Destroys loaders with ids 3..103 until the first missing one.
            for (int id = 3; loaderManager.getLoader(id) != null && id <= 103; id++) {
                NavigationUtils.destroyLoader(loaderManager, id);
            }
        }
    }

    /**
     * Stays false until showArticle has set currentItem.
     */
    @Override
    public final boolean isScreenTrackable() {
        return super.isScreenTrackable() && currentItem != null;
    }

    /**
     * Starts from a copy of the parent context. The parent's subSource is kept when non-empty,
     * otherwise pageName or "homescreen" is used. section is always overwritten: known
     * descriptions map to short names, and an empty or unknown description gives null. pageType
     * and pageId are set only while an article is shown.
     */
    @NonNull
    @Override
    public ScreenSourceContext getTrackingInfo() {
        ScreenSourceContext source = new ScreenSourceContext(getParentTrackingInfo());

        if (TextUtils.isEmpty(source.subSource)) {
            source.subSource = ProviderUtils.firstNonEmpty(pageName, "homescreen");
        }
        String description = getDescription();
        String section;
        if (!TextUtils.isEmpty(description)) {
            switch (description) {
                case "Healing":
                    section = "healing";
                    break;
                case "Consent":
                    section = "consent";
                    break;
                case "Initial_registration":
                    section = "registration";
                    break;
                case "Parenting":
                    section = "baby";
                    break;
                case "TTC":
                    section = "ttc";
                    break;
                case "My_pregnancy":
                    section = "preg";
                    break;
                case "Settings":
                case "Update_profile":
                    section = "settings";
                    break;
                default:
                    section = null;
                    break;
            }
        } else {
            section = null;
        }
        source.section = section;
        Article article = getArticle();
        if (article != null) {
            String pageType;
            switch (article.id) {
                case 196609:
                    pageType = "slideshow";
                    break;
                case 327681:
                    pageType = "roundup";
                    break;
                case 393217:
                case 458753:
                    pageType = "topic_page";
                    break;
                default:
                    pageType = "standard";
                    break;
            }
            source.pageType = pageType;
            source.pageId = article.subtitle;
        }
        return source;
    }

    @Override
    public String getSubtitle() {
        return "Native_article";
    }

    /**
     * Sends the screen view with "Native_article" and sectionName, then sends the content view
     * through trackArticleLoad.
     */
    @Override
    public void onFirstScreenView() {
        getTracker().trackScreenView(requireActivity(),
            getSubtitle(), getDescription(), null);
        trackArticleLoad(getArticle());
    }

    @Override
    public void onScreenTracked() {
        getArticle();
        reportPageExit();
    }

    @Override
    public String getDescription() {
        return sectionName;
    }

    @Override
    public String getImageUrl() {
        return "content_detail";
    }

    @Override
    public final void onLinkClicked(String url) {
        Article article = getArticle();
        if (article == null) {
            return;
        }
        Uri summaryUrl = Uri.parse(article.summary);
        Uri itemUrl = Uri.parse(url);

        if (summaryUrl.getHost() == null || itemUrl.getHost() == null ||
            summaryUrl.getPath() == null || itemUrl.getPath() == null) {
            return;
        }

        if (!summaryUrl.getHost().equals(itemUrl.getHost())
            || !summaryUrl.getPath().equals(itemUrl.getPath())) {
            openLink(url);
        }
    }

    /**
     * Finds the view tagged with the given anchor and smoothly scrolls to it.
     */
    public final boolean findAndScrollToAnchor(@NonNull final String anchorLink,
        @NonNull final ViewGroup parent) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child != null) {
                Object tag = child.getTag(R.id.tag_anchor_link);
                // The tag's toString must match exactly. The comparison is case-sensitive and
                // nothing is trimmed.
                if (tag != null && TextUtils.equals(tag.toString(), anchorLink)) {
                    Rect anchorRect = new Rect();
                    CommonUtils.getRelativeHitRect(child, adsLayout, anchorRect);

                    final int additionalVerticalSpace;
                    ViewGroup.LayoutParams lp = child.getLayoutParams();
                    if (lp instanceof ViewGroup.MarginLayoutParams) {
                        additionalVerticalSpace = ((ViewGroup.MarginLayoutParams) lp).topMargin;
                    } else {
                        additionalVerticalSpace = 0;
                    }
                    int targetY = anchorRect.top - additionalVerticalSpace;
                    scrollView.smoothScrollTo(0, targetY, 250);
                    return true;
                } else if (child instanceof ViewGroup) {
                    if (findAndScrollToAnchor(anchorLink, (ViewGroup) child)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void onResultCancelled(int id, Bundle args) {
    }

    /**
     * Returns null whenever no article has been shown yet.
     */
    @Nullable
    public final Article getArticle() {
        SpannableHolder holder = currentItem;
        return holder == null ? null : holder.article;
    }

    /**
     * An empty link does nothing. When the article is displayable and isMissingOrInactive accepts
     * it, subSection is written into article.detail.description before the tap event params are
     * built.
     */
    public final void handleAnchorLink(String anchorLink) {
        if (TextUtils.isEmpty(anchorLink)) {
            return;
        }
        Article article = getArticle();
        if (isDisplayable()) {
            TrackingManager trackingManager = getTracker();
            String description = getDescription();
            final String subSection = this.subSection;
            if (TrackingManager.isMissingOrInactive(article)) {
                article.detail.description = subSection;
                trackingManager.dispatchEvent(null, "Tap_anchor_link",
                    trackingManager.buildContentParams(description, "Native_article", null,
                        article));
            }
        }
        String anchorToFind;
        // Only one leading '#' is removed: "#faq" searches for "faq", while "##faq" searches for
        // "#faq".
        if (anchorLink.startsWith("#")) {
            anchorToFind = anchorLink.substring(1);
        } else {
            anchorToFind = anchorLink;
        }
        findAndScrollToAnchor(anchorToFind, adsLayout);
    }

    /**
     * True while nothing is shown, and after that it follows the current article's enabled flag.
     */
    @Override
    public final boolean isDisplayable() {
        return currentItem == null || currentItem.article.enabled;
    }

    public boolean isFirstYearOrToddler(@NonNull Article feedItem) {
        // Masking off the low 16 bits and comparing with 65536 matches ids 65536 through 131071,
        // which includes 65537, 65538 and 65540. The title is then compared without case, so id
        // 65537 titled "first year" in CHILD mode returns true.
        if (((~65535) & feedItem.id) == 65536
            && getCurrentRequest().getMode() == UserState.CHILD) {
            final String slug = feedItem.detail.title;
            return "First Year".equalsIgnoreCase(slug) || "Toddler".equalsIgnoreCase(slug);
        }
        return false;
    }

    /**
     * Id 327681 starts the recommended-product ad loader at id 1, and its results reach onAds with
     * id 1. Any other id restarts loader 0 with the article as a parcel. restartLoader drops an
     * earlier loader with the same id, so only the latest request delivers.
     */
    public void loadAdsForArticle(@NonNull Article feedItem) {
        loader2.LoaderManager2 loaderManager = loader2.LoaderManager.getInstance(this);
        if (feedItem.id == 327681) {
            RecommendedProductAdLoaderCallback adLoader =
                new RecommendedProductAdLoaderCallback(1, requireContext(), this);

            if (correlatorProvider == null) {
                correlatorProvider = AdUtils.getCorrelatorProvider(this);
            }
            adLoader.setCorrelator(correlatorProvider.get());
            adLoader.setArticle(feedItem, feedItem,
                Ad.createNativeArticlesUnitId(feedItem));
            adLoader.setLocation(null);
            adLoader.setAdsTemplateId("11833137");
            adLoader.setTrackingAllowed(TrackingManager.isMissingOrInactive(feedItem));
            adLoader.setTrackingInfo(getLabel(), getScreenViewId());
            // The ad callbacks are androidx's, so they go to androidx's manager of this fragment.
            androidx.loader.app.LoaderManager.getInstance(this).restartLoader(1, null, adLoader);
            return;
        }
        Bundle args = new Bundle(1);
        args.putParcelable(EXTRA_ARTICLE, feedItem);
        loaderManager.restartLoader(0, args, articleLoaderCallback);
    }

    /**
     * With no article, the ad extras are null, but the ad unit is still written to the bundle.
     */
    public void putVideoAdExtras(Bundle bundle, @Nullable Article article) {
        Bundle adExtras = article != null ? AdManager.buildNativeArticleAdExtras(article) : null;
        VideoActivity.putAdUnit(bundle,
            Ad.createNativeArticlesUnitId(article), adExtras);
    }

    public void notifyArticleLoaded(SpannableHolder holder) {
        articleListener.onItemRequested(this, holder);
    }

    /**
     * Returns one of four fixed strings chosen by the same id grouping as getLink.
     * loadAdsForArticle passes the result to the ad loader as tracking info.
     */
    @Override
    public String getLabel() {
        switch (getArticle().id) {
            case 196609:
                return "64b0571e01974d52a57f93a5cd74d5a3";
            case 327681:
                return "d83e6141e6914ee89542b5d2ca32ca23";
            case 393217:
            case 458753:
                return "3c1a3b85a4534dafa6c09bafade8bfba";
            default:
                return "9d140dd09a75440b92deaae73479d6d6";
        }
    }

    /**
     * Builds the builder unchanged.
     */
    public AdOptions buildAdOptions(AdOptions.Builder builder) {
        return builder.build();
    }

    /**
     * The default adapter is an AdsInsertionHandler, so the instanceof checks in applyAdSettings
     * and onViewCreated succeed for it.
     */
    public AdSlotCallbacks createAdapter() {
        BannerAdsAdapter adapter = new AdsInsertionHandler(adsListener);
        adapter.closeListener = new BannerAdListener(this);
        return adapter;
    }

    /**
     * Creates the builder that shows the article's content.
     */
    public FeedAdapterBuilder createArticleBuilder(Context context,
        int articleId, SpannableHolder item) {
        switch (articleId) {
        case 65537:
        case 65538:
            return new RoundupAdapterBuilder(context);
        case 65540:
            return new FeedAdapterFactory(context, 0);
        case 196609: {
            GroupedRoundupAdapterBuilder builder = new GroupedRoundupAdapterBuilder(context);
            // Starts with empty groups. showArticle replaces them only when the holder is a
            // SpannableGridArticle.
            builder.groups = new Spannable[0][];
            return builder;
        }
        case 262146:
            return new MilestoneTaskFeedBuilder(context);
        case 327681:
            return new FeedAdapterFactory(context, 2);
        case 393217:
        case 458753:
            return new HeaderCachingAdapter(context);
        default:
            throw new IllegalArgumentException("No article builder for type: " + articleId);
        }
    }

    /**
     * Called when an ad or a page is about to open.
     */
    public void onBeforeLinkOpen() {
    }

    public void onLinkListUpdated(ArrayList<ArticleLink> links) {
    }

    /**
     * The return value tells showArticle whether to attach the ad adapter and post message 0.
     * Non-AdsInsertionHandler adapters return false. Null settings disable ads and return true. A
     * zone unit id that differs from AD_UNIT_ID takes enabled from tiles key 3, defaulting to
     * false, and returns true. A matching unit id returns false and leaves enabled unchanged.
     */
    public boolean applyAdSettings(Article feedItem) {
        AdSlotCallbacks adapter = this.adapter;
        if (adapter instanceof AdsInsertionHandler) {
            AdSettings settings = feedItem.video;
            if (settings == null) {
                ((AdsInsertionHandler) adapter).enabled = false;
                return true;
            }
            String unitId = Ad.createNativeArticlesUnitId(settings.zone);
            if (!AD_UNIT_ID.equals(unitId)) {
                ((AdsInsertionHandler) adapter).enabled = settings.tiles.get(3, false);
                return true;
            }
        }
        return false;
    }

    /**
     * Id 131073 is skipped; showArticle hands that id to message 1 instead of building content.
     */
    public void trackArticleLoad(Article article) {
        if (article.id != 131073) {
            getTracker().trackContentView(getDescription(), subSection, article);
        }
    }

    /**
     * Uses the same grouping as the tracking page types, except the default here is "article"
     * rather than "standard".
     */
    @Override
    public String getLink() {
        switch (getArticle().id) {
        case 196609:
            return "slideshow";
        case 327681:
            return "roundup";
        case 393217:
        case 458753:
            return "topic_page";
        default:
            return "article";
        }
    }

    public void reportPageExit() {
        getTracker()
            .trackScreenViewPage(this);
    }

    public final void openLink(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The hook runs before the anchor check, so it fires for in-page anchors too.
        onBeforeLinkOpen();
        Uri data = Uri.parse(url);
        // Only scheme-less "#..." links stay in the page. Everything else goes through
        // DeepLinkHandler, and a null intent starts nothing.
        if (data.getScheme() == null && url.startsWith("#")) {
            handleAnchorLink(url);
            return;
        }
        DeepLinkHandler builder = new DeepLinkHandler();
        // Sets the parsed Uri directly, while openCarouselLink passes the raw string through
        // setUrl.
        builder.uri = data;
        builder.setProviderData(this);
        builder.setCustomTabConfig(appConfig.getCustomTabsConnector());
        Intent intent = builder.buildViewIntent(requireContext());
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Unlike openLink, no anchor handling: every non-empty url goes through DeepLinkHandler with
     * the carousel source.
     */
    public final void openCarouselLink(String url, ProductTrackingInfo sdkListHelper) {
        if (!TextUtils.isEmpty(url)) {
            onBeforeLinkOpen();
            DeepLinkHandler builder = new DeepLinkHandler();
            builder.setUrl(url);
            builder.setProviderData(this);
            builder.setCustomTabConfig(appConfig.getCustomTabsConnector());
            builder.setType("android_app_article_carousel");
            ((KeyValue) builder.params).value = sdkListHelper;
            Intent intent = builder.buildViewIntent(requireContext());
            if (intent != null) {
                startActivity(intent);
            }
        }
    }

    @Override
    public final void onAds(int id, List ads) {
        if (id != 1) {
            // Content stream loaders use ids 104..154.
            if (id >= 104 && id <= 154) {
                // For example, id 110 targets slot 6. A null or empty list clears that slot rather
                // than leaving old ads in place.
                int index = id - 104;
                ArticleAdapter builder = articleBuilder;
                if (builder != null) {
                    if (ads != null && !ads.isEmpty()) {
                        builder.setTagsAt(index, AdUtils.toArray(ads, 2));
                        return;
                    }
                    builder.setTagsAt(index, null);
                }
            }
        } else {
            final ArticleAdapter builder = articleBuilder;
            if (builder instanceof ProductRoundupAdapter) {
                ProductRoundupAdapter adapter = (ProductRoundupAdapter) builder;
                // List equality is element by element, so a re-delivered equal list causes no
                // rebinding. Otherwise the registry is emptied and rebuilt from scratch.
                if (!Objects.equals(adapter.items4, ads)) {
                    adapter.items4 = ads;
                    ActivityRegistry registry = adapter.productAds;
                    registry.clear();
                    if (ads != null) {
                        for (DFPAdEntry item : (List<DFPAdEntry>) ads) {
                            int sectionPosition = item.sortOrder;
                            // sortOrder is looked up in sectionTypes, and a missing entry gives
                            // -1, so that ad is dropped. Only holders already created are bound
                            // now; others pick up the registry entry later.
                            int position = ProductRoundupAdapter.sectionTypes.get(sectionPosition, -1);
                            if (position >= 0) {
                                registry.insert(position, item);
                                ProductRoundupProductAdViewHolder entry =
                                    (ProductRoundupProductAdViewHolder) adapter.holders.get(position);
                                if (entry != null) {
                                    entry.bind(adapter.article, item, position);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Both host interfaces are fetched here, before showArticle, openLink or videoOpen can use
     * them.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        articleListener = CommonUtils.requireCallbackHost(this,
            FragmentActionListener.class);
        appConfig = CommonUtils.requireCallbackHost(this,
            CustomTabsProvider.class);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state is read before the arguments. It only restores the pending anchor and the
        // previous article's title.
        if (savedInstanceState != null) {
            pendingAnchorLink = savedInstanceState.getString(EXTRA_PENDING_ANCHOR_LINK_FRAGMENT);
            articleGuid = savedInstanceState.getString(EXTRA_ARTICLE_GUID);
        }

        Bundle args = getArguments();
        if (args != null) {
            sectionName = args.getString(IntentActions.EXTRA_DESCRIPTION);
            subSection = args.getString(IntentActions.EXTRA_SUB_SECTION);
            pageName = args.getString(IntentActions.EXTRA_PAGE_NAME);
            args.getString(IntentActions.EXTRA_IMAGE_URL);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_article_base, container, false);
    }

    /**
     * Removing messages 0 to 6 keeps queued work from running against a view that is gone. The
     * image helper is dropped so the next view creates a fresh one.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        RequestActionsFragment requestActions = this.requestActions;
        requestActions.runRetry();
        requestActions.unregisterAll();

        Handler handler = this.handler;
        handler.removeMessages(0);
        handler.removeMessages(1);
        handler.removeMessages(2);
        handler.removeMessages(3);
        handler.removeMessages(4);
        handler.removeMessages(5);
        handler.removeMessages(6);

        lifecycleHelper = null;
    }

    @Override
    public final void onError(int id, Exception e) {
        // The loader that failed is destroyed by its own id, so a later restart begins clean.
        NavigationUtils.destroyLoader(loader2.LoaderManager.getInstance(this), id);
    }

    @Override
    public void onPause() {
        super.onPause();
        requestActions.runRetryAlt();
    }

    @Override
    public void onResume() {
        super.onResume();
        requestActions.runReload();
        handler.resume();
    }

    /**
     * The adapter state goes into AppCache, not the Bundle. showArticle removes it the next time
     * it builds, so it is applied at most once.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(EXTRA_PENDING_ANCHOR_LINK_FRAGMENT, pendingAnchorLink);

        SpannableHolder value = currentItem;
        if (value != null) {
            outState.putString(EXTRA_ARTICLE_GUID, value.article.title);
        }
        ArticleAdapter builder = articleBuilder;
        if (builder != null) {
            Bundle bundle = builder.saveState();
            AppCache.getInstance().put(EXTRA_ADAPTER_STATE, bundle);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new ArticleLoader is made on each start. A parked holder is then rendered, now that
        // the layout exists.
        contentLoader = new ArticleLoader(this, requireContext(), androidx.loader.app.LoaderManager.getInstance(this));
        SpannableHolder value = pendingItem;
        if (value != null) {
            showArticle(value);
        }
        requestActions.runRefresh();
    }

    @Override
    public void onStop() {
        super.onStop();
        requestActions.runPrivacy();
    }

    /**
     * adapter is created before the layout is looked up, and handler is created last. Until this
     * runs, adsLayout is null and showArticle only parks holders.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        adapter = createAdapter();

        scrollView = (NestedScrollView) view.findViewById(SCROLL_VIEW_ID);
        AdUtils.fixFocus(scrollView);
        adsLayout = (AdsLinearLayout) scrollView.findViewById(R.id.ads_layout);
        handler = new FragmentMessageHandler(this, 1);

        NestedScrollView nestedScrollView = this.scrollView;
        AdSlotCallbacks callbacks = adapter;
        if (callbacks instanceof AdsInsertionHandler) {
            // Enable sticky ads.
            ((AdsInsertionHandler) callbacks).anchorView = nestedScrollView;
        }
    }

    /**
     * Supposed to be used in the UI thread.
     *
     * @param holder -- article entry with data for main content and links.
     */
    public final void showArticle(SpannableHolder holder) {
        // Passing the same holder object again does nothing, and no screen tracking is sent for
        // it.
        if (currentItem == holder) {
            return;
        }

        AdsLinearLayout layout = adsLayout;
        if (layout == null) {
            pendingItem = holder;
            return;
        }
        pendingItem = null;

        if (correlatorProvider == null) {
            correlatorProvider = AdUtils.getCorrelatorProvider(this);
        }
        // Every newly shown article gets a refreshed correlator, which the ad requests that follow
        // then use.
        correlatorProvider.refresh();

        Context context = layout.getContext();

        // Clean old content.
        if (currentItem != null) {
            // Views are removed only when earlier content exists; the first article goes into the
            // layout as inflated.
            layout.removeAllViews();
        }
        // currentItem is set before the type branch, so even an unavailable holder becomes the
        // current one.
        currentItem = holder;
        linkTexts = null;
        Article feedItem = holder.article;
        int articleId = feedItem.id;
        // Id 262145 is reported unavailable, and id 131073 is handed to message 1. Neither builds
        // content.
        if (262145 == articleId) {
            articleListener.onItemUnavailable(holder);
        } else if (articleId == 131073) {
            Handler handler = this.handler;
            handler.sendMessage(handler.obtainMessage(1, feedItem));
        } else {
            // For topic page ids, the tracking group keyed by the title is removed unless this is
            // the same article restored from saved state.
            if ((articleId == 393217 || articleId == 458753)
                && !TextUtils.equals(articleGuid, feedItem.title)) {
                TrackingHub.getInstance(context)
                    .removeGroup(feedItem.title);
            }

            // Taken and cleared now, so a later article does not reuse this anchor.
            String loadArticle = pendingAnchorLink;
            pendingAnchorLink = null;

            boolean adsEnabled = applyAdSettings(feedItem);
            if (adsEnabled) {
                layout.setAdsCallback(adapter);
            }
            FeedAdapterBuilder builder;
            try {
                builder = createArticleBuilder(context, articleId, holder);
            } catch (IllegalArgumentException e) {
                articleListener.onItemUnavailable(holder);
                return;
            }
            // Every builder that createArticleBuilder returns must also be a FeedItemListener2 and
            // a FeedItemListener.
            FeedItemListener2 imageListener = (FeedItemListener2) builder;
            if (lifecycleHelper == null) {
                lifecycleHelper = BitmapShaders.create(this);
            }
            imageListener.onItemSelected(lifecycleHelper);
            ((FeedItemListener) builder).setFragment(this);

            builder.parent = layout;
            builder.setItemSource(feedItem);

            Spannable[] textToShow = holder.spannables;
            builder.items = textToShow;
            builder.utils = spanClickListener;
            builder.setListener(touchListener);
            builder.header = adsListener;
            builder.hasMore = isFirstYearOrToddler(feedItem);

            FeedCallbacks feedingListener = this.feedingListener;
            builder.feedHost = feedingListener;

            PromoTrackerInfo promoTrackerInfo;
            // The TreeMap's first entry, the one with the smallest key, supplies the promo
            // tracker. An empty cache means no promo setup.
            TreeMap<?, ?> promoTrackerInfoCache = holder.cache;
            if (promoTrackerInfoCache.isEmpty()) {
                promoTrackerInfo = null;
            } else {
                promoTrackerInfo = (PromoTrackerInfo) promoTrackerInfoCache.firstEntry().getValue();
            }

            if (promoTrackerInfo != null) {
                RoundupAdapterBuilder b = (RoundupAdapterBuilder) builder;
                b.callbacks = itemClickListener;
                b.filter = promoTrackerInfo;
            }

            RoundupAdapterBuilder roundupAdapterBuilder = (RoundupAdapterBuilder) builder;
            roundupAdapterBuilder.listener4 = feedingListener;
            roundupAdapterBuilder.productDelegate = feedingListener;

            // texts collects InlineCarousel urls and becomes linkTexts. linkNode collects Image
            // urls for message 2. resLinks collects ArticleLinks for message 4.
            LinkedList<String> texts = new LinkedList<>();
            collectImageUrls(textToShow, texts);
            LinkedList<String> linkNode = new LinkedList<>();
            collectLinkUrls(textToShow, linkNode);
            LinkedList<ArticleLink> resLinks = new LinkedList<>();
            collectAllSpanLinks(textToShow, feedItem, resLinks);

            // Slideshow's additional spans.
            if (holder instanceof SpannableGridArticle
                && builder instanceof GroupedRoundupAdapterBuilder) {
                Spannable[][] groups = ((GroupedRoundupAdapterBuilder) builder).groups =
                    ((SpannableGridArticle) holder).sectionSpans;

                SlideItem[] slideItems = feedItem.images;
                for (int i = 0, n = slideItems.length; i < n; i++) {
                    ArticleImage image = slideItems[i].image;
                    String url = image != null ? image.url : null;
                    if (!TextUtils.isEmpty(url)) {
                        texts.add(url);
                    }
                    Spannable[] spans = groups[i];
                    collectImageUrls(spans, texts);
                    collectLinkUrls(spans, linkNode);
                    collectAllSpanLinks(spans, feedItem, resLinks);
                }
            }

            ProfileLoaderCallbacks recyclerListener = this.recyclerListener;
            // For list articles, the group card links are added after every span link.
            if (holder instanceof SpannableListArticle && builder instanceof HeaderCachingAdapter) {
                HeaderCachingAdapter headerAdapter = (HeaderCachingAdapter) builder;
                headerAdapter.sectionTexts = ((SpannableListArticle) holder).sectionSpans;
                headerAdapter.imageListener = new BannerAdListener(this);
                headerAdapter.feedingListener = feedingListener;
                headerAdapter.consentListener = recyclerListener;
                collectSectionLinks(feedItem.groups, resLinks);
            }

            // Milestone spans.
            if (holder instanceof SpannableBundle && builder instanceof MilestoneTaskFeedBuilder) {
                SpannableBundle bundle = (SpannableBundle) holder;
                MilestoneTaskFeedBuilder milestoneBuilder = (MilestoneTaskFeedBuilder) builder;
                // The array initializer both assigns the builder's title and body arrays and lists
                // them for collection, titles first.
                Spannable[][] titles = {
                    milestoneBuilder.bodyTexts = bundle.titles,
                    milestoneBuilder.footerTexts = bundle.bodies
                };

                for (int i = 0; i < 2; i++) {
                    Spannable[] spans = titles[i];
                    collectImageUrls(spans, texts);
                    collectLinkUrls(spans, linkNode);
                    collectAllSpanLinks(spans, feedItem, resLinks);
                }
            }

            roundupAdapterBuilder.fragment = adClickListener;
            roundupAdapterBuilder.setListener(recyclerListener);
            roundupAdapterBuilder.feedingContext = feedingListener;

            // Taking the state out of the cache means only this build sees it.
            builder.savedState =
                (Bundle) AppCache.getInstance().remove(EXTRA_ADAPTER_STATE);

            boolean loadProductAd;
            // A product ad wrapper needs an id in 65536 to 131071, a sponsor with a name or url,
            // and an "Advertisement" tag. The wrapper gets the item source and hasMore again
            // because it is a new builder.
            if (((~65535) & feedItem.id) == 65536) {
                ImageInfo sponsor = feedItem.sponsor;
                final List<?> tags = feedItem.detail.items;
                if (sponsor != null && (!TextUtils.isEmpty(sponsor.name)
                    || !TextUtils.isEmpty(sponsor.url))) {
                    loadProductAd = tags.contains("Advertisement");
                } else {
                    loadProductAd = false;
                }
            } else {
                loadProductAd = false;
            }
            if (loadProductAd && roundupAdapterBuilder.isBase()) {
                builder = new AdsInjectingAdapter(builder);
                builder.itemSource = feedItem;
                builder.hasMore = isFirstYearOrToddler(feedItem);
            }

            articleBuilder = builder.buildAdapter();

            // Message 0 carries the article only when applyAdSettings returned true.
            if (adsEnabled) {
                Handler handler = this.handler;
                handler.sendMessage(handler.obtainMessage(0, feedItem));
            }

            // Loads the user's progress for this article.
            String guid = feedItem.title;
            androidx.loader.app.LoaderManager loaderManager = androidx.loader.app.LoaderManager.getInstance(this);
            BaseLoaderHelper progressLoader =
                new TrimesterArticleLoader(this, requireContext(), loaderManager);
            // The signed-in user of this screen's account.
            AccountProfile profile = getCurrentRequest();
            // -1 stands for no account, so a loader left from a signed-in user compares as a
            // different user.
            long userId = profile.hasAccount() ? profile.getUserId() : -1L;
            Bundle progressArgs = new Bundle(2);
            progressArgs.putLong(IntentActions.EXTRA_USER_ID, userId);
            progressArgs.putString(AbstractArticleLoader.ARTICLE_ID_KEY, guid);
            int loaderId = progressLoader.getLoaderId();
            UserArticleIdsLoader loader =
                (UserArticleIdsLoader) progressLoader.getLoaderManager().getLoader(loaderId);
            // The second argument is true only when a loader already exists and either belongs to
            // another user or holds a different guid.
            progressLoader.load(progressArgs, loader != null
                && (userId != loader.userId || !Objects.equals(guid, loader.articleId)));

            // Assigned only on this path. The other branches leave it null after the reset above.
            linkTexts = texts.toArray(new String[texts.size()]);

            final boolean ready = feedItem.enabled;

            Handler handler = this.handler;

            // arg1 is 1 when the article is enabled and 0 otherwise. obj carries the Image
            // urls.
            handler.sendMessage(handler.obtainMessage(2,
                ready ? 1 : 0, 0, linkNode.toArray(new String[linkNode.size()])));

            // With an adapter, the first min(section count, links length) article links come
            // first, then the collected links. Three sections and five links give links 0 to 2,
            // then span links. With no adapter, only the first article link is added, after the
            // span links.
            LinkedList<ArticleLink> enabledArticleLinks = new LinkedList<>();
            ArticleLink[] groupedLinks = feedItem.links;
            ArticleAdapter adapter = articleBuilder;
            if (adapter != null) {
                int n = Math.min(adapter.getSectionCount(feedItem), groupedLinks.length);
                for (int i = 0; i < n; i++) {
                    enabledArticleLinks.add(groupedLinks[i]);
                }
            } else if (groupedLinks.length > 0) {
                resLinks.add(groupedLinks[0]);
            }
            enabledArticleLinks.addAll(resLinks);

            // A disabled article disables every link, and a link already disabled stays disabled.
            for (ArticleLink linkEntry : enabledArticleLinks) {
                linkEntry.enabled = (linkEntry.enabled && ready);
            }

            handler = this.handler;
            handler.sendMessage(handler.obtainMessage(4,
                enabledArticleLinks.toArray(new ArticleLink[enabledArticleLinks.size()])));

            // Reads hasMore from the final builder, which is the wrapper when one was made; both
            // hold the same computed value.
            if (builder.hasMore) {
                handler = this.handler;
                handler.sendMessage(handler.obtainMessage(5, feedItem));
            }
            if (!TextUtils.isEmpty(loadArticle)) {
                handler = this.handler;
                handler.sendMessage(handler.obtainMessage(3, loadArticle));
            }

            // The host is told the holder was shown only on the path that built content.
            notifyArticleLoaded(holder);
        }

        // Runs after every path that reaches here, including unavailable items and id 131073, but
        // not after the early returns.
        trackScreenIfVisible();
    }

    /**
     * With autoplay, placement values come from the arguments, falling back to this screen's
     * description and subtitle and to "Inline_article", and the intent goes through the host's
     * startIntent. Without autoplay, the screen's own values are used and the activity starts
     * directly.
     */
    public final void videoOpen(VideoEntry videoEntry, boolean isAutoplay) {
        Bundle bundle = new Bundle();
        Article item = getArticle();
        VideoActivity.putSingleFeed(bundle, videoEntry, AdUtils.isSponsoredArticle(item));
        if (isAutoplay) {
            Bundle args = getArguments();
            String group = getDescription();
            String subtitle = getSubtitle();
            VideoActivity.putPlacement(
                args != null ? args.getString(IntentActions.EXTRA_DESCRIPTION, group) : group,
                args != null ? args.getString(IntentActions.EXTRA_SUBTITLE, subtitle) : subtitle,
                bundle,
                args != null ? args.getString(VideoActivity.CALLER_PLACEMENT_KEY,
                    "Inline_article") : "Inline_article");
        } else {
            VideoActivity.putPlacement(getDescription(), getSubtitle(), bundle,
                "Inline_article");
        }
        putVideoAdExtras(bundle, item);
        Intent intent = new Intent(requireContext(), VideoActivity.class);
        intent.putExtras(bundle);
        if (isAutoplay) {
            articleListener.startIntent(intent);
            return;
        }
        startActivity(intent);
    }

    @Override
    public void onResultReceived(int id, Bundle args) {
    }
}
