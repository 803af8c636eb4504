/*
 * Shows one pregnancy week's native article in one of two modes, "your baby" (mode 2) or "your
 * body" (mode 3), with a horizontal week picker, a week image header, an ad-enabled article body
 * inside a scroll view and a skin-tone tooltip that appears once. onViewCreated wires the views,
 * picks the ad slot adapter from remote config and creates the message handler and loaders, then
 * calls showWeek. showWeek clears the previous week's related items, requests videos through
 * requestAdSlots and starts loaders 0 and 260 through loadArticles. setAdContent takes loaded
 * content, builds the ArticleAdapter with RoundupAdapterBuilder and posts handler messages 1 to 3,
 * while the account callbacks post message 0 when the child gender changes. Tracking names, labels
 * and event names all branch on the mode.
 */
package com.zennezo.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.zennezo.R;
import com.zennezo.ad.Ad;
import com.zennezo.ad.AdManager;
import com.zennezo.ad.AdOptions;
import com.zennezo.ad.AdUtils;
import com.zennezo.ad.BannerAdRequest;
import com.zennezo.ad.CorrelatorProvider;
import com.zennezo.ad.viewholders.strategy.NativeAdStrategy;
import com.zennezo.ad.viewholders.strategy.NativeAdStrategyProvider;
import com.zennezo.abtest.RemoteConfigReader;
import com.zennezo.ui.ActionBarHelper;
import com.zennezo.ui.ContentMarker;
import com.zennezo.ui.CustomSnackbar;
import com.zennezo.ui.SharedElementListener;
import com.zennezo.ui.NavigationUtils;
import com.zennezo.ui.ScrollOffsetProvider;
import com.zennezo.ui.feeding.FeedCallbacks;
import com.zennezo.ui.view.AdsLinearLayout;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.CustomTabsProvider;
import com.zennezo.utils.PhotoTransform;
import com.zennezo.utils.PregnancyTimeline;

import app.account.AccountProfile;
import app.account.UserState;
import app.dialog.ClickActionDispatcher;
import app.adapter2.SelectionState;
import app.adapter2.WeekPickerAdapter;
import app.article.adapter.ArticleAdapter;
import app.article.adapter.RoundupAdapterBuilder;
import app.article.adapter.TitleSettable;
import content.articles.AdSettings;
import content.articles.Article;
import content.articles.ArticleImage;
import content.articles.ArticleLink;
import app.helpers.AppHelpers;
import app.consent2.IabConsentParser;
import com.zennezo.tracking.ProductTrackingInfo;
import app.deeplink.DeepLinkHandler;
import app.dialog2.DialogHost;
import app.feed.ui.LinkClickHandler;
import app.feed.ui.StatusViews;
import app.feed.ui.TwoLineHolder;
import app.feed.ui.WeekImageHolder;
import app.imageloader.ImageLoader;
import app.imageloader.BitmapShaders;
import app.consent.util.IntentActions;
import app.loaders.ArticleSpans;
import app.error.MappingUtils;
import app.preferences.PreferencesAccess;
import app.collections.ActivityRegistry;
import app.feed.model.AccountSettings;
import app.storage.CacheStore;
import app.tracking4.KeyValue;
import app.tracking4.FeedController;
import app.tracking4.ScreenSourceContext;
import app.tracking4.TrackingHelper;
import app.tracking4.TrackingManager;
import com.zennezo.content.model.PregnancyFeed.AbstractAdEntry;
import app.ads2.AdSection;
import app.ads2.ContentEntry;
import app.ads2.VideoEntry;
import app.ads2.PageState;
import app.ads2.SkinToneImage;
import app.skintone.picker.TonePicker;
import app.ads2.StringPairArray;
import app.ui.widgets.AdSlotCallbacks;
import app.ui.widgets.BannerAdSlotCallbacks;
import app.ui.widgets.BannerAdsAdapter;
import app.ui.widgets.BannerSlotIndexHelper;
import app.ui.widgets.FragmentBannerAdapter;
import app.ui.widgets.NativeAdAdapter;
import app.ui.widgets.NativeDesignFragmentBannerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Most collaborators are public fields filled in onAttach, onCreate and onViewCreated. showWeek,
 * setAdContent, updateSummary and handleLink read them without null checks, so they assume
 * onViewCreated has already run.
 */
