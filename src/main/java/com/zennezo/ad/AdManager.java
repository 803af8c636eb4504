package com.zennezo.ad;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.model.articles.NativeArticle;
import com.zennezo.ui.survey.SurveyItem;

import org.prebid.mobile.api.data.InitializationStatus;
import org.prebid.mobile.rendering.sdk.InitializationNotifier;
import org.prebid.mobile.rendering.sdk.PrebidContextHolder;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.account.AccountProfile;
import app.account.UserState;
import app.dispatch6.CallbackDispatcher;
import app.log.CrashLog;
import app.prebid2.InitializationTask;
import content.articles.AdSettings;
import content.articles.Article;

/**
 * The app's ad set-up. One instance per process starts the header-bidding SDK in the background and
 * lets ad loaders wait until it is ready. The static builders make the targeting that ad requests
 * carry: the user's stage, the survey answers that the user allowed for ads, the position and slot
 * of each placement ("pos", "slot"), the content stage ("csw") and the article or page that an ad
 * appears on.
 */
public final class AdManager {

    private static final String TAG = "AdManager";

    /** Page sent as the content URL when a request names none. */
    private static final String DEFAULT_CONTENT_URL = "https://www.example.com/";

    /** How long ad loaders wait for the start of the ad SDKs. */
    private static final long INIT_TIMEOUT_SECONDS = 10;

    private static AdManager instance;

    private final Context context;
    private final CountDownLatch initLatch = new CountDownLatch(1);
    private volatile boolean initialized;
    private volatile InitializationStatus initStatus;
    private volatile Uri deepLinkingUri;

    private AdManager(@NonNull Context context) {
        this.context = context.getApplicationContext();
    }