public class NativeArticleFragment2 extends BaseCallbackFragment
        implements ContentMarker, DialogHost, ScrollOffsetProvider {

    /**
     * Every key is the class name plus a suffix, built in the static block below, so these extras
     * and saved-state entries stay apart from other components' keys.
     */
    public static final String TYPE_KEY;
    public static final String IMAGE_URL_KEY;
    public static final String SKIN_TONE_IMAGE_URLS_KEY;
    public static final String SUMMARY_KEY;
    public static final String BABY_GENDER_KEY;
    public static final String ADAPTER_STATE_KEY;
    public static final String SYMPTOMS_STATE_KEY;
    public static final String ARTICLE_KEY;
    public static final String PRODUCTS_URL_KEY;
    public static final String INITIAL_WEEK_KEY;
    public static final String VIDEO_CONFIG_KEY;

    static {
        // For example, TYPE_KEY becomes "com.zennezo.ui.fragment.NativeArticleFragment2.TYPE".
        String prefix = NativeArticleFragment2.class.getName();

        TYPE_KEY = prefix + ".TYPE";
        IMAGE_URL_KEY = prefix + ".IMAGE_URL";
        SKIN_TONE_IMAGE_URLS_KEY = prefix + ".SKIN_TONE_IMAGE_URLS";
        SUMMARY_KEY = prefix + ".SUMMARY";
        BABY_GENDER_KEY = prefix + ".BABY_GENDER";
        ADAPTER_STATE_KEY = prefix + ".ADAPTER_STATE";
        SYMPTOMS_STATE_KEY = prefix + ".SYMPTOMS_STATE";
        ARTICLE_KEY = prefix + ".ARTICLE";
        PRODUCTS_URL_KEY = prefix + ".PRODUCTS_URL";
        // The suffix of this saved key is INITIAL_WEEK_OF_PREGNANCY, not the constant's own name.
        INITIAL_WEEK_KEY = prefix + ".INITIAL_WEEK_OF_PREGNANCY";
        VIDEO_CONFIG_KEY = prefix + ".VIDEO_CONFIG";
    }

    /**
     * SkinToneImage entries read from the arguments, only when the week shown on creation is the
     * initial week; onSaveSkinTone passes them back to updateSummary.
     */
    public ArrayList skinToneUrls;
    public LocalBroadcastManager localBroadcastManager;
    public ViewGroup tooltipContainer;
    public ImageLoader adRequestHelper;
    public View visibilityToggleView;
    public CustomTabsProvider sessionProvider;
    /**
     * Set by showWeek and saved under EXTRA_WEEK. Ad options and tracking read it as the week
     * being shown.
     */
    public int currentWeek;
    public ArticleSpans adContent;
    /**
     * isScreenTrackable reports false while this is null. onScreenTracked and handleLink read its
     * fields directly.
     */
    public Article article;
    /**
     * The week's page state. Both account callbacks do nothing while it is null, and getAdSlot
     * takes its lead or trail item depending on the mode.
     */
    public PageState articleAds;
    /**
     * Created in onViewCreated. Posted message codes are 0 (summary rebuild), 1 (URLs), 2 (links)
     * and 3 (ad strategy with the article), and onDestroyView removes all four.
     */
    public FragmentMessageHandler handler;
    /**
     * Null unless the profile is in pregnancy mode. Changes are detected with TextUtils.equals, so
     * a move from null to null is no change.
     */
    public String babyGender;

    // views
    public NestedScrollView scrollView;
    public AdsLinearLayout adsContainer;
    public ArticleAdapter articleAdapter;
    public String[] trackingNames;
    /**
     * Read from TYPE_KEY: 2 shows the baby view and 3 the body view. setAdContent throws for any
     * other value, and so does getAdSlot when a page state exists.
     */
    public int mode;
    public AppBarLayout appBarLayout;
    public CollapsingToolbarTinter appBarOffsetListener;
    public RecyclerView recyclerView;
    public WeekPickerAdapter recyclerAdapter;
    public View progressView;
    public WeekImageHolder summaryViewHolder;

    // state
    public String summary;
    /**
     * Comes from the arguments on first creation and from saved state after that. It decides
     * whether the header is seeded from the argument image.
     */
    public int initialWeek;
    /**
     * The ad slot adapter chosen in onViewCreated; setAdContent attaches it to adsContainer only
     * when the article has body spans.
     */
    public AdSlotCallbacks adStrategy;
    public PhotoTransform clock;
    public SharedElementListener parentListener;
    /**
     * Always 0 or 1 after onViewCreated, which maps any other remote value to 0.
     */
    public int adStrategyType;
    public boolean isNativeAdEnabled;
    public CorrelatorProvider correlatorProvider;
    public CustomSnackbar snackbar;
    /**
     * VideoEntry items for the current week. showWeek sets this to null, and setAdContent hands it
     * to a newly built adapter.
     */
    public ArrayList products;
    public ArrayList symptoms;
    public ProfileLoader productFetcher;
    /**
     * Set to null on every week change and reapplied to each new adapter in setAdContent.
     */
    public StringPairArray symptomsResult;
    /**
     * Restored from SYMPTOMS_STATE_KEY when available, else a fresh instance, and saved under the
     * same key.
     */
    public SelectionState viewState;
    public FeedController trackingHelper;
    public NativeAdStrategy nativeAdStrategy;
    /**
     * Holds at most one ArticleLink, taken in setAdContent when the carousel is on; requestAdSlots
     * adds its URLs and labels to the video request.
     */
    public LinkedList featuredArticles;
    public ActivityRegistry recycledViewPool;
    public ActionBarHelper activityHost;
    /**
     * Cleared together with recycledViewPool when the article offers no carousel link.
     */
    public SparseBooleanArray expandedPositions;
    public GroupsListLoader bannerAdLoader;
    public CacheStore textFormatter;
    public IabConsentParser tooltipHelper;
    public TonePicker adTargeting;

    /**
     * Slot positions computed once, for the default banner mode.
     */
    public final int[] adPositions = AdUtils.generatePositions(BannerSlotIndexHelper.DEFAULT_MODE);
    public final RequestActionsFragment lifecycleHelper = new RequestActionsFragment();
    /**
     * articleAdsCallbacks and articleLoaderCallbacks go to the loader manager in loadArticles.
     * adRefreshListener, adLoadCallbacks, adEventListener, adStrategyCallbacks and feedingHelper
     * go to the adapter builder in setAdContent, and symptomClickListener goes to the week picker.
     */
    public final ReportLoaderCallbacks articleAdsCallbacks = new ReportLoaderCallbacks(this, 0);
    public final CommunityPhotosCallbacks articleLoaderCallbacks = new CommunityPhotosCallbacks(this);
    public final ProfileLoaderCallbacks2 adsHelper = new ProfileLoaderCallbacks2(this);
    public final WeekLoaderCallbacks adClickListener = new WeekLoaderCallbacks(this);
    public final RecommendedAdsListener2 symptomsCallbacks = new RecommendedAdsListener2(this);
    public final ReportLoaderCallbacks articleAdsLoaderCallbacks = new ReportLoaderCallbacks(this, 1);
    public final LinkClickHandler adRefreshListener = new LinkClickHandler(this, 7);
    public final CommunityPhotosCallbacks adLoadCallbacks = new CommunityPhotosCallbacks(this);
    public final ArticleActionHandler adEventListener = new ArticleActionHandler(this);
    public final ProfileLoaderCallbacks2 adStrategyCallbacks = new ProfileLoaderCallbacks2(this);
    public final FeedCallbacks feedingHelper = new FeedCallbacks(this, 8);
    public final WeekLoaderCallbacks symptomClickListener = new WeekLoaderCallbacks(this);
    public final AdLoaderCallbacks bannerListener = new AdLoaderCallbacks(this);
    public final BannerAdLoaderCallbacks2 skinToneListener = new BannerAdLoaderCallbacks2(this);
    public final DisplayAdLoaderCallbacks2 shareListener = new DisplayAdLoaderCallbacks2(this);

    /**
     * Reads the article back from a bundle shaped like message 3's payload (ARTICLE_KEY), so that
     * bundle must carry an article. Builds the native article ad request for the fragment's
     * current week.
     */
    public static AdOptions.Builder buildArticleAdOptions(NativeArticleFragment2 fragment, Bundle bundle) {
        Article article = AppHelpers.getParcelableCompat(bundle, ARTICLE_KEY, Article.class);
        Bundle extras = AdManager.buildNativeArticleAdExtras(article);
        int week = fragment.currentWeek;
        // Week 1 is sent as stage 2, and every other week is sent as it is. For example, week 1
        // gives the stage for 2 and week 5 gives the stage for 5.
        extras.putString("csw", AdManager.buildContentStagePregnancy(week == 1 ? 2 : week));
        AdSettings adSettings = article.video;
        String contentUrl = AdManager.getContentUrlNativeArticle(article);
        AdOptions.Builder builder = new AdOptions.Builder(Ad.createNativeArticlesUnitId(article))
                .setPrebidRequestId(adSettings != null ? adSettings.prebidRequestId : null).setLocation(null).setExtraParams(extras)
                .setContentUrl(contentUrl).setZdCoreContentUrl(contentUrl);
        // The correlator provider is created lazily and shared with setAdContent. That method
        // refreshes it for each new content, so requests for the same content carry the same
        // correlator.
        if (fragment.correlatorProvider == null) {
            fragment.correlatorProvider = AdUtils.getCorrelatorProvider(fragment);
        }
        // Tracking is allowed under the same article check that isDisplayable uses.
        return builder.setCorrelator(fragment.correlatorProvider.get())
                .setTrackingAllowed(TrackingManager.isMissingOrInactive(article))
                .setTrackingInfo(fragment.getLabel(), fragment.getTrackingScreen());
    }

    /**
     * Builds a deep link intent of type "android_app_article_carousel", with the product tracking
     * info in its parameters. When no intent can be built, the tap does nothing.
     */
    public static void openCarouselArticle(NativeArticleFragment2 fragment, String url, ProductTrackingInfo ads) {
        DeepLinkHandler deepLinkHandler = new DeepLinkHandler();
        deepLinkHandler.setUrl(url);
        deepLinkHandler.setProviderData(fragment);

        CustomTabsProvider configurator = fragment.sessionProvider;
        deepLinkHandler.setCustomTabConfig(configurator != null ? configurator.getCustomTabsConnector() : null);
        deepLinkHandler.setType("android_app_article_carousel");
        ((KeyValue) deepLinkHandler.params).value = ads;

        Intent intent = deepLinkHandler.buildViewIntent(fragment.requireContext());
        if (intent != null) {
            fragment.startActivity(intent);
        }
    }

    /**
     * Only a NativeAdAdapter takes the entries. A null list is passed on as null, and any other
     * kind of callbacks is left unchanged.
     */
    public static void applyProducts(NativeArticleFragment2 fragment, AdSlotCallbacks callbacks, List products) {
        if (callbacks instanceof NativeAdAdapter) {
            AbstractAdEntry<?>[] ads = products != null ? (AbstractAdEntry<?>[]) products.toArray(new AbstractAdEntry<?>[products.size()]) : null;
            ((NativeAdAdapter) callbacks).setAds(ads);
        }
    }

    /**
     * A null page state returns null for any type, even an unsupported one. Type 2 gives the lead
     * item, type 3 the trail item, and any other type throws.
     */
    public static AdSection getAdSlot(PageState properties, int type) {
        if (properties == null) {
            return null;
        }

        if (type == 2) {
            return properties.leadItem;
        }

        if (type != 3) {
            throw new UnsupportedOperationException(MappingUtils.concatIntAndString(type, "Not supported type: "));
        }

        return properties.trailItem;
    }

    public static boolean isPregnancy(AccountProfile profile) {
        return profile.getMode() == UserState.PREGNANCY;
    }

    /**
     * The requests go only to banner slot callbacks. A null list is passed on as null.
     */
    public static void applyBannerRequests(AdSlotCallbacks callbacks, List products) {
        if (callbacks instanceof BannerAdSlotCallbacks) {
            BannerAdRequest[] requests = products != null ? (BannerAdRequest[]) products.toArray(new BannerAdRequest[products.size()]) : null;

            ((BannerAdsAdapter) callbacks).setRequests(requests);
        }
    }

    /**
     * Ignored while detached or before the page state exists. When the pregnancy child gender
     * differs from the stored one, the handler gets message 0 with the page state and the new
     * gender so that the summary is rebuilt. For example, going from null to a set gender posts
     * once, and repeating the same gender posts nothing.
     */
    @Override
    public final void onAccountValidated(AccountProfile profile, AccountSettings settings) {
        if (getHost() == null) {
            return;
        }

        PageState summaryState = this.articleAds;
        if (summaryState == null) {
            return;
        }

        String originalGender = babyGender;
        // Outside pregnancy mode the gender is always treated as null.
        String newGender = isPregnancy(profile) ? profile.getChildGender() : null;

        if (!TextUtils.equals(originalGender, newGender)) {
            babyGender = newGender;

            FragmentMessageHandler handler = this.handler;
            // Sized for the two entries put next.
            Bundle data = new Bundle(2);
            data.putParcelable(SUMMARY_KEY, summaryState);
            data.putString(BABY_GENDER_KEY, newGender);

            Message message = handler.obtainMessage(0);
            message.setData(data);
            handler.sendMessage(message);
        }
    }

    @Override
    public final boolean isScreenTrackable() {
        return super.isScreenTrackable() &&
                article != null;
    }

    /**
     * Does the same work as onAccountValidated, so whichever account callback arrives first after
     * a gender change posts message 0, and the other then finds the gender already equal.
     */
    @Override
    public final void onAccountReady(AccountProfile profile) {
        if (getHost() == null) {
            return;
        }

        PageState summaryState = this.articleAds;
        if (summaryState == null) {
            return;
        }

        String originalGender = babyGender;
        String newGender = isPregnancy(profile) ? profile.getChildGender() : null;

        if (!TextUtils.equals(originalGender, newGender)) {
            babyGender = newGender;

            FragmentMessageHandler handler = this.handler;
            Bundle data = new Bundle(2);
            data.putParcelable(SUMMARY_KEY, summaryState);
            data.putString(BABY_GENDER_KEY, newGender);

            Message message = handler.obtainMessage(0);
            message.setData(data);
            handler.sendMessage(message);
        }
    }

    /**
     * Tactic, page id and content stage follow the mode, the article's subtitle and the page
     * state's id. The page id and content stage stay null until their sources are loaded.
     */
    @Override
    public final ScreenSourceContext getTrackingInfo() {
        ScreenSourceContext info = new ScreenSourceContext(getParentTrackingInfo());
        info.subSource = "homescreen";
        info.tactic = isYourBodyMode() ? "your_body" : "your_baby";
        info.section = "preg";
        info.pageType = "stage_detail";
        Article article = this.article;
        info.pageId = article != null ? article.subtitle : null;
        PageState trimester = this.articleAds;
        info.contentStage = trimester != null ? AdManager.buildContentStagePregnancyNoTrimester(trimester.id) : null;
        return info;
    }

    @Override
    public final int getScrollOffset() {
        return ContextCompat.getColor(requireContext(), R.color.wte_gray_50);
    }

    /** The screen name the tracking events carry. */
    public final String getTitle() {
        if (isYourBodyMode()) {
            return "Your_body";
        }
        return "Your_baby";
    }

    /**
     * Sends the screen view under the mode's screen name and then a content view for the current
     * article.
     */
    @Override
    public final void onFirstScreenView() {
        if (isYourBodyMode()) {
            getTracker().trackScreenView(requireActivity(), "Your_body", "My_pregnancy", null);
        } else {
            getTracker().trackScreenView(requireActivity(), "Your_baby", "My_pregnancy", null);
        }
        TrackingManager tracker = getTracker();
        tracker.trackContentView("My_pregnancy", null, article);
    }

    /**
     * The two branches differ only in the event name. article must be non-null here, because both
     * branches read its subtitle directly.
     */
    @Override
    public final void onScreenTracked() {
        if (this.isYourBodyMode()) {
            TrackingManager tracker = this.getTracker();
            String internalPageId = this.article.subtitle;
            // The stage name comes from currentWeek, unlike getTrackingInfo, which uses the page
            // state's id.
            String internalContentStageName = AdManager.buildContentStagePregnancyNoTrimester(this.currentWeek);
            LinkedHashMap params = new LinkedHashMap<String, Object>();
            params.put("internal_page_id", internalPageId);
            params.put("internal_content_stage_name", internalContentStageName);
            TrackingManager.putPageFields(params, this);
            tracker.sendEvent("snowplow_stage_detail_your_body_screen_view", params, null);
            return;
        }
        TrackingManager tracker = this.getTracker();
        String internalPageId = this.article.subtitle;
        String internalContentStageName = AdManager.buildContentStagePregnancyNoTrimester(this.currentWeek);
        LinkedHashMap params2 = new LinkedHashMap<String, Object>();
        params2.put("internal_page_id", internalPageId);
        params2.put("internal_content_stage_name", internalContentStageName);
        TrackingManager.putPageFields(params2, this);
        tracker.sendEvent("snowplow_stage_detail_your_baby_screen_view", params2, null);
    }

    @Override
    public final String getDescription() {
        return "My_pregnancy";
    }

    @Override
    public final String getLink() {
        return "stage_detail";
    }

    /**
     * The reference is cleared even when the bar has already gone, so showSnackbar always starts
     * from no bar.
     */
    public final void dismissSnackbar() {
        BaseTransientBottomBar snackbar = this.snackbar;
        if (snackbar != null) {
            if (snackbar.isShownOrQueued()) {
                this.snackbar.dismiss();
            }
            this.snackbar = null;
        }
    }

    public final boolean isYourBodyMode() {
        return mode == 3;
    }

    /**
     * Content is displayable under the same article check that gates tracking in this class.
     */
    @Override
    public final boolean isDisplayable() {
        return TrackingManager.isMissingOrInactive(article);
    }

    /**
     * When formatWeek is true, the loaders are restarted so results for the previous week are
     * dropped. When it is false, initLoader reuses existing loaders, so recreation keeps data that
     * has already loaded. Loader 0 loads the article and loader 260 the week's page state.
     */
    public final void loadArticles(int week, boolean formatWeek) {
        Bundle args = new Bundle();
        // The week and the current time under the keys the article loader's callbacks read
        // (CommunityPhotosCallbacks: EXTRA_COUNT, EXTRA_NOW).
        args.putInt(IntentActions.EXTRA_COUNT, week);
        args.putLong(IntentActions.EXTRA_NOW, System.currentTimeMillis());

        AccountProfile profile = getCurrentRequest();

        // Child id and due date are only sent for a profile with a due date.
        if (profile.hasProfile()) {
            args.putLong(IntentActions.EXTRA_CHILD_ID, profile.getChildLocalId());
            args.putLong(IntentActions.EXTRA_DUE_DATE, profile.getDueDate());
        }

        LoaderManager loaderManager = LoaderManager.getInstance(this);

        ReportLoaderCallbacks reportCallbacks = articleAdsCallbacks;
        CommunityPhotosCallbacks photosCallbacks = articleLoaderCallbacks;

        if (formatWeek) {
            loaderManager.restartLoader(0, args, photosCallbacks);
            loaderManager.restartLoader(260, args, reportCallbacks);
            return;
        }
        loaderManager.initLoader(0, args, photosCallbacks);
        loaderManager.initLoader(260, args, reportCallbacks);
    }

    /**
     * Builds two parallel lists, one of URLs and one of providers or labels, where index i in one
     * belongs to index i in the other, and asks productFetcher to load videos for them.
     */
    public final void requestAdSlots() {
        if (isRemoving()) {
            // Leave early if fragment is about to be removed
            return;
        }

        LinkedList patterns = new LinkedList();
        LinkedList values = new LinkedList();

        List products = this.products;
        if (products != null) {
            Iterator iterator = products.iterator();

            VideoEntry product;
            // The loop's update step adds each entry's URL after its provider has been added to
            // values, so both lists grow together.
            for (; iterator.hasNext(); patterns.add(product.url)) {
                product = (VideoEntry) iterator.next();
                values.add(product.provider);
            }
        }

        List articles = featuredArticles;
        if (articles != null) {
            ArticleLink link;
            Iterator iterator = articles.iterator();

            while (iterator.hasNext()) {
                link = (ArticleLink) iterator.next();
                // Null links are skipped for both lists, which keeps them aligned.
                if (link != null) {
                    String url = link.url;
                    patterns.add(url);

                    String label = link.label;
                    values.add(label);
                }
            }
        }

        // The videos are requested for the signed-in user (as NativeArticleFragment's related
        // videos are), so without a user id nothing is requested.
        final long userId = getCurrentRequest().getUserId();

        // With nothing to request, or no user id, loader 259 is destroyed so it cannot deliver
        // results for the previous week.
        if (patterns.isEmpty() || userId <= 0L) {
            LoaderManager loaderManager = LoaderManager.getInstance(this);
            NavigationUtils.destroyLoader(loaderManager, 259);

            return;
        }

        // Labels go first and URLs second. productFetcher is created in onViewCreated before the
        // first showWeek.
        ProfileLoader requestFactory = productFetcher;
        if (requestFactory != null) {
            String[] params = (String[]) values.toArray(new String[values.size()]);
            String[] values2 = (String[]) patterns.toArray(new String[patterns.size()]);

            requestFactory.requestLoad(userId, params, values2);
        }
    }

    /**
     * Switches the screen to the given week. Related items and ad config are cleared before the
     * new loads start, so the previous week's data never shows under the new week.
     */
    public final void showWeek(int week, boolean formatWeek) {
        currentWeek = week;

        // selectPosition returns -1 when the week is not in the picker, and the list then stays
        // where it is.
        final int selected = recyclerAdapter.selectPosition(week);
        if (selected != -1) {
            recyclerView.scrollToPosition(selected);
        }

        // products is set to null before requestAdSlots runs, so that request carries only the
        // featured articles.
        products = null;
        symptoms = null;

        ArticleAdapter adapter = articleAdapter;
        if (adapter != null) {
            adapter.setRelatedItems(null);
        }

        requestAdSlots();

        symptomsResult = null;

        adapter = articleAdapter;
        if (adapter != null) {
            adapter.setAdConfig(null);
        }

        View toggleView = visibilityToggleView;
        if (toggleView != null) {
            // Visible only in baby mode for weeks up to 11. For example, week 11 shows it, and
            // week 12 or any body-mode week hides it.
            toggleView.setVisibility(isYourBodyMode() || week > 11 ? View.GONE : View.VISIBLE);
        }

        FeedController helper = trackingHelper;
        // Tracking state is reset only on a restart-style week change, not on the first display
        // from onViewCreated.
        if (helper != null && formatWeek) {
            helper.resetAll();
        }

        loadArticles(week, formatWeek);
    }

    /**
     * After a skin tone is saved, this tracks the tap when tracking is allowed, rebinds the header
     * with the image for the new tone and broadcasts ACTION_SKIN_TONE so other screens can
     * refresh.
     */
    public final void onSaveSkinTone(String id) {
        if (TrackingManager.isMissingOrInactive(article)) {
            TrackingManager trackingManager = getTracker();
            FeedCallbacks callbacks = feedingHelper;

            trackingManager.dispatchEvent(null, "custom_skin_tone",
                    trackingManager.buildScreenParams("My_pregnancy", ((NativeArticleFragment2) callbacks.fragment).getTitle()));

            String source = isYourBodyMode() ? "your_body" : "your_baby";
            String destination = getLabel();
            // For example, an id becomes "save_" followed by its sanitized event name.
            String target = "save_" + TrackingHelper.sanitizeEventName(id);
            String position = "n/a";
            String layout = "native";

            HashMap params = TrackingManager.buildSimpleLinkClickParams(destination, target, position, layout, source);
            Map sourceContext = TrackingManager.buildSourceContextParams(getAction2());

            params.put("Link_click_subtype", "link_click_simple");
            trackingManager.sendSnowplowEvent("snowplow_link_click", params, sourceContext);
        }

        AdSection slot = getAdSlot(articleAds, mode);

        // The slot's subtitle is the fallback image URL when no skin-tone image matches.
        final String summary = slot != null ? slot.subtitle : null;

        updateSummary(summary, skinToneUrls);

        localBroadcastManager.sendBroadcast(new Intent(PregnancySummaryFragment.ACTION_SKIN_TONE));
    }

    /**
     * Returns one of two fixed identifier strings, chosen by mode. onSaveSkinTone uses the result
     * as the destination of the link click.
     */
    @Override
    public final String getLabel() {
        if (isYourBodyMode()) {
            return "76c9521ad0fe45a0bb8977e160e32809";
        }
        return "6d564b29910e4fa28e378e22120770c8";
    }

    /**
     * A link with a scheme, or one that does not start with "#", is opened through the deep link
     * handler. Only a scheme-less "#name" scrolls within the page, to the first child of
     * adsContainer tagged with "name".
     */
    public final void handleLink(String link) {
        Uri uri = Uri.parse(link);
        String scheme = uri.getScheme();

        if (scheme != null || !link.startsWith("#")) {
            // Anything but an in-page anchor is opened through the deep link handler
            DeepLinkHandler deepLinkHandler = new DeepLinkHandler();
            deepLinkHandler.setUrl(link);
            deepLinkHandler.setProviderData(this);

            CustomTabsProvider sessionProvider = this.sessionProvider;
            deepLinkHandler.setCustomTabConfig(sessionProvider != null ? sessionProvider.getCustomTabsConnector() : null);
            Intent intent = deepLinkHandler.buildViewIntent(requireContext());
            if (intent != null) {
                startActivity(intent);
            }

            return;
        }

        if (TextUtils.isEmpty(link)) {
            return;
        }

        if (TrackingManager.isMissingOrInactive(article)) {
            TrackingManager trackingManager = getTracker();
            Article current = this.article;

            if (TrackingManager.isMissingOrInactive(current)) {
                // No source for an anchor tap (trackContentView puts the source in the same slot).
                current.detail.description = null;
                trackingManager.dispatchEvent(null, "Tap_anchor_link",
                        trackingManager.buildContentParams("My_pregnancy", "Native_article", null, current));
            }
        }

        // The leading "#" is stripped. For example, "#symptoms" matches a child whose anchor tag
        // reads "symptoms".
        link = link.startsWith("#") ? link.substring(1) : link;

        for (int i = 0; i < adsContainer.getChildCount(); i++) {
            View adView = adsContainer.getChildAt(i);

            if (adView == null) {
                continue;
            }

            // Children without an anchor tag, or with a different one, are skipped.
            Object tag = adView.getTag(R.id.list_view_tag_anchor_link);

            if (tag == null ||
                    !TextUtils.equals(tag.toString(), link)) {

                continue;
            }

            // The target is the child's top minus its top margin. For example, y 840 with
            // topMargin 24 scrolls to 816, and the x scroll is brought back to 0 over 250 ms.
            int offset = (int) (adView.getY());
            ViewGroup.LayoutParams params = adView.getLayoutParams();

            if (params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginLayout = (ViewGroup.MarginLayoutParams) params;
                offset -= marginLayout.topMargin;
            }

            NestedScrollView scrollView = this.scrollView;
            scrollView.smoothScrollBy(0 - scrollView.getScrollX(), offset - scrollView.getScrollY(), 250);
            // Only the first matching anchor is used.
            break;
        }
    }

    /**
     * Any current bar is dismissed first, so at most one is shown at a time. The new bar stays
     * until dismissed and offers a retry action.
     */
    public final void showSnackbar(String message, boolean visible) {
        dismissSnackbar();

        if (visible) {
            CustomSnackbar snackbar = StatusViews.createActionSnackbar(adsContainer, message, BaseTransientBottomBar.LENGTH_INDEFINITE,
                    BaseTransientBottomBar.ANIMATION_MODE_SLIDE, R.string.retry, new ClickActionDispatcher(this, 16));
            this.snackbar = snackbar;
            snackbar.show();
        }
    }

    public final void setProgressVisible(boolean visible) {
        // INVISIBLE keeps the progress view's layout space, so content does not shift when it
        // toggles.
        progressView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Passing the same object again does nothing. Otherwise the old article views and ads callback
     * are removed and the adapter and tracking names are reset. When either the article or the
     * content is null, the method stops after that clearing.
     */
    public final void setAdContent(ArticleSpans adContent) {
        ArticleSpans current = this.adContent;
        if (current == adContent) {
            return;
        }

        if (current != null) {
            adsContainer.removeAllViews();
            adsContainer.setAdsCallback(null);
        }

        this.adContent = adContent;

        trackingNames = null;
        articleAdapter = null;

        Article article = this.article;
        if (article == null || adContent == null) {
            return;
        }

        if (correlatorProvider == null) {
            correlatorProvider = AdUtils.getCorrelatorProvider(this);
        }
        // The correlator is refreshed for each new content, so ads on different content carry
        // different correlators.
        correlatorProvider.refresh();

        PageState articleAds = adContent.source;
        getAdSlot(articleAds, mode);

        final int type = this.mode;
        Spannable[] spans;
        // Mode 2 reads bodySpans and mode 3 reads extraSpans. Any other mode throws.
        if (type == 2) {
            spans = adContent.bodySpans;
        } else if (type == 3) {
            spans = adContent.extraSpans;
        } else {
            throw new UnsupportedOperationException(MappingUtils.concatIntAndString(type, "Not supported type: "));
        }

        final boolean hasContent = spans.length > 0;
        // An article without ad settings has its ads switched off (as NativeArticleFragment reads them).
        final boolean hasChildId = article.video != null;

        FragmentActivity activity = requireActivity();
        ImageLoader imageLoader = adRequestHelper;
        int pageCount = articleAds.id;
        String sourceUrl = article.canonicalUrl;

        // The week's article is laid out as a plain ArticleAdapter (FeedAdapterFactory's kinds
        // without an adapter of their own), with the collaborators NativeArticleFragment hands its
        // builder.
        // Its cards report to this fragment's card listener (adLoadCallbacks); it has no
        // NativeArticleFragment to host the author and article rows' clicks.
        RoundupAdapterBuilder factory = new RoundupAdapterBuilder(activity) {
            @Override
            public ArticleAdapter newAdapter(Context context, ImageLoader loader, Article article,
                    Spannable[] bodies, app.tracking4.ContentItem resources,
                    com.zennezo.utils.ViewActionListener clickListener, CommunityPostCallbacks cardListener,
                    ItemCallback adsConfig, app.adapter2.ItemListener callbacks,
                    app.tracking4.TrackableItem productDelegate, ProfileLoaderCallbacks listener) {
                return new ArticleAdapter(context, loader, article, bodies, resources, clickListener,
                        adLoadCallbacks, adsConfig, callbacks, productDelegate, listener);
            }
        };
        // The builder takes the image loader, the article, the mode's spans, the click and feed
        // callbacks and the container the article views go into. Dividers are shown only in baby
        // mode.
        factory.onItemSelected(imageLoader);
        factory.resources = this;
        factory.setItemSource(article);
        factory.items = spans;
        factory.utils = adRefreshListener;
        factory.header = adStrategyCallbacks;
        factory.callbacks = adEventListener;
        factory.hasMore = hasChildId;
        factory.parent = adsContainer;
        factory.showDivider = !isYourBodyMode();
        FeedCallbacks callbacks = feedingHelper;
        factory.feedHost = callbacks;

        Context config = getContext();

        // The carousel is used only when remote config turns it on, the mode is baby and the
        // article has a links array. Otherwise featuredArticles keeps whatever it held.
        if (config != null && RemoteConfigReader.getProvider(config).isArticleCarouselEnabled() && !isYourBodyMode()) {
            ArticleLink[] links = article.links;
            if (links != null) {
                featuredArticles.clear();

                // At most one link is featured. For example, 3 links give 1 and 0 links give 0,
                // and with 0 the recycled view pool and expanded positions are cleared.
                final int count = Math.min(1, links.length);

                for (int i = 0; i < count; i++) {
                    featuredArticles.add(links[i]);
                }

                // Requests the videos again, because featuredArticles has just changed.
                requestAdSlots();

                ActivityRegistry pool = recycledViewPool;

                if (count == 0) {
                    pool.clear();
                    expandedPositions.clear();
                }
            }
        }

        factory.listener4 = callbacks;
        factory.productDelegate = callbacks;

        // Three lists are gathered from the spans: image URLs, which become trackingNames, link
        // URLs, which are sent with message 1, and span links, which are merged into message 2.
        LinkedList names = new LinkedList();
        NativeArticleFragment.collectImageUrls(spans, names);
        LinkedList urls = new LinkedList();
        NativeArticleFragment.collectLinkUrls(spans, urls);
        LinkedList primaryLinks = new LinkedList();
        NativeArticleFragment.collectAllSpanLinks(spans, article, primaryLinks);

        // remove takes the state out of the cache, so a state saved in onSaveInstanceState is
        // applied to only one adapter.
        factory.savedState = (Bundle) AppCache.getInstance().remove(ADAPTER_STATE_KEY);

        ArticleAdapter adapter2 = factory.buildAdapter();
        articleAdapter = adapter2;

        // Items and ad config that arrived before this adapter existed are applied to it now.
        adapter2.setRelatedItems(products);
        adapter2.setAdConfig(symptomsResult);


        // This step needs the host to be an AppCompatActivity that has a support action bar.
        if (articleAdapter instanceof TitleSettable) {
            ((TitleSettable) articleAdapter).setTitle(((AppCompatActivity) getActivity()).getSupportActionBar().getTitle());
        }


        trackingNames = (String[]) names.toArray(new String[names.size()]);
        // Message 1 carries the link URLs, with arg1 set to 1 when the article has ad settings and
        // 0 when it does not.
        handler.sendMessage(handler.obtainMessage(1, hasChildId ? 1 : 0, 0, (String[]) urls.toArray(new String[urls.size()])));
        trackScreenIfVisible();

        LinkedList secondaryLinks = new LinkedList();
        ArticleLink[] articleLinks = article.links;

        ArticleAdapter linkAdapter = articleAdapter;
        if (linkAdapter != null) {
            // Takes as many article links as the adapter has sections. For example, 2 sections and
            // 5 links give the first 2. article.links must be non-null here.
            int limit = Math.min(linkAdapter.getSectionCount(article), articleLinks.length);
            for (int i = 0; i < limit; i++) {
                secondaryLinks.add(articleLinks[i]);
            }
        } else if (articleLinks.length > 0) {
            primaryLinks.add(articleLinks[0]);
        }

        // The section links come first, then the links collected from the spans.
        secondaryLinks.addAll(primaryLinks);

        Iterator<ArticleLink> iterator = secondaryLinks.iterator();
        while (iterator.hasNext()) {
            ArticleLink link = iterator.next();
            // Without ad settings every link is disabled, and a link that was already disabled
            // stays disabled.
            link.enabled = link.enabled && hasChildId;
        }

        handler.sendMessage(handler.obtainMessage(2, (ArticleLink[]) secondaryLinks.toArray(new ArticleLink[secondaryLinks.size()])));
        // With no spans, no ads callback is attached and message 3 is not sent. Otherwise message
        // 3 carries the strategy type in arg1 and the article under ARTICLE_KEY.
        if (hasContent) {
            adsContainer.setAdsCallback(adStrategy);
            FragmentMessageHandler msgHandler = handler;
            int strategyType = adStrategyType;

            Bundle payload = new Bundle(1);
            payload.putParcelable(ARTICLE_KEY, article);

            msgHandler.sendMessage(msgHandler.obtainMessage(3, strategyType, 0, payload));
        }
    }

    /**
     * Picks the image for the profile's tone, body tone in body mode and fetal tone otherwise,
     * from the first matching entry in list. Without a match the given URL is kept. Each entry's
     * tone id must be non-null.
     */
    public final void updateSummary(String imageUrl, ArrayList list) {
        AccountProfile profile = getCurrentRequest();

        if (list != null && !list.isEmpty()) {
            String skinTone = profile.hasProfile()
                    ? (isYourBodyMode() ? profile.getBodyToneId() : profile.getFetTone()) : "";
            for (Object item : list) {
                SkinToneImage image = (SkinToneImage) item;
                if (image.getSkinToneId().equals(skinTone)) {
                    imageUrl = image.getSkinToneUrl();
                    break;
                }
            }
        }

        // Rebinds only when the URL has changed. A null or empty URL hides the header and clears
        // its binding.
        if (!TextUtils.equals(this.summary, imageUrl)) {
            this.summary = imageUrl;
            if (TextUtils.isEmpty(imageUrl)) {
                summaryViewHolder.itemView.setVisibility(View.GONE);
                summaryViewHolder.bind(null);
                return;
            }
            summaryViewHolder.itemView.setVisibility(View.VISIBLE);
            ArticleImage image = new ArticleImage();
            image.url = imageUrl;
            summaryViewHolder.bind(image);
        }
    }

    @Override
    public final String getSubtitle() {
        if (isYourBodyMode()) {
            return "your_body";
        }
        return "your_baby";
    }

    /**
     * Long.MIN_VALUE marks a missing value and falls back to PhotoTransform.TYPE_ONE. The same rule
     * applies to the pregnancy start in onCreate.
     */
    @Override
    public final void onRetryScheduled(long retryCount, boolean firstRetry) {
        long now = System.currentTimeMillis();
        (retryCount != Long.MIN_VALUE ? new PregnancyTimeline(retryCount, now) : PhotoTransform.TYPE_ONE).getCurrentWeek();
    }

    /**
     * The host chain must provide ActionBarHelper, CustomTabsProvider and SharedElementListener.
     */
    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);

        this.activityHost = CommonUtils.requireCallbackHost(this, ActionBarHelper.class);
        this.sessionProvider = CommonUtils.requireCallbackHost(this, CustomTabsProvider.class);
        this.parentListener = CommonUtils.requireCallbackHost(this, SharedElementListener.class);
        FeedCallbacks callbacks = feedingHelper;
        // The feed controller is keyed by "My_pregnancy" and the mode's title, so it exists before
        // onCreate calls its onActivityCreated.
        this.trackingHelper = FeedController.getOrCreate(context, "My_pregnancy",
                ((NativeArticleFragment2) callbacks.fragment).getTitle());
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // trackingHelper from onAttach must already be set, because onCreate restores its state.
        super.onCreate(savedInstanceState);

        SelectionState viewState = savedInstanceState == null ? null
                : AppHelpers.getParcelableCompat(savedInstanceState, SYMPTOMS_STATE_KEY, SelectionState.class);
        this.viewState = viewState != null ? viewState : new SelectionState();

        Context context = requireContext();

        this.trackingHelper.onActivityCreated(savedInstanceState);
        this.mode = requireArguments().getInt(TYPE_KEY);
        // The first creation reads EXTRA_WEEK from the arguments, and later creations read the
        // saved initial week, so the initial week stays fixed across recreation.
        this.initialWeek = savedInstanceState == null ? requireArguments().getInt(IntentActions.EXTRA_WEEK) : savedInstanceState.getInt(INITIAL_WEEK_KEY);
        long start = getCurrentRequest().getDueDate();
        long now = System.currentTimeMillis();
        (start != Long.MIN_VALUE ? new PregnancyTimeline(start, now) : PhotoTransform.TYPE_ONE).getCurrentWeek();
        // The lists and registries that setAdContent clears and fills are created here, so they
        // exist before any content arrives.
        this.textFormatter = new CacheStore(context, 4);
        this.featuredArticles = new LinkedList();
        this.recycledViewPool = new ActivityRegistry(null);
        this.expandedPositions = new SparseBooleanArray();
        this.localBroadcastManager = LocalBroadcastManager.getInstance(context);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host's toolbar setup runs on the freshly inflated toolbar before the view is
        // returned.
        View root = inflater.inflate(R.layout.fragment_article_with_recycler2, container, false);

        Toolbar toolbar = root.findViewById(R.id.toolbar);
        activityHost.setupToolbar(toolbar);

        return root;
    }

    /**
     * Pending messages 0 to 3 are removed before the handler is released, so none of them reach
     * views that have been torn down. The app bar listener and snackbar are also dropped along
     * with the view.
     */
    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        FragmentMessageHandler handler = this.handler;
        handler.removeMessages(0);
        handler.removeMessages(1);
        handler.removeMessages(2);
        handler.removeMessages(3);
        this.handler.release();
        lifecycleHelper.runRetry();
        lifecycleHelper.unregisterAll();

        appBarLayout.removeOnOffsetChangedListener(appBarOffsetListener);

        dismissSnackbar();
    }

    @Override
    public final void onPause() {
        super.onPause();
        lifecycleHelper.runRetryAlt();
        // Records the pause time on the feed controller's refresh helper.
        trackingHelper.refreshHelper.timestamp = System.currentTimeMillis();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Resumes the handler's message delivery before the lifecycle helper reloads.
        handler.resume();
        lifecycleHelper.runReload();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The week shown is saved under the same EXTRA_WEEK key that onViewCreated reads from the
        // arguments, so recreation shows the same week.
        outState.putInt(IntentActions.EXTRA_WEEK, currentWeek);
        outState.putInt(INITIAL_WEEK_KEY, initialWeek);
        outState.putParcelable(SYMPTOMS_STATE_KEY, viewState);

        ArticleAdapter adapter = articleAdapter;

        if (adapter != null) {
            // The adapter's state goes to the process cache instead of outState, and setAdContent
            // removes it from there when it next builds an adapter.
            Bundle adCache = adapter.saveState();
            AppCache.getInstance().put(ADAPTER_STATE_KEY, adCache);
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        lifecycleHelper.runRefresh();
        trackingHelper.resume();
    }

    @Override
    public final void onStop() {
        super.onStop();
        lifecycleHelper.runPrivacy();
        trackingHelper.pause();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Context context = view.getContext();

        // The image loader is bound to this fragment and shared by the ad strategy, the header
        // holder and the article builder.
        adRequestHelper = BitmapShaders.forFragment(this);
        this.nativeAdStrategy = NativeAdStrategyProvider.getABTestVersion(context, adRequestHelper);

        visibilityToggleView = view.findViewById(R.id.options_menu);

        View summaryHeader = view.findViewById(R.id.week_summary_view);
        summaryViewHolder = new WeekImageHolder(summaryHeader, parentListener, adRequestHelper);

        ImageView headerImage = view.findViewById(R.id.week_image_view);

        scrollView = view.findViewById(R.id.main_container);
        // The scroll view's focus handling is adjusted before adsContainer is looked up inside it.
        AdUtils.fixFocus(scrollView);
        adsContainer = scrollView.findViewById(R.id.ads_container);
        progressView = view.findViewById(android.R.id.progress);

        CollapsingToolbarLayout collapsingToolbar = view.findViewById(R.id.collapsing_toolbar);
        Toolbar toolbar = view.findViewById(R.id.toolbar);

        // The tinter follows app bar offsets until onDestroyView removes it.
        appBarOffsetListener = CollapsingToolbarTinter.attachWithDefaultColors(requireActivity(), collapsingToolbar, toolbar);
        appBarLayout = view.findViewById(R.id.app_bar_layout);
        appBarLayout.addOnOffsetChangedListener(appBarOffsetListener);

        recyclerView = view.findViewById(R.id.recycler_view);
        // The horizontal week picker reports taps to symptomClickListener; showWeek selects and
        // scrolls to the current week.
        recyclerAdapter = new WeekPickerAdapter(context, symptomClickListener);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        recyclerView.setAdapter(recyclerAdapter);

        int variant = RemoteConfigReader.getProvider(context).getYourBabyBodyAdType();
        // Any remote value other than 0 or 1 becomes 0. For example, 2 gives 0 and 1 gives 1.
        this.adStrategyType = variant != 0 && variant != 1 ? 0 : variant;
        boolean nativeAdEnabled = this.isNativeAdEnabled = RemoteConfigReader.isSetting49Enabled(context);

        ProfileLoaderCallbacks2 adsCallbacks = adStrategyCallbacks;
        FeedCallbacks feedCallbacks = feedingHelper;
        AdSlotCallbacks strategy;
        // Type 1 uses the banner adapter. Otherwise the native-design banner adapter is used when
        // that setting is on, and the native ad adapter when it is not. Both banner adapters close
        // through onCloseBannerAd, and the native one through onCloseAd.
        if (this.adStrategyType == 1) {
            FragmentBannerAdapter adapter = new FragmentBannerAdapter(adsCallbacks);
            adapter.closeListener = feedCallbacks::onCloseBannerAd;
            strategy = adapter;
        } else if (nativeAdEnabled) {
            NativeDesignFragmentBannerAdapter adapter = new NativeDesignFragmentBannerAdapter(adsCallbacks);
            adapter.closeListener = feedCallbacks::onCloseBannerAd;
            strategy = adapter;
        } else {
            NativeAdAdapter adapter = new NativeAdAdapter(BannerSlotIndexHelper.DEFAULT_MODE,
                    nativeAdStrategy, 1);
            adapter.closeListener = feedCallbacks::onCloseAd;
            strategy = adapter;
        }
        this.adStrategy = strategy;

        this.clock = PhotoTransform.TYPE_ZERO;

        // A recreated fragment reads the week from saved state and a new one from its arguments,
        // with week 1 as the default.
        Bundle target = savedInstanceState == null ? requireArguments() : savedInstanceState;
        final int currentWeek = target.getInt(IntentActions.EXTRA_WEEK, 1);
        final AccountProfile profile = getCurrentRequest();

        this.babyGender = isPregnancy(profile) ? profile.getChildGender() : null;
        // The handler and both loaders are created before showWeek, because showWeek reaches
        // productFetcher through requestAdSlots.
        this.handler = new FragmentMessageHandler(this, 8);

        LoaderManager loaderManager = LoaderManager.getInstance(this);
        this.bannerAdLoader = new GroupsListLoader(this, context, loaderManager);
        this.productFetcher = new ProfileLoader(this, context, loaderManager);

        // The argument image and skin-tone list apply only to the week the screen was opened with.
        // After recreation on a different week, the header waits for loaded data.
        if (currentWeek == initialWeek) {
            skinToneUrls = CommonUtils.getParcelableArrayListCompat(requireArguments(), SKIN_TONE_IMAGE_URLS_KEY, SkinToneImage.class);
            updateSummary(requireArguments().getString(IMAGE_URL_KEY), skinToneUrls);
        }

        showWeek(currentWeek, false);

        // The value is 0 only in baby mode when there is no profile or the child local id is -1.
        // It is 1 for any body-mode screen.
        int defaultStatus = (!isYourBodyMode() && (!profile.hasProfile() || profile.getChildLocalId() == -1L)) ? 0 : 1;
        headerImage.setOnClickListener(new ActionClickListener2(this, 0));
        // With status 0 the header image is kept invisible and the tooltip setup below is skipped.
        headerImage.setVisibility(defaultStatus != 0 ? View.VISIBLE : View.INVISIBLE);

        if (defaultStatus == 0) {
            return;
        }

        int mode = this.mode;
        this.tooltipContainer = view.findViewById(R.id.tooltip_container);
        Context tooltipContext = view.getContext();
        boolean bodyMode = mode == 3;

        // The tooltip text and its preference key depend on the mode, so the body and baby
        // tooltips are each shown once on their own.
        IabConsentParser helper = new IabConsentParser();
        helper.preferences = PreferencesAccess.getPreferences(tooltipContext);
        helper.inflater = LayoutInflater.from(tooltipContext);
        if (bodyMode) {
            helper.text = tooltipContext.getString(2132019238);
            helper.preferenceKey = "tooltip_skin_tone_picker_enabled";
        } else {
            helper.text = tooltipContext.getString(2132019237);
            helper.preferenceKey = "tooltip_baby_skin_tone_picker_enabled";
        }
        this.tooltipHelper = helper;

        String key = (String) helper.preferenceKey;
        SharedPreferences preferences = (SharedPreferences) helper.preferences;

        // The skin tone tooltip is shown only once
        if (preferences.getBoolean(key, true)) {
            IabConsentParser tooltip = tooltipHelper;
            ViewGroup pickerContainer = tooltipContainer;
            ActionClickListener2 listener = new ActionClickListener2(this, 1);

            // The container is emptied first, so only one tooltip view is ever present.
            pickerContainer.removeAllViews();
            View tooltipView = ((LayoutInflater) tooltip.inflater).inflate(2131624835, pickerContainer, false);
            ((TextView) tooltipView.findViewById(android.R.id.text1)).setText((String) tooltip.text);
            tooltipView.findViewById(2131427811).setOnClickListener(listener);
            pickerContainer.addView(tooltipView);

            IabConsentParser shown = tooltipHelper;
            ((SharedPreferences) shown.preferences).edit().putBoolean((String) shown.preferenceKey, false).apply();
        }
    }
}