    @NonNull
    public static synchronized AdManager getInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new AdManager(context);
            instance.start();
        }
        return instance;
    }

    /**
     * Starts the header-bidding SDK on a background thread; its outcome comes back through
     * onPrebidInitStatus on the main thread.
     */
    private void start() {
        PrebidContextHolder.a = context;
        InitializationNotifier notifier = new InitializationNotifier(new CallbackDispatcher(0, this, initLatch));
        Thread thread = new Thread(new InitializationTask(notifier, 2), "AdManager-init");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * The SDK's start has ended. Ads are served whatever its status: a failed start only leaves the
     * header bidders out.
     */
    public static void onPrebidInitStatus(@NonNull AdManager manager, @NonNull CountDownLatch latch,
                                          @NonNull InitializationStatus status) {
        manager.initStatus = status;
        if (status == InitializationStatus.FAILED) {
            CrashLog.logError(TAG, "Header bidding did not start; ads are requested without it.");
        }
        manager.initialized = true;
        latch.countDown();
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Waits, at most INIT_TIMEOUT_SECONDS, until the ad SDKs have started. Call it off the main
     * thread: the start reports back on the main thread.
     */
    public boolean awaitInitialized() {
        try {
            initLatch.await(INIT_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return initialized;
    }

    /** The link that opened the app; its campaign goes with later ad requests ("dl"). */
    public void setDeepLinkingUri(@Nullable Uri uri) {
        deepLinkingUri = uri;
    }

    /**
     * The targeting that every request of the user carries: the stage ("stage") and content stage
     * ("csw") of the profile, the campaign of the link that opened the app ("dl"), whether tracking
     * is allowed ("tr"), and, only when it is, the survey answers that are still valid.
     */
    @NonNull
    public Bundle buildStandardParameters(@Nullable AccountProfile profile, boolean trackingAllowed) {
        Bundle params = new Bundle();
        params.putString("tr", trackingAllowed ? "1" : "0");
        if (profile != null) {
            UserState mode = profile.getMode();
            params.putString("stage", stageName(mode));
            String contentStage = contentStage(profile, mode);
            if (contentStage != null) {
                params.putString("csw", contentStage);
            }
            if (trackingAllowed) {
                long now = System.currentTimeMillis();
                List<SurveyItem> answers = profile.getServiceTokens();
                for (SurveyItem answer : answers) {
                    if (answer.expDate > now) {
                        params.putString(answer.key, answer.value);
                    }
                }
            }
        }
        Uri link = deepLinkingUri;
        if (link != null) {
            String campaign = link.getQueryParameter("utm_campaign");
            putIfPresent(params, "dl", TextUtils.isEmpty(campaign) ? link.getLastPathSegment() : campaign);
        }
        return params;
    }

    @NonNull
    private static String stageName(@NonNull UserState mode) {
        switch (mode) {
            case PREGNANCY:
                return "preg";
            case CHILD:
            case CHILD_HARD_STOP:
                return "baby";
            case TRYING_TO_CONCEIVE_MODE:
                return "ttc";
            case HEALING_MODE:
                return "healing";
            default:
                return "none";
        }
    }

    /** The content stage of the profile's pregnancy week or baby age, or null for other modes. */
    @Nullable
    private static String contentStage(@NonNull AccountProfile profile, @NonNull UserState mode) {
        long dueDate = profile.getDueDate();
        long days = (System.currentTimeMillis() - dueDate) / TimeUnit.DAYS.toMillis(1);
        switch (mode) {
            case PREGNANCY:
                // 280 days of pregnancy end at the due date.
                return buildContentStagePregnancyNoTrimester((int) Math.max(1, Math.min(42, (280 + days) / 7)));
            case CHILD:
            case CHILD_HARD_STOP:
                return buildContentStageBaby((int) (Math.max(0, days) * 12 / 365), (int) Math.max(0, days));
            case TRYING_TO_CONCEIVE_MODE:
                return buildContentStageTryingToConceive();
            case HEALING_MODE:
                return "healing";
            default:
                return null;
        }
    }

    // ---- content stage ("csw") ----

    /** A pregnancy trimester: "preg_t2". */
    @NonNull
    public static String buildContentStagePregnancy(int trimester) {
        return "preg_t" + trimester;
    }

    /** A pregnancy week: "preg_w12". */
    @NonNull
    public static String buildContentStagePregnancyNoTrimester(int week) {
        return "preg_w" + week;
    }

    /** A baby's age from its month and its age in days: months from the first, weeks before ("baby_w3"). */
    @NonNull
    public static String buildContentStageBaby(int month, int days) {
        return month >= 1 ? "baby_m" + month : "baby_w" + Math.max(1, days / 7);
    }

    /** A baby's age as month, or as week under a month; "baby" when neither is known. */
    @NonNull
    public static String buildContentStageBabyJustMonth(int month, int week) {
        if (month >= 1) {
            return "baby_m" + month;
        }
        return month == 0 && week > 0 ? "baby_w" + week : "baby";
    }

    @NonNull
    public static String buildContentStageTryingToConceive() {
        return "ttc";
    }

    // ---- placements: position ("pos") and slot ("slot") ----

    @NonNull
    private static Bundle slot(@NonNull String position, @NonNull String slot) {
        Bundle params = new Bundle(2);
        params.putString("pos", position);
        params.putString("slot", slot);
        return params;
    }

    /** The n-th native ad of a feed (index from 0): pos "native", slot "native2" for index 1. */
    @NonNull
    public static Bundle buildNativeAdPositionSlotParameters(int index) {
        return slot("native", "native" + (index + 1));
    }

    /** The native ad at the bottom of a feed. */
    @NonNull
    public static Bundle buildNativeAdPositionSlotBottomParameters() {
        return slot("native", "bottom");
    }

    /** Marks a native slot that a banner may fill ("bf"). */
    public static void setTrackerNativeAdSlotBannerBackfilled(@NonNull Bundle params, int index) {
        params.putString("bf", "banner" + (index + 1));
    }

    @NonNull
    public static Bundle buildBannerAdPositionSlotParameters(int index) {
        return slot("banner", "banner" + (index + 1));
    }

    @NonNull
    public static Bundle buildBannerAdFeedingTrackerParameters() {
        return slot("tracker", "feeding_banner");
    }

    @NonNull
    public static Bundle buildCommunityBannerAdPositionSlotParameters(int index) {
        return slot("community", "banner" + (index + 1));
    }

    @NonNull
    public static Bundle buildCommunityDiscoveryNativeAdPositionSlotParameters(int index) {
        return slot("community_discover", "native" + (index + 1));
    }

    @NonNull
    public static Bundle buildInterstitialAdPositionSlotParameters(int index) {
        return slot("interstitial", "interstitial" + (index + 1));
    }

    @NonNull
    public static Bundle buildNativeArticleBannerAdPositionSlotParameters(int index) {
        return slot("article", "banner" + (index + 1));
    }

    @NonNull
    public static Bundle buildYourBabyBannerAdPositionSlotParameters(int index) {
        return slot("your_baby", "banner" + (index + 1));
    }

    @NonNull
    public static Bundle buildYourBabyNativeAdPositionSlotParameters(int index) {
        return slot("your_baby", "native" + (index + 1));
    }

    @NonNull
    public static Bundle buildDailyDealsCarouselAdPositionSlotParameters(int index) {
        return slot("daily_deals", "carousel" + (index + 1));
    }

    @NonNull
    public static Bundle buildCarouselAdPositionSlotParameters(int index) {
        return slot("products", "carousel" + (index + 1));
    }

    // ---- the page an ad appears on ----

    /** An article's targeting: its id ("article"), category ("cat"), slug and ad zone ("zone"). */
    @NonNull
    public static Bundle buildNativeArticleAdExtras(@NonNull Article article) {
        Bundle params = new Bundle();
        params.putString("article", String.valueOf(article.id));
        putIfPresent(params, "cat", article.category);
        putIfPresent(params, "slug", article.slug);
        AdSettings settings = article.video;
        if (settings != null) {
            putIfPresent(params, "zone", settings.zone);
        }
        return params;
    }

    @NonNull
    public static Bundle buildNativeArticleAdExtras(@NonNull NativeArticle article) {
        Bundle params = new Bundle();
        putIfPresent(params, "article", !TextUtils.isEmpty(article.pageId) ? article.pageId : article.guid);
        if (article.adConfig != null) {
            putIfPresent(params, "zone", article.adConfig.getAdZone());
        }
        return params;
    }

    /**
     * A video resolved from a page's link: the article's targeting, if any, and that page
     * ("description_url", as buildIMAUrlTag names the page a video belongs to).
     */
    @NonNull
    public static Bundle buildNativeArticleAdExtras(@Nullable Article article, @Nullable String contentUrl) {
        Bundle params = article != null ? buildNativeArticleAdExtras(article) : new Bundle();
        putIfPresent(params, "description_url", contentUrl);
        return params;
    }

    /** The same for the native article family; the second's id is its page id or guid. */
    @NonNull
    public static Bundle buildCarouselAdExtras(@Nullable NativeArticle first, @Nullable NativeArticle second) {
        Bundle params = first != null ? buildNativeArticleAdExtras(first)
                : second != null ? buildNativeArticleAdExtras(second) : new Bundle();
        if (first != null && second != null) {
            putIfPresent(params, "article2", !TextUtils.isEmpty(second.pageId) ? second.pageId : second.guid);
        }
        return params;
    }

    /** The targeting of a products carousel between two articles: the first's, and the second's id. */
    @NonNull
    public static Bundle buildCarouselAdExtras(@Nullable Article first, @Nullable Article second) {
        Bundle params = first != null ? buildNativeArticleAdExtras(first)
                : second != null ? buildNativeArticleAdExtras(second) : new Bundle();
        if (first != null && second != null) {
            params.putString("article2", String.valueOf(second.id));
        }
        return params;
    }

    /**
     * The IMA (video ad) tag of a pre-roll: the base tag with the ad unit ("iu"), the page the video
     * belongs to ("description_url") and the targeting as custom parameters ("cust_params", each
     * key=value, joined by "&" and encoded as one value). A missing unit or page leaves its
     * parameter out.
     */
    @NonNull
    public Uri buildIMAUrlTag(@NonNull Uri baseAdTag, @Nullable String adUnit, @Nullable String contentUri,
                              @Nullable Bundle extras) {
        Uri.Builder b = baseAdTag.buildUpon();
        if (!TextUtils.isEmpty(adUnit)) {
            b.appendQueryParameter("iu", adUnit);
        }
        if (!TextUtils.isEmpty(contentUri)) {
            b.appendQueryParameter("description_url", contentUri);
        }
        StringBuilder custom = new StringBuilder();
        if (extras != null) {
            for (String key : new java.util.TreeSet<>(extras.keySet())) {
                Object value = extras.get(key);
                if (value != null) {
                    if (custom.length() > 0) {
                        custom.append('&');
                    }
                    custom.append(key).append('=').append(Uri.encode(String.valueOf(value)));
                }
            }
        }
        Uri link = deepLinkingUri;
        if (link != null) {
            String campaign = link.getQueryParameter("utm_campaign");
            String dl = TextUtils.isEmpty(campaign) ? link.getLastPathSegment() : campaign;
            if (!TextUtils.isEmpty(dl)) {
                custom.append(custom.length() > 0 ? "&" : "").append("dl=").append(Uri.encode(dl));
            }
        }
        if (custom.length() > 0) {
            b.appendQueryParameter("cust_params", custom.toString());
        }
        return b.build();
    }

    private static void putIfPresent(@NonNull Bundle params, @NonNull String key, @Nullable String value) {
        if (!TextUtils.isEmpty(value)) {
            params.putString(key, value);
        }
    }

    @NonNull
    public static String getDefaultContentUrl() {
        return DEFAULT_CONTENT_URL;
    }

    @NonNull
    public static String getContentUrlNativeArticle(@Nullable Article article) {
        if (article != null) {
            if (!TextUtils.isEmpty(article.canonicalUrl)) {
                return article.canonicalUrl;
            }
            if (!TextUtils.isEmpty(article.url)) {
                return article.url;
            }
        }
        return DEFAULT_CONTENT_URL;
    }

    @NonNull
    public static String getContentUrlNativeArticle(@Nullable NativeArticle article) {
        return article != null && !TextUtils.isEmpty(article.link) ? article.link : DEFAULT_CONTENT_URL;
    }

    @NonNull
    public static String getContentUrlRecommendedProducts(@Nullable NativeArticle first, @Nullable NativeArticle second) {
        return getContentUrlNativeArticle(first != null ? first : second);
    }

    @NonNull
    public static String getContentUrlRecommendedProducts(@Nullable Article first, @Nullable Article second) {
        return getContentUrlNativeArticle(first != null ? first : second);
    }

    @NonNull
    public static String getContentUrlCommunity() {
        return DEFAULT_CONTENT_URL + "community/";
    }

    @NonNull
    public static String getContentUrlSearch() {
        return DEFAULT_CONTENT_URL + "search/";
    }

    @NonNull
    public static String getContentUrlTryingToConceive() {
        return DEFAULT_CONTENT_URL + "getting-pregnant/";
    }
}
