/*
 * Collects the app's user-interaction events and screen views and sends them to a fixed set of
 * trackers, through one process-wide instance that getInstance creates lazily. Each track method
 * builds a parameter map on top of buildBaseParams, which adds section, screen and user data from
 * UserDataManager and uses up any pending deep-link referrer. The map then goes either to every
 * tracker through dispatchEvent or sendScreenEvent, or to the snowplowTracker alone through
 * sendSnowplowEvent. initialize must run before the typed tracker arrays, the consent manager and
 * snowplowTracker can be used, and getInstance calls it once. Content objects are reduced to keys
 * by ContentEventDataFactory, any TrackableEntry can block its own events through
 * isTrackingAllowed, and ad trackers are built per view as composites over every ad provider.
 */
package com.zennezo.tracking;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.AnyThread;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.zennezo.ZenneZoConfig;
import com.zennezo.abtest.ABUtils;
import com.zennezo.auth.AccountInfo;
import com.zennezo.consent.ConsentManager;
import com.zennezo.content.NativeProduct;
import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.content.model.RegisterUserData;
import com.zennezo.content.model.Tools;
import com.zennezo.content.model.articles.NativeArticle;
import com.zennezo.content.model.articles.WidgetLinkItem;
import com.zennezo.content.model.community.Category;
import com.zennezo.feeding.activities.Activity;
import com.zennezo.feeding.activities.BottleActivity;
import com.zennezo.tracking.snowplow.extras.RecommendedProductExtras;
import com.zennezo.ui.AddressCaptureType;
import com.zennezo.ui.RegisterMode;
import com.zennezo.ui.feeding.RelatedContentItem;
import com.zennezo.utils.LocationUtils;
import com.zennezo.utils.UrlUtils;
import com.zennezo.utils.log.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A helper object a track various user's interactions with app during its session and send it to
 * tracking servers.
 */
public class TrackingManager2 implements UserDataManager.UserPropertiesListener {

    /**
     * These six static trackers, firebaseTracker through innerTracker, are the ones getInstance
     * passes to the singleton, in this order. That order is also the order in which dispatchEvent,
     * sendScreenEvent and sendUserProperties visit them.
     */
    public static final FirebaseTracker firebaseTracker = new FirebaseTracker();
    public static final ComScoreTracker comScoreTracker = new ComScoreTracker();
    public static final AppsFlyerTracker appsFlyerTracker = new AppsFlyerTracker();
    public static final ExtraTracker extraTracker = new ExtraTracker();
    public static final SnowplowTracker sharedSnowplowTracker = new SnowplowTracker();
    public static final InnerTracking innerTracker = new InnerTracking();
    /**
     * Guards the lazy creation of sInstance in getInstance; nothing else in the class synchronizes
     * on it, so it does not protect any other shared state.
     */
    public static final Object lock = new Object();
    /**
     * The process-wide instance, assigned once inside getInstance while lock is held and never
     * reset by this class.
     */
    public static TrackingManager2 sInstance;
    /**
     * Held for the lifetime of the object; trackers and UserDataManager get this application
     * context, never an activity.
     */
    public final Context appContext;
    /**
     * Source of every user-derived value in the base parameters (ids, pregnancy and baby info,
     * relationship, app mode, deep-link referrer); it reports property changes back through
     * onUpdateUserProperties.
     */
    public final UserDataManager userDataManager;
    /**
     * The full tracker list in constructor order. dispatchEvent, sendScreenEvent,
     * sendUserProperties and the lifecycle methods loop over it, and initialize filters it into
     * the typed arrays below.
     */
    public final Tracker[] trackers;
    /**
     * Written only by setCurrentScreen, and only when both section and screen are non-empty; read
     * through getCurrentSection, which hides it while the app is not visible.
     */
    @Nullable
    public String currentSection;
    /**
     * Paired with currentSection: the two are always updated together by setCurrentScreen, so they
     * describe the same screen.
     */
    @Nullable
    public String currentScreen;
    /**
     * The trackers that implement AdsTrackerProvider, found in initialize. The field is null until
     * then, so buildBannerAdsTracker, buildImaTracker and buildNativeAdsTracker require an
     * initialized instance.
     */
    public AdsTrackerProvider[] adsTrackers;
    /**
     * The trackers that implement FcmTokenTracker, found in initialize; onNewFcmToken loops over
     * this array.
     */
    public FcmTokenTracker[] fcmTrackers;
    /**
     * The first SnowplowTracker among trackers, found in initialize. The Snowplow-only methods
     * send through it directly instead of going to every tracker.
     */
    public SnowplowTracker snowplowTracker;
    /**
     * The first AppSessionProvider among trackers, or null when none implements it;
     * getAppSessionUid then returns an empty string.
     */
    public AppSessionProvider appSessionProvider;
    /**
     * The trackers that implement AppLifecycleListener; setDeepLinkingReferrer forwards each new
     * referrer to all of them right away.
     */
    public AppLifecycleListener[] deepLinkTrackers;
    /**
     * Obtained in initialize from ConsentManager.getInstance; setRegisterUserData tells it whether
     * registration data is present.
     */
    public ConsentManager consentManager;

    /**
     * Creates TrackingManager2 instance.
     *
     * @param context app's context
     */
    public TrackingManager2(@NonNull Context context, @NonNull Tracker... trackers) {
        // Application context is allowed as this object has application lifecycle.
        appContext = context.getApplicationContext();
        // Passes itself as the UserPropertiesListener, so property changes inside userDataManager
        // arrive at onUpdateUserProperties. The constructor only stores the tracker array;
        // splitting it into typed views waits for initialize.
        userDataManager = new UserDataManager(appContext, this);
        this.trackers = trackers;
    }

    /**
     * Maps a section key to the short section name used in tracking values, with exact,
     * case-sensitive matching. For example "pregnancy" gives "preg" and "baby" stays "baby", while
     * "Pregnancy", an unknown key, an empty string or null all give null. trackScreenWebView feeds
     * it the user's app mode.
     */
    @Nullable
    public static String toSectionName(@Nullable String sectionKey) {
        String sectionName;
        // The emptiness test comes before the switch because a switch on a null String throws
        // NullPointerException.
        if (!TextUtils.isEmpty(sectionKey)) {
            switch (sectionKey) {
                case "pregnancy":
                    sectionName = "preg";
                    break;
                case "ttc":
                    sectionName = "ttc";
                    break;
                case "baby":
                    sectionName = "baby";
                    break;
                case "healing":
                    sectionName = "healing";
                    break;
                default:
                    sectionName = null;
                    break;
            }
        } else {
            sectionName = null;
        }
        return sectionName;
    }

    /**
     * Returns an app floating tracking manager instance.
     *
     * @param context activity's context
     * @return a TrackingManager2 instance
     */
    public static TrackingManager2 getInstance(Context context) {
        // Creates the instance lazily while holding lock, so concurrent first calls build it only
        // once and every later call just returns it. The caller's context is reduced to the
        // application context, and the new instance is initialized before it is handed out.
        // Because all reads of sInstance also happen under lock, no other thread can receive the
        // instance before initialize has finished.
        synchronized (lock) {
            if (sInstance == null) {
                // The thread check runs only on the call that creates the instance. The first call
                // must come from the thread that checkMainThread accepts; later calls skip the
                // check.
                TrackingManager2Helper.checkMainThread();
                // Application context is allowed as this object has application lifecycle.
                Context appCtx = context.getApplicationContext();
                sInstance = new TrackingManager2(
                        appCtx,
                        firebaseTracker,
                        comScoreTracker,
                        appsFlyerTracker,
                        extraTracker,
                        sharedSnowplowTracker,
                        innerTracker
                );
                // Runs inside the lock, so the typed tracker arrays, snowplowTracker and
                // consentManager are set before getInstance returns the instance to anyone.
                sInstance.initialize(appCtx);
            }
            return sInstance;
        }
    }

    /**
     * Turns a content object into tracking keys through ContentEventDataFactory.create(source),
     * which is handed whatever source the caller has, null included. Link data goes through
     * addLinkParams, and each other content field is written under its own key into the caller's
     * map, so the map passed in is changed in place.
     */
    public static void addContentParams(@NonNull Map<String, String> params,
                                  String contentGrouping,
                                  @Nullable Object source) {
        ContentEventDataProvider ceData = ContentEventDataFactory.create(source);

        addLinkParams(params, ceData.getLink());
        TrackingManager2Helper.putIfNotEmpty(params, "Title", ceData.getTitle());
        TrackingManager2Helper.putIfNotEmpty(params, "Content_type", ceData.getContentType());
        TrackingManager2Helper.putIfNotEmpty(params, "Type", ceData.getPersonalizationType());
        TrackingManager2Helper.putIfNotEmpty(params, "Curation_source", ceData.getCurationSource());
        TrackingManager2Helper.putIfNotEmpty(params, "Template_type", ceData.getTemplateType());
        TrackingManager2Helper.putIfNotEmpty(params, "Content_identifiers", ceData.getContentIdentifiers());
        TrackingManager2Helper.putIfNotEmpty(params, "Category", ceData.getCategory());
        TrackingManager2Helper.putIfNotEmpty(params, "Subcategory", ceData.getSubcategory());
        TrackingManager2Helper.putIfNotEmpty(params, "PageID", ceData.getPageId());

        // Video keys are written only when the source reports itself as a video. contentGrouping
        // is used only as Video_placement, so for non-video sources that argument has no effect.
        if (ceData.isVideo()){
            TrackingManager2Helper.putIfNotEmpty(params, "VideoID", ceData.getVideoId());
            TrackingManager2Helper.putIfNotEmpty(params, "Video_title", ceData.getVideoTitle());
            TrackingManager2Helper.putIfNotEmpty(params, "Video_placement", contentGrouping);
        }
    }

    /**
     * A null or empty url adds nothing. Otherwise URL gets the normalized path of the url, while
     * IID and XID are read as query parameters from the raw url, not from the normalized path.
     */
    public static void addLinkParams(Map<String, String> params, String url) {
        if (!TextUtils.isEmpty(url)) {
            TrackingManager2Helper.putIfNotEmpty(params, "URL", TrackingManager2Helper.normalizePath(url));
            TrackingManager2Helper.putIfNotEmpty(params, "IID", UrlUtils.extractQueryParameter(url, "IID"));
            TrackingManager2Helper.putIfNotEmpty(params, "XID", UrlUtils.extractQueryParameter(url, "XID"));
        }
    }

    /**
     * Maps the display section names to section keys, again with exact, case-sensitive matching.
     * "Parenting" gives "baby" and "My_pregnancy" gives "preg", while "healing" in lower case,
     * unknown names, an empty string or null give null. Note that this returns "preg" where
     * toSectionName expects "pregnancy" as its input.
     */
    @Nullable
    public static String toSectionKey(@Nullable String sectionName) {
        String sectionKey;
        // Same null guard as in toSectionName: the switch would throw NullPointerException on a
        // null sectionName.
        if (!TextUtils.isEmpty(sectionName)) {
            switch (sectionName) {
                case "Healing":
                    sectionKey = "healing";
                    break;
                case "Parenting":
                    sectionKey = "baby";
                    break;
                case "TTC":
                    sectionKey = "ttc";
                    break;
                case "My_pregnancy":
                    sectionKey = "preg";
                    break;
                default:
                    sectionKey = null;
                    break;
            }
        } else {
            sectionKey = null;
        }
        return sectionKey;
    }

    /**
     * Appends fixed values plus the user id, the opt-in flag and four product fields to builder,
     * each through UrlUtils.appendQueryParamNotEmpty with the source uri alongside. is_optin
     * becomes "1" or "0" from userDataManager.isOptIn(). productTrackingInfo is dereferenced for
     * every product field, so it must not be null.
     */
    public void appendCommonParams(@NonNull Uri uri, Uri.Builder builder, ProductTrackingInfo productTrackingInfo) {
        //no matter what settings in the overwrite query - we send these values on any event.
        UrlUtils.appendQueryParamNotEmpty(uri, builder, "wte", "1");
        UrlUtils.appendQueryParamNotEmpty(uri, builder, "property1", "app");
        UrlUtils.appendQueryParamNotEmpty(uri, builder, "user_id", userDataManager.getUserId());
        UrlUtils.appendQueryParamNotEmpty(uri, builder, "platform", "Android");
        UrlUtils.appendQueryParamNotEmpty(uri, builder, "is_optin", userDataManager.isOptIn() ? "1" : "0");
        UrlUtils.appendQueryParamNotEmpty(uri, builder, "product_id", productTrackingInfo.productId);
        UrlUtils.appendQueryParamNotEmpty(uri, builder, "offer_position", productTrackingInfo.position);
        UrlUtils.appendQueryParamNotEmpty(uri, builder, "cms_page_id", productTrackingInfo.pageId);
        UrlUtils.appendQueryParamNotEmpty(uri, builder, "round_up_id", productTrackingInfo.roundupId);
        UrlUtils.appendQueryParamNotEmpty(uri, builder, "version", "7.32");
    }

    /**
     * Constructs and tracks a DFP banner ad events.
     *
     * @param context   activity's context
     * @param banner    DFP AdManagerAdView
     * @return ad tracker instance
     */
    @NonNull
    @UiThread
    public BannerTracker buildBannerAdsTracker(@NonNull Context context,
                                               @NonNull AdManagerAdView banner) {
        // Asks each ads provider for its own banner tracker for this banner and wraps them, in
        // provider order, in a CompositeBannerTracker. With no providers the composite wraps an
        // empty list. adsTrackers is only set by initialize.
        TrackingManager2Helper.checkMainThread();

        // Constructs banner tracking instances
        List<BannerTracker> trackers = new ArrayList<>(adsTrackers.length);
        for (AdsTrackerProvider provider : adsTrackers) {
            trackers.add(
                    provider.createBannerTracker(context, banner)
            );
        }

        return new CompositeBannerTracker(trackers);
    }

    @NonNull
    @UiThread
    public ImaTracker buildImaTracker(@NonNull Context context) {
        // Same fan-out as the banner case: one ImaTracker per provider, wrapped in a
        // CompositeImaTracker, with the list sized to the number of providers.
        TrackingManager2Helper.checkMainThread();

        List<ImaTracker> result = new ArrayList<>(adsTrackers.length);
        for (AdsTrackerProvider provider : adsTrackers) {
            result.add(provider.createImaTracker(context));
        }
        return new CompositeImaTracker(result);
    }

    @NonNull
    @UiThread
    public NativeAdsTracker buildNativeAdsTracker(@NonNull Context context,
                                            @NonNull View view,
                                            @NonNull PregnancyFeed.AbstractAdEntry<?> adEntry) {
        // The same context, view and adEntry go unchanged to every provider, so each provider's
        // tracker follows the same ad view; the composite then stands in for all of them.
        TrackingManager2Helper.checkMainThread();

        // Constructs ad tracking instances
        List<NativeAdsTracker> result = new ArrayList<>(adsTrackers.length);
        for (AdsTrackerProvider provider : adsTrackers) {
            result.add(
                    provider.createNativeAdsTracker(context, view, adEntry)
            );
        }
        return new CompositeNativeAdsTracker(result);
    }

    /**
     * @return current screen's name.
     */
    @Nullable
    public final String getCurrentScreen() {
        // Returns the remembered screen only while the app-visibility flag says the app is
        // visible; otherwise it returns null. The stored field is not cleared, so the old value
        // comes back once the app is visible again.
        if (ZenneZoConfig.AppVisibility.isVisible()) {
            return currentScreen;
        }
        return null;
    }

    /**
     * @return current section's name.
     */
    @Nullable
    public final String getCurrentSection() {
        // Same visibility rule as getCurrentScreen, so the section and screen used by
        // buildScreenParams are both null, or both stored values, at any one moment.
        if (ZenneZoConfig.AppVisibility.isVisible()) {
            return currentSection;
        }
        return null;
    }

    /**
     * Builds content params for the recommendation and, when an article is given, merges the
     * article's content params under them. The article fields go into result first and the
     * recommendation map is then putAll'd over it, so a key present in both, such as Title, ends
     * with the recommendation's value. With a null article the recommendation map is returned as
     * built.
     */
    public final Map<String, String> buildRecommendedParams(String section,
                                                    String screen,
                                                    String contentGrouping,
                                                    NativeArticle article,
                                                    PregnancyFeed.Entry recommendation) {
        Map<String, String> params = buildContentParams(section, screen, contentGrouping, recommendation);
        if (article != null) {
            params.put("Article_pageID", article.getGuid());

            // A plain HashMap, so unlike the LinkedHashMap from buildBaseParams the merged map
            // does not keep insertion order.
            Map<String, String> result = new HashMap<>();

            addContentParams(result, contentGrouping, article);
            result.putAll(params);
            params = result;
        }
        return params;
    }

    /**
     * Builds a collection of the parameters that describes app basic parameters
     */
    public final Map<String, String> buildBaseParams(String section, String screen) {
        // Every event's parameter map in this class is built on this method. Section and Screen
        // come from the arguments; everything else comes from userDataManager at call time.
        // Reading the deep-link referrer also clears it, so only the first map built after
        // setDeepLinkingReferrer carries Deep_link_referrer, even if that map is never sent.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // Make a predicable order of parameters
        // Base parameters
        TrackingManager2Helper.putIfNotEmpty(params, "Section", section);
        TrackingManager2Helper.putIfNotEmpty(params, "Screen", screen);
        // Because every builder reads the referrer here, a method that builds two maps, such as
        // the two-argument trackAddTtcFeed, attaches the referrer only to the first of them.
        TrackingManager2Helper.putIfNotEmpty(params, "Deep_link_referrer", userDataManager.getDeepLinkReferrer());
        // Reset it after first use
        userDataManager.setDeepLinkReferrer(null);
        // Pregnancy information
        UserDataManager.PregnancyInfo pregnancyInfo = userDataManager.getPregnancyInfo();
        // All pregnancy and baby values come from the single PregnancyInfo fetched just above, so
        // they describe the same moment within this map.
        TrackingManager2Helper.putIfNotEmpty(params, "pWeek", pregnancyInfo.getPregnancyWeek());
        TrackingManager2Helper.putIfNotEmpty(params, "pTrimester", pregnancyInfo.getTrimester());
        // Baby information
        TrackingManager2Helper.putIfNotEmpty(params, "Babyage_days", pregnancyInfo.getBabyAgeDays());
        TrackingManager2Helper.putIfNotEmpty(params, "Babyage_weeks", pregnancyInfo.getBabyAgeWeeks());
        // User information
        TrackingManager2Helper.putIfNotEmpty(params, "Relationship_to_child", userDataManager.getRelationshipToChild());
        TrackingManager2Helper.putIfNotEmpty(params, "Userid", userDataManager.getUserId());
        TrackingManager2Helper.putIfNotEmpty(params, "Userid_corsica", userDataManager.getCorsicaUserId());
        // App mode information
        TrackingManager2Helper.putIfNotEmpty(params, "Appmode", userDataManager.getAppMode());

        return params;
    }

    public final Map<String, String> buildCommunityParams(String screen, String groupId,
                                                     String discussionId, Category[] categories,
                                                     Boolean isArchived) {
        // The section is always "Community". The first parameter becomes Screen, followed by
        // groupId as Group and discussionId as Discussion.
        Map<String, String> params = buildBaseParams("Community", screen);
        // Identifiers
        TrackingManager2Helper.putIfNotEmpty(params, "Group", groupId);
        TrackingManager2Helper.putIfNotEmpty(params, "Discussion", discussionId);
        // Optional
        if (categories != null && categories.length > 0) {
            TrackingManager2Helper.putIfNotEmpty(params, "Group_category",
                    categories[0].getTitle());
        }
        // A boxed Boolean gives three cases: null adds no Archived_status, true gives "Archived"
        // and false gives "Active".
        if (isArchived != null){
            params.put("Archived_status", isArchived ?
                    "Archived" :
                    "Active");
        }

        return params;
    }

    /**
     * Returns true if user has data after registration
     */
    public boolean hasRegisterUserData() {
        // Checks the calling thread, then reports whether userDataManager holds any
        // RegisterUserData; after setRegisterUserData(null) this returns false.
        TrackingManager2Helper.checkMainThread();
        return userDataManager.getRegisterUserData() != null;
    }

    public final Map<String, String> buildContentParams(String section,
                                                   String screen,
                                                   String contentGrouping,
                                                   @Nullable Object source) {
        // Built in three layers: base params, then content fields from source, then child fields
        // from userDataManager. source may be null and is handed to addContentParams as is.
        Map<String, String> params = buildBaseParams(section, screen);
        // Add content object's information
        addContentParams(params, contentGrouping, source);
        // User state
        TrackingManager2Helper.putIfNotEmpty(params, "Timestamp",
                String.valueOf(System.currentTimeMillis()/10));
        TrackingManager2Helper.putIfNotEmpty(params, "Childid", userDataManager.getChildId());
        TrackingManager2Helper.putIfNotEmpty(params, "Childbd", userDataManager.getChildBirthday());
        // Childid1 and Childbd1 repeat the same child id and birthday under a second pair of keys.
        TrackingManager2Helper.putIfNotEmpty(params, "Childid1", userDataManager.getChildId());
        TrackingManager2Helper.putIfNotEmpty(params, "Childbd1", userDataManager.getChildBirthday());

        return params;
    }

    public final Map<String, String> buildProductParams(@NonNull Context context,
                                                   @Nullable String section,
                                                   @Nullable String screen,
                                                   @Nullable String adUnitId,
                                                   @Nullable NativeArticle article,
                                                   @Nullable NativeProduct recommendation,
                                                   @Nullable String displayFormat,
                                                   @Nullable String servedSource,
                                                   int position) {
        // Layers the ad unit, article, product and display data over the base params. article
        // contributes only its guid, as PageID, and recommendation its name, id and clickthrough
        // url.
        Map<String, String> params = buildBaseParams(section, screen);
        // Add DFP ad tracking data
        TrackingManager2Helper.putIfNotEmpty(params, "Ad_unitID", adUnitId);
        // Add article tracking data
        if (article != null) {
            TrackingManager2Helper.putIfNotEmpty(params, "PageID", article.getGuid());
        }
        // Add product tracking data
        if (recommendation != null) {
            TrackingManager2Helper.putIfNotEmpty(params, "Product_name", recommendation.getName());
            TrackingManager2Helper.putIfNotEmpty(params, "Product_ID", recommendation.getId());
            TrackingManager2Helper.putIfNotEmpty(params, "Clickthrough_URL", recommendation.getUrl());
        }
        TrackingManager2Helper.putIfNotEmpty(params, "Product_displayformat", displayFormat);
        TrackingManager2Helper.putIfNotEmpty(params, "Served_source", servedSource);
        // Add position/index info
        if (position >= 0) {
            TrackingManager2Helper.putIfNotEmpty(params, "Position", String.valueOf(position));
        }

        return params;
    }

    /**
     * Uses "Search" for both section and screen and stores the one argument as Search_method,
     * whatever it holds; the callers pass an origin, a suggestion, a query or a result.
     */
    public final Map<String, String> buildSearchParams(String source) {
        Map<String, String> params = buildBaseParams(
                "Search",
                "Search");
        TrackingManager2Helper.putIfNotEmpty(params, "Search_method", source);

        return params;
    }

    /**
     * Base params plus Planned_conception_method; the TTC callers pass their origin argument into
     * that key.
     */
    public final Map<String, String> buildConceptionParams(
            String section, String screen, @Nullable String method) {
        Map<String, String> params = buildBaseParams(section, screen);
        TrackingManager2Helper.putIfNotEmpty(params, "Planned_conception_method", method);
        return params;
    }

    /**
     * Unlike buildContentParams, this reads only the video title, video id and page id from the
     * entry, and adds the four caller-supplied video settings. A null source is still handed to
     * ContentEventDataFactory.create.
     */
    public final Map<String, String> buildVideoParams(@NonNull String section,
                                                         @NonNull String screen,
                                                         @Nullable String contentGrouping,
                                                         @Nullable String videoPlayAudioMuted,
                                                         @Nullable String videoInitiationMethod,
                                                         @Nullable String captions,
                                                         @Nullable PregnancyFeed.Entry source)
    {
        Map<String, String> params = buildBaseParams(section, screen);
        TrackingManager2Helper.putIfNotEmpty(
                params,
                "Video_placement",
                contentGrouping);
        TrackingManager2Helper.putIfNotEmpty(
                params,
                "Video_audio_muted",
                videoPlayAudioMuted);
        TrackingManager2Helper.putIfNotEmpty(
                params,
                "Video_initiation",
                videoInitiationMethod);
        TrackingManager2Helper.putIfNotEmpty(
                params,
                "Video_captions",
                captions);
        // Add content object's information
        ContentEventDataProvider ceData = ContentEventDataFactory.create(source);
        TrackingManager2Helper.putIfNotEmpty(params, "Video_title", ceData.getVideoTitle());
        TrackingManager2Helper.putIfNotEmpty(params, "VideoID", ceData.getVideoId());
        TrackingManager2Helper.putIfNotEmpty(params, "PageID", ceData.getPageId());
        return params;
    }


    // --- Events ---

    public void notifyChildIdReceived(long childId, @NonNull String childRemoteId) {
        // The field is read once into a local and used only when non-null, so this does nothing
        // before initialize or when no SnowplowTracker was found.
        SnowplowTracker tracker = this.snowplowTracker;
        if (tracker != null) {
            tracker.notifyChildIdReceived(childId, childRemoteId);
        }
    }

    public final void initialize(@NonNull Context context) {
        // Builds every typed tracker view from the one trackers array, then starts
        // userDataManager, sends INIT to every tracker and finally pushes the current user
        // properties. The push comes after INIT, so each tracker has seen INIT before its first
        // property call. getInstance calls this once; a second call would repeat INIT and the
        // push.
        consentManager = ConsentManager.getInstance(context);

        // Prepare trackers
        Tracker[] trackers = this.trackers;
        adsTrackers = TrackingManager2Helper.getTrackersByType(trackers, AdsTrackerProvider.class);
        fcmTrackers = TrackingManager2Helper.getTrackersByType(trackers, FcmTokenTracker.class);
        snowplowTracker = TrackingManager2Helper.findTracker(trackers, SnowplowTracker.class);
        // Get AppSessionProvider among Trackers
        AppSessionProvider[] sessionProviderArray =
                TrackingManager2Helper.getTrackersByType(trackers, AppSessionProvider.class);
        // Only the first AppSessionProvider is kept; any others in the array are not consulted by
        // getAppSessionUid.
        appSessionProvider = sessionProviderArray.length > 0 ? sessionProviderArray[0] : null;
        deepLinkTrackers = TrackingManager2Helper.getTrackersByType(trackers, AppLifecycleListener.class);

        // Must come before onUpdateUserProperties below, which reads getUserProperties from it.
        userDataManager.initialize();

        TrackingManager2Helper.dispatchLifecycle(
                context, this.trackers, TrackingManager2Helper.LifecycleEvent.INIT
        );

        // Push user's properties
        onUpdateUserProperties();
    }

    /**
     * Passes a new FCM token to the trackers that use it.
     *
     * @param token the new fcm token
     */
    public void onNewFcmToken(@Nullable String token) {
        // Forwards the token, null included, to each FcmTokenTracker in array order; fcmTrackers
        // is filled by initialize.
        for (FcmTokenTracker tracker : fcmTrackers) {
            tracker.onNewFcmToken(token);
        }
    }

    /**
     * Called by userDataManager as its listener and also as the last step of initialize. An empty
     * property map sends nothing; otherwise every tracker receives it through sendUserProperties.
     */
    @Override
    public void onUpdateUserProperties() {
        Map<String, String> properties = userDataManager.getUserProperties();
        if (!properties.isEmpty()) {
            sendUserProperties(properties);
        }
    }

    /**
     * This and the five methods after it forward an activity and the matching LifecycleEvent to
     * every tracker through dispatchLifecycle. The host activities must call them from their own
     * callbacks; nothing here registers for lifecycle events.
     */
    public void onCreate(@NonNull android.app.Activity activity) {
        TrackingManager2Helper.dispatchLifecycle(
                activity, trackers, TrackingManager2Helper.LifecycleEvent.ON_CREATE);
    }

    /**
     * Sent as ON_DESTROY; this class keeps no reference to the activity after the call.
     */
    public void onDestroy(@NonNull android.app.Activity activity) {
        TrackingManager2Helper.dispatchLifecycle(
                activity, trackers, TrackingManager2Helper.LifecycleEvent.ON_DESTROY);
    }

    /**
     * Sent as ON_PAUSE to every tracker, in the trackers array order.
     */
    public void onPause(@NonNull android.app.Activity activity) {
        TrackingManager2Helper.dispatchLifecycle(
                activity, trackers, TrackingManager2Helper.LifecycleEvent.ON_PAUSE);
    }

    /**
     * Sent as ON_RESUME; visibility for getCurrentScreen is read from the app-visibility flag, not
     * from these calls.
     */
    public void onResume(@NonNull android.app.Activity activity) {
        TrackingManager2Helper.dispatchLifecycle(
                activity, trackers, TrackingManager2Helper.LifecycleEvent.ON_RESUME);
    }

    /**
     * Sent as ON_START with the same activity the caller passes.
     */
    public void onStart(@NonNull android.app.Activity activity) {
        TrackingManager2Helper.dispatchLifecycle(
                activity, trackers, TrackingManager2Helper.LifecycleEvent.ON_START);
    }

    /**
     * Sent as ON_STOP, the counterpart of onStart.
     */
    public void onStop(@NonNull android.app.Activity activity) {
        TrackingManager2Helper.dispatchLifecycle(
                activity, trackers, TrackingManager2Helper.LifecycleEvent.ON_STOP);
    }

    /**
     * Tracks current screen of the application.
     *
     * @param sectionName Section name
     * @param screenName Screen name
     */
    public void setCurrentScreen(@Nullable String sectionName, @Nullable String screenName) {
        // Stores both names only when both are non-empty. If exactly one is non-empty it logs an
        // error and keeps the previous pair; if both are empty it does nothing and logs nothing.
        // For example ("Community", null) logs and leaves the earlier screen in place.
        TrackingManager2Helper.checkMainThread();
        if (!TextUtils.isEmpty(sectionName) && !TextUtils.isEmpty(screenName)) {
            // Remember
            this.currentSection = sectionName;
            this.currentScreen = screenName;
        } else if (!TextUtils.isEmpty(sectionName) || !TextUtils.isEmpty(screenName)){
            Log.e(
                    "TrackingManager2_currentScreen",
                    "setCurrentScreen() with incomplete values."
                            + " Section=" + sectionName + ", screen=" + screenName
            );
        }
    }

    /**
     * Tracks the link that caused current application start.
     *
     * @param referrer link that caused current application start
     */
    public void setDeepLinkingReferrer(@Nullable String referrer) {
        // Stores the referrer for the next buildBaseParams call, which uses it up, and also tells
        // every deep-link listener at once, so they get it even if no event is built afterwards. A
        // null referrer clears any pending value and is forwarded as null.
        TrackingManager2Helper.checkMainThread();

        // Update user data manager
        userDataManager.setDeepLinkReferrer(referrer);
        // Notify deep link managers too
        for (AppLifecycleListener listener : deepLinkTrackers) {
            listener.onDeepLinkingReferrer(referrer);
        }
    }

    public void setRegisterUserData(@Nullable RegisterUserData registerUserData) {
        // consentManager is set in initialize, so this needs an initialized instance; a null
        // registerUserData tells the consent manager that no registration data exists.
        TrackingManager2Helper.checkMainThread();
        userDataManager.setRegisterUserData(registerUserData);
        consentManager.setHasRegisterUserData(registerUserData != null);
    }

    public final void dispatchEvent(String action, Map<String, String> params, @Nullable Object source) {
        // The send path for events that go to all trackers: sendEvent reaches it with a null
        // source, and a few methods call it directly to attach a source object. Every tracker
        // receives the same params map instance and source, in array order, so any change a
        // tracker makes to the map is seen by the trackers after it.
        TrackingManager2Helper.checkMainThread();
        onEventPrepared(action, params);

        new StringBuilder().append("EVENT: ").append(action);

        for (Tracker tracker : trackers) {
            tracker.trackEvent(action, params, source);
        }
    }

    public final void onEventPrepared(@NonNull String event, @NonNull Map<String, String> params) {
    }

    public void tapDeleteAccount(String section, String screen) {
        // Takes section before screen, the same order as buildBaseParams, and adds nothing beyond
        // the base keys.
        sendEvent("Delete_account_tap",
                buildBaseParams(section, screen));
    }

    /**
     * Reports the current experiment variants in one AB_tests event with no section or screen. The
     * carousel and account-creation variants are always included. Each address-form variant is
     * added only when LocationUtils says that kind of capture is supported, so a device supporting
     * only zip codes gets just Hide_Zipcode_InitialReg of those three keys. The appContext
     * parameter shadows the field of the same name, and the parameter is what is used.
     */
    public void trackABTests(Context appContext) {
        Map<String, String> params = buildBaseParams(null, null);

        String carouselAdsResult = ABUtils.getProductCarouselAdsName(appContext);
        params.put("Carousel_ads", carouselAdsResult);
        String accountCreationResult = ABUtils.getRegistrationCreateAccountEnabledVersionName(appContext);
        params.put("Hide_Account_Creation_InitialReg", accountCreationResult);

        if (LocationUtils.isPostalAddressCaptureSupported(appContext)) {
            String newRegPostalAddressAb =
                    ABUtils.getRegistrationPostalAddressEnabledVersionName(appContext);
            params.put("Hide_Postal_Address_InitialReg", newRegPostalAddressAb);
        }

        if (LocationUtils.isZipCodeCaptureSupported(appContext)) {
            String newRegZipCodeSupportedAb = ABUtils.getRegistrationZipCodeEnabledVersionName(appContext);
            params.put("Hide_Zipcode_InitialReg", newRegZipCodeSupportedAb);
        }

        if (LocationUtils.isPostalCodeCaptureSupported(appContext)) {
            String newRegPostalCodeSupportAb = ABUtils.getRegistrationPostalCodeEnabledVersionName(appContext);
            params.put("Hide_Postalcode_InitialReg", newRegPostalCodeSupportAb);
        }

        sendEvent("AB_tests", params);
    }

    // Add child screen view
    public void trackAddChildScreenView(String screen, String section, String internalTactic) {
        // Sent to the snowplowTracker only. The arguments arrive as screen then section and are
        // passed to buildBaseParams in section, screen order. The tactic gets a fixed prefix: "v2"
        // becomes "add_child_v2", and a null tactic becomes "add_child_null" because String.format
        // prints null as text.
        Map<String, String> params = buildBaseParams(section, screen);
        params.put("Page", "Add_child");
        params.put("internal_tactic", String.format(Locale.US, "add_child_%1$s", internalTactic));

        sendSnowplowEvent("settings_screen_view", params, null);
    }

    // Add child tap
    public void trackAddChildTap(String screen, String section, String internalSubSource, String internalTactic, String internalSection, String internalPageType, String internalPageId, String elementContent) {
        // Values are written with put, so null arguments become null entries rather than being
        // left out; only the event name, targetUrl and the tactic prefix are fixed here.
        Map<String, String> params = buildBaseParams(section, screen);
        params.put("internal_subsource", internalSubSource);
        params.put("internal_tactic", String.format(Locale.US, "add_child_%1$s", internalTactic));
        params.put("internal_section", internalSection);
        params.put("internal_page_type", internalPageType);
        params.put("internal_page_id", internalPageId);
        params.put("targetUrl", "apps.tracking.example/add-child");
        params.put("elementContent", elementContent);

        sendSnowplowEvent("Add_child_tap", params, null);
    }

    /**
     * Adds Add Feeding tap event.
     *
     * @param appMode   mode of the application
     * @param sectionName    of the application
     */
    public void trackAddFeeding(String appMode, String sectionName) {
        // appMode is used as Section and sectionName as Screen in the base params.
        sendEvent(
                "Add_feeding_tap",
                buildBaseParams(appMode, sectionName)
        );
    }

    /**
     * Adds Feeding's note Add tap event.
     *
     * @param appMode   mode of the application
     * @param sectionName    of the application
     */
    public void trackAddFeedingNoteTap(String appMode, String sectionName) {
        // Same argument mapping as trackAddFeeding: appMode is used as Section and sectionName as
        // Screen.
        sendEvent(
                "Add_note_tap",
                buildBaseParams(appMode, sectionName)
        );
    }

    // Add Pregnancy screen view
    public void trackAddPregnancyScreenView(String screen, String section, String internalTactic) {
        // Same shape as trackAddChildScreenView, with Page set to Add_pregnancy and the
        // add_active_pregnancy_ prefix, so tactic "v2" gives "add_active_pregnancy_v2".
        Map<String, String> params = buildBaseParams(section, screen);
        params.put("Page", "Add_pregnancy");
        params.put("internal_tactic", String.format(Locale.US, "add_active_pregnancy_%1$s", internalTactic));

        sendSnowplowEvent("settings_screen_view", params, null);
    }

    // Add Pregnancy tap
    public void trackAddPregnancyTap(String screen, String section, String internalSubSource, String internalTactic, String internalSection, String internalPageType, String internalPageId, String elementContent) {
        // Same shape as trackAddChildTap; only the tactic prefix, targetUrl and event name differ.
        Map<String, String> params = buildBaseParams(section, screen);
        params.put("internal_subsource", internalSubSource);
        params.put("internal_tactic", String.format(Locale.US, "add_active_pregnancy_%1$s", internalTactic));
        params.put("internal_section", internalSection);
        params.put("internal_page_type", internalPageType);
        params.put("internal_page_id", internalPageId);
        params.put("targetUrl", "apps.tracking.example/add-pregnancy");
        params.put("elementContent", elementContent);

        sendSnowplowEvent("Add_pregnancy_tap", params, null);
    }

    // Add TTC screen view
    public void trackAddTTCScreenView(String screen, String section, String initialPlace) {
        // Page and Initial_place go through putIfNotEmpty rather than put, and there is no tactic.
        // trackScreenAddTTC builds the same map but sends custom_screen_view instead of
        // settings_screen_view.
        Map<String, String> params = buildBaseParams(section, screen);
        TrackingManager2Helper.putIfNotEmpty(params, "Page", "TTC");
        TrackingManager2Helper.putIfNotEmpty(params, "Initial_place", initialPlace);

        sendSnowplowEvent("settings_screen_view", params, null);
    }

    /**
     * Uses a fixed My_pregnancy / Native_article pair; nothing about the article itself is
     * included.
     */
    public void trackAddToCalendar() {
        sendEvent(
                "Add_to_calendar",
                buildBaseParams(
                        "My_pregnancy",
                        "Native_article"
                )
        );
    }
    /**
     * Sends two events: Add_ttc_feed to every tracker through the one-argument overload, then
     * Add_ttc to the snowplowTracker only, with Initial_place added. Each builds its own base
     * params, so a pending deep-link referrer goes only with Add_ttc_feed.
     */
    public void trackAddTtcFeed(@Nullable String origin, String initialPlace) {
        trackAddTtcFeed(origin);
        Map<String, String> params = buildConceptionParams("Update_profile",
                "Settings", origin);
        TrackingManager2Helper.putIfNotEmpty(params, "Initial_place", initialPlace);
        snowplowTracker.trackEvent("Add_ttc", params, null);
    }

    /**
     * Section and screen are taken in buildBaseParams order, and no other keys are added.
     */
    public void trackAlreadyParentTap(@NonNull String section, @NonNull String screen) {
        Map<String, String> params = buildBaseParams(section, screen);
        sendEvent("Already_a_parent_tap", params);
    }

    // Article feedback
    public void trackArticleFeedback(String screen,
                                     String section,
                                     Map<String, String> articleData,
                                     String isPositive,
                                     String cmsId,
                                     String url
    ) {
        // Order matters here. articleData is copied over the base params and can replace base keys
        // such as Section, and the three feedback keys are written last, so they replace any
        // entries of the same name from articleData. articleData must not be null.
        Map<String, String> params = buildBaseParams(section, screen);
        params.putAll(articleData);
        params.put("positive_feedback", isPositive);
        params.put("cms_article_id", cmsId);
        params.put("url", url);

        sendSnowplowEvent("Article_feedback", params, null);
    }


    /**
     * One of many plain events that carry only base params under a fixed name; sectionName and
     * screenName map directly to Section and Screen.
     */
    public void trackBabyGuideSelectWeek(String sectionName, String screenName) {
        sendEvent(
                "Baby_guide_select_week",
                buildBaseParams(sectionName, screenName)
        );
    }

    /**
     * Same pair of values as trackBabyGuideSelectWeek; only the event name differs.
     */
    public void trackBabyGuideTap(String sectionName, String screenName) {
        sendEvent(
                "Baby_guide_tap",
                buildBaseParams(sectionName, screenName)
        );
    }

    /**
     * Plain base-params event; the expanded health topic itself is not recorded.
     */
    public void trackBabyHealthExpand(String sectionName, String screenName) {
        sendEvent(
                "Baby_health_expand",
                buildBaseParams(sectionName, screenName)
        );
    }

    /**
     * Paired with trackBabyHealthExpand under the same section and screen values.
     */
    public void trackBabyHealthReadMore(String sectionName, String screenName) {
        sendEvent(
                "Baby_health_read_more",
                buildBaseParams(sectionName, screenName)
        );
    }

    /**
     * Sent to every tracker as an ordinary event; it does not go through the ad tracker objects
     * built by the build*Tracker methods.
     */
    public void trackInterstitialAdView(@NonNull String sectionName, @NonNull String screenName) {
        sendEvent(
                "Interstitial_ad_view",
                buildBaseParams(sectionName, screenName)
        );
    }

    /**
     * Paired with trackInterstitialAdView, using the same section and screen values.
     */
    public void trackInterstitialAdClose(@NonNull String sectionName, @NonNull String screenName) {
        sendEvent(
                "Interstitial_ad_close",
                buildBaseParams(sectionName, screenName)
        );
    }

    /**
     * Its params equal buildBaseParams(sectionName, screenName), because
     * buildHealingParamsForSection only delegates.
     */
    public void trackReportLossPromoTap(@NonNull String sectionName, @NonNull String screenName) {
        sendEvent(
                "Community_promo_tap",
                buildHealingParamsForSection(sectionName, screenName)
        );
    }

    /**
     * Copies selected keys from additionalParams; a missing key is written as a null value, except
     * details, which is left out when it is null or empty. additionalParams must not be null. Sent
     * to the snowplowTracker only.
     */
    public void trackBabyRoutineTap(String screen, String section, Map<String, String> additionalParams) {
        Map<String, String> params = buildBaseParams(section, screen);
        params.put("routine_type", additionalParams.get("routine_type"));
        params.put("time_of_event", additionalParams.get("time_of_event"));
        params.put("action", additionalParams.get("action"));
        if (!TextUtils.isEmpty(additionalParams.get("details"))) {
            params.put("details", additionalParams.get("details"));
        }
        params.put("has_notes", additionalParams.get("has_notes"));
        params.put("internal_tactic", additionalParams.get("internal_tactic"));

        sendSnowplowEvent("Baby_routine_tap", params, null);
    }

    /**
     * Returns early when trackingData reports tracking as not allowed. Otherwise Content_view is
     * sent with the tracking data as content source and a null grouping, so no Video_placement is
     * added even for video content.
     */
    public void trackBabyScienceContentView(@NonNull String sectionTag, @NonNull String screenTag, @NonNull NativeArticleTrackingData trackingData) {
        if (!isTrackingAllowed(trackingData)){
            return;
        }
        sendEvent(
                "Content_view",
                buildContentParams(sectionTag, screenTag, null, trackingData));
    }

    /**
     * Fixed My_pregnancy / Baby_science pair; the week or page shown is not included.
     */
    public void trackBabyScienceSwipe() {
        sendEvent(
                "Baby_science_swipe",
                buildBaseParams("My_pregnancy", "Baby_science")
        );
    }

    /**
     * This and the three methods after it share the fixed My_pregnancy / Size_comparison pair and
     * differ only in event name.
     */
    public void trackBabySizeSelectFruit() {
        sendEvent(
                "Size_comparison_select_fruit",
                buildBaseParams("My_pregnancy", "Size_comparison")
        );
    }

    public void trackBabySizeSelectMovieProps() {
        sendEvent(
                "Size_comparison_select_movieprops",
                buildBaseParams("My_pregnancy", "Size_comparison")
        );
    }

    public void trackBabySizeSelectNostalgia() {
        sendEvent(
                "Size_comparison_select_nostalgia",
                buildBaseParams("My_pregnancy", "Size_comparison")
        );
    }

    public void trackBabySizeViewAll() {
        sendEvent(
                "Size_comparison_view_all",
                buildBaseParams("My_pregnancy", "Size_comparison")
        );
    }

    /**
     * Adds Birth date capture event.
     *
     * @param appMode   mode of the application
     * @param screenName    screen's name where birth date is captured
     */
    public void trackBirthDateCapture(@NonNull String appMode, @NonNull String screenName) {
        // appMode becomes Section; the captured date itself is not sent.
        sendEvent(
                "Birth_date_capture",
                buildBaseParams(appMode, screenName)
        );
    }

    /**
     * Fixed Community / Discussion_detail pair; no user or discussion identifier goes with the
     * event.
     */
    public void trackBlockUser() {
        sendEvent("Ignore_user",
                buildBaseParams("Community",
                        "Discussion_detail"));
    }

    /**
     * isArchived is a primitive boolean, so after boxing it is never null and an Archived_status
     * is always included.
     */
    public void trackBookmarkDiscussion(String section, String screen, String discussionId, boolean isArchived) {
        sendEvent(
                "Bookmark_discussion",
                buildCommunityParams(section, screen, discussionId, null, isArchived)
        );
    }

    /**
     * Plain tap event; the chosen liquid type is recorded only when the feeding is saved, in
     * trackSaveFeeding.
     */
    public void trackBottleLiquidTypeTap(String sectionName, String screenName) {
        sendEvent(
                "Bottle_type_edit_tap",
                buildBaseParams(sectionName, screenName)
        );
    }

    /**
     * Same base-only params as the bottle amount edit tap; the volume value is not sent.
     */
    public void trackBottleVolumeAnalogTap(String sectionName, String screenName) {
        sendEvent(
                "Bottle_slider_tap",
                buildBaseParams(sectionName, screenName)
        );
    }


    public void trackBottleVolumeDigitalTap(String sectionName, String screenName) {
        sendEvent(
                "Bottle_amount_edit_tap",
                buildBaseParams(sectionName, screenName)
        );
    }

    /**
     * Base-only params; no duration value goes with the tap.
     */
    public void trackBreastfeedingDurationTap(String sectionName, String screenName) {
        sendEvent(
                "Breastfeeding_amount_edit_tap",
                buildBaseParams(sectionName, screenName)
        );
    }

    /**
     * Base-only params; the selected side is not sent.
     */
    public void trackBreastfeedingLastSideTap(String sectionName, String screenName) {
        sendEvent(
                "Breastfeeding_lastside_edit_tap",
                buildBaseParams(sectionName, screenName)
        );
    }

    /**
     * Uses buildScreenParams, so Section and Screen come from the last setCurrentScreen pair, or
     * are null while the app is not visible; Timer_type is written directly.
     */
    public void trackBreastfeedingTimerFinish(@BreastfeedingTimerType @NonNull String eventTimerType) {
        Map<String, String> params = buildScreenParams();
        params.put("Timer_type", eventTimerType);
        sendEvent("Finish_tracking_tap", params);
    }

    /**
     * Same parameters as the finish event; only the event name differs.
     */
    public void trackBreastfeedingTimerPause(@BreastfeedingTimerType @NonNull String eventTimerType) {
        Map<String, String> params = buildScreenParams();
        params.put("Timer_type", eventTimerType);
        sendEvent("Pause_feeding_timer", params);
    }

    /**
     * The start event; start, pause and finish all carry Timer_type from the caller.
     */
    public void trackBreastfeedingTimerStart(@BreastfeedingTimerType @NonNull String eventTimerType) {
        Map<String, String> params = buildScreenParams();
        params.put("Timer_type", eventTimerType);
        sendEvent("Start_feeding_timer", params);
    }

    /**
     * Screen is always Due_date_calculator, and eventParamValue is written as Calculation_type.
     */
    public void trackCalculateDueDate(@NonNull String sectionName,
                                      @NonNull String eventParamValue) {
        Map<String, String> params = buildBaseParams(sectionName, "Due_date_calculator");
        params.put("Calculation_type", eventParamValue);
        sendEvent("Calculate_due_date", params);
    }

    /**
     * Plain base-params event, like the save and delete note taps.
     */
    public void trackCancelFeedingNoteTap(String sectionName, String screenName) {
        sendEvent(
                "Cancel_note_tap",
                buildBaseParams(sectionName, screenName)
        );
    }

    /**
     * Fixed Update_profile / Change_email pair.
     */
    public void trackChangeEmail() {
        sendEvent(
                "Change_email",
                buildBaseParams("Update_profile",
                        "Change_email")
        );
    }

    /**
     * Sends a custom_screen_view, not a tap event, with Page set to Child_congratulation_load and
     * the add_child_ tactic prefix.
     */
    public void trackChildCreatedPresentedTap(String screen, String section, String internalTactic){
        Map<String, String> params = buildBaseParams(section, screen);
        params.put("Page", "Child_congratulation_load");
        params.put("internal_tactic", String.format(Locale.US, "add_child_%1$s", internalTactic));

        sendSnowplowEvent("custom_screen_view", params, null);
    }

    /**
     * The identifiers go in the separate custom map, not in params: childId becomes its decimal
     * string (42 gives "42"), and a null remoteAppId is stored as null under Preg_id. The
     * LinkedHashMap keeps Child_local_id before Preg_id.
     */
    public void trackChildCreatedTap(String screen, String section, String internalTactic, long childId, @Nullable String remoteAppId){
        Map<String, String> params = buildBaseParams(section, screen);
        params.put("internal_tactic", String.format(Locale.US, "add_child_%1$s", internalTactic));

        Map<String, String> snowplowParams = new LinkedHashMap<>();
        snowplowParams.put("Child_local_id", String.valueOf(childId));
        snowplowParams.put("Preg_id", remoteAppId);

        sendSnowplowEvent("Child_saved_tap", params, snowplowParams);
    }

    /**
     * Fixed event name with the caller's section and screen.
     */
    public void trackCommonSymptomsExpand(String sectionName, String screenName) {
        sendEvent(
                "Common_symptoms_expand",
                buildBaseParams(sectionName, screenName)
        );
    }

    /**
     * Paired with trackCommonSymptomsExpand.
     */
    public void trackCommonSymptomsReadMore(String sectionName, String screenName) {
        sendEvent(
                "Common_symptoms_read_more",
                buildBaseParams(sectionName, screenName)
        );
    }

    /**
     * Section is always Community; unlike buildCommunityParams this takes the category name
     * directly instead of a Category array.
     */
    public void trackCommunityCategoryTap(String screen, String categoryName){
        Map<String, String> params = buildBaseParams("Community", screen);
        TrackingManager2Helper.putIfNotEmpty(params, "Group_category", categoryName);

        sendEvent("Community_category_tap", params);
    }

    // User opt-in/opt-out of community notifications
    public void trackCommunityNotificationState(boolean isOptIn, String notificationType) {
        // Identify actual event name
        String eventName = isOptIn
                ? "Push_comm_optin"
                : "Push_comm_optout";
        // Track state change
        Map<String, String> params = buildBaseParams(
                "Update_profile",
                "Settings");
        // Notification_type is written directly, so a null type is sent as a null value; the event
        // name above depends only on isOptIn.
        params.put("Notification_type", notificationType);
        // Send event request
        sendEvent(eventName, params);
    }

    // Notification permission prompt declined
    public void trackCommunityNotificationsPromptNo(@NonNull String sectionName,
                                                    @NonNull String screenName) {
        // Plain event with the caller's section and screen; it does not change any notification
        // setting here.
        sendEvent(
                "Notification_permissions_no",
                buildBaseParams(sectionName, screenName)
        );
    }

    // Notification permission prompt accepted
    public void trackCommunityNotificationsPromptYes(@NonNull String sectionName,
                                                     @NonNull String screenName) {
        // Counterpart of the decline event, with the same parameters.
        sendEvent(
                "Notification_permissions_yes",
                buildBaseParams(sectionName, screenName)
        );
    }

    /**
     * Takes screen then section, and sends a Snowplow custom_screen_view instead of a screen call
     * on every tracker.
     */
    public void trackCompleteProfile(String screenName, String sectionName){
        sendSnowplowEvent("custom_screen_view",
                buildBaseParams(sectionName, screenName), null);
    }

    /**
     * The four complete-profile step taps share the Update_profile / Settings pair and differ only
     * in event name.
     */
    public void trackCompleteProfileStepsTapAddress() {
        sendEvent(
                "Complete_profile_tap_address",
                buildBaseParams("Update_profile", "Settings")
        );
    }

    public void trackCompleteProfileStepsTapEmailVerify() {
        sendEvent(
                "Complete_profile_tap_verify",
                buildBaseParams("Update_profile", "Settings")
        );
    }

    public void trackCompleteProfileStepsTapRegister() {
        sendEvent(
                "Complete_profile_tap_register",
                buildBaseParams("Update_profile", "Settings")
        );
    }

    public void trackCompleteProfileStepsTapUsernamePassword() {
        sendEvent(
                "Complete_profile_tap_usernamepw",
                buildBaseParams("Update_profile", "Settings")
        );
    }

    /**
     * The view event uses Settings for both section and screen, unlike the step taps, which use
     * Update_profile as section.
     */
    public void trackCompleteProfileStepsView() {
        sendEvent(
                "View_complete_profile",
                buildBaseParams("Settings", "Settings")
        );
    }

    /**
     * Adds Create Account event.
     *
     * @param appMode       mode of the application
     * @param screenName    screen's name
     * @param registerMode  registration mode
     * @param flowVersion   flow version
     */
    public void trackCreateAccount(@NonNull String appMode, @NonNull String screenName,
                                   @Nullable RegisterMode registerMode, int flowVersion) {
        // Maps registerMode to a short code; a null mode, or a value not listed, leaves
        // Registration_mode present with a null value. flowVersion -1 means no version: PARENTING
        // with 3 gives Registration_mode=parenting and Registration_flow_version=3, while TTC with
        // -1 gives only Registration_mode=ttc. The map is passed as the source object, not merged
        // into params.
        String registerModeValue = null;
        if (registerMode != null) {
            switch (registerMode) {
                case PREGNANCY:
                    registerModeValue = "preg";
                    break;

                case PARENTING:
                    registerModeValue = "parenting";
                    break;

                case TTC:
                    registerModeValue = "ttc";
                    break;
            }
        }
        Map<String, String> source = new HashMap<>();
        source.put("Registration_mode", registerModeValue);
        if (flowVersion != -1) {
            source.put("Registration_flow_version", String.valueOf(flowVersion));
        }
        dispatchEvent(
                "Create_account",
                buildBaseParams(appMode, screenName),
                source);
    }

    // Create Discussion
    public void trackCreateDiscussion(String section, String screen, boolean isArchived, Category[] categories){
        // isArchived is primitive, so an Archived_status is always present, and only the first
        // category contributes a Group_category.
        sendEvent("Create_discussion",
                buildCommunityParams("Group_detail", section, screen, categories, isArchived));

    }

    /**
     * Reported as a user property, not an event: userDataManager fills the map, and nothing is
     * sent when it leaves the map empty.
     */
    public void trackDAAOptOutEnabled(boolean enabled) {
        Map<String, String> userProperties = new LinkedHashMap<>();
        userDataManager.addDaaOptOutProperty(userProperties, enabled);
        if (!userProperties.isEmpty()) {
            sendUserProperties(userProperties);
        }
    }

    /**
     * Plain base-params event with the caller's section and screen.
     */
    public void trackDailyReadsViewMore(String sectionName, String screenName) {
        sendEvent(
                "Daily_reads_view_more",
                buildBaseParams(sectionName, screenName)
        );
    }

    /**
     * The same Content_view event as the other content views, with the feed entry as content
     * source and no grouping.
     */
    public void trackDailyTipContentView(@NonNull String sectionTag, @NonNull String screenTag, @NonNull PregnancyFeed.Entry entry) {
        if (!isTrackingAllowed(entry)){
            return;
        }
        sendEvent(
                "Content_view",
                buildContentParams(sectionTag, screenTag, null, entry));
    }

    /**
     * Base-params version of the daily tip tap; trackDailyTipTapSnowplow sends the detailed
     * Snowplow form.
     */
    public void trackDailyTipTap(String sectionName, String screenName) {
        sendEvent(
                "Daily_tip_tap",
                buildBaseParams(sectionName, screenName)
        );
    }

    /**
     * Takes both section and sectionName: section feeds Section through the base params, while
     * sectionName is stored separately as internal_section.
     */
    public void trackDailyTipTapSnowplow(String screen, String section, String sectionName, String pageId, String contentStageName){
        Map<String, String> params = buildBaseParams(section, screen);
        params.put("internal_section", sectionName);
        params.put("internal_page_id", pageId);
        params.put("internal_content_stage_name", contentStageName);

        sendSnowplowEvent("Snowplow_stage_detail_daily_tip", params, null);
    }

    /**
     * Null categories and archived state are passed, so no Group_category or Archived_status key
     * is added.
     */
    public void trackDeleteDiscussion(String section, String screen){
        sendEvent("Delete_discussion",
                buildCommunityParams("Discussion_detail",
                        section,
                        screen,
                        null,
                        null));
    }

    /**
     * Plain event; the deleted feeding's type is not included.
     */
    public void trackDeleteFeeding(String sectionName, String screenName) {
        sendEvent(
                "Delete_feeding",
                buildBaseParams(sectionName, screenName)
        );
    }

    /**
     * Plain event, counterpart of the save and cancel note taps.
     */
    public void trackDeleteFeedingNoteTap(String sectionName, String screenName) {
        sendEvent(
                "Delete_note_tap",
                buildBaseParams(sectionName, screenName)
        );
    }

    /**
     * Like trackDeleteDiscussion, no categories or archived state are passed.
     */
    public void trackDeleteReply(String section, String screen){
        sendEvent("Delete_reply",
                buildCommunityParams("Discussion_detail",
                        section,
                        screen,
                        null,
                        null)
        );
    }

    // Discussion
    public void trackDiscussionView(String section, String screen){
        // No categories or archived state, so only the identifier keys are added beyond the base
        // params.
        sendEvent("Discussion_view",
                buildCommunityParams("Discussion_detail",
                        section,
                        screen,
                        null,
                        null));
    }

    /**
     * Adds Don't Know Due Date tap event.
     */
    public void trackDontKnowDueDate() {
        // Fixed Initial_registration / Welcome pair.
        sendEvent("Dont_know_due_date_tap",
                buildBaseParams("Initial_registration", "Welcome"));
    }

    /**
     * Adds Due Date capture event.
     *
     * @param appMode   mode of the application
     * @param screenName    screen's name where due date is captured
     * @param captureType type of the capture source
     */
    public void trackDueDateCapture(@NonNull String appMode, @NonNull String screenName,
                                    @NonNull String captureType) {
        // captureType goes through putIfNotEmpty under Capture_type.
        Map<String, String> source = buildBaseParams(appMode, screenName);
        TrackingManager2Helper.putIfNotEmpty(source, "Capture_type", captureType);
        sendEvent("Due_date_capture", source);
    }

    /**
     * Adds pregnancy Due Date update event.
     *
     * @param captureType type of the capture source
     */
    public void trackDueDateUpdate(@NonNull String captureType) {
        // Same Capture_type key as trackDueDateCapture, but with the fixed Update_profile /
        // Settings pair.
        Map<String, String> source = buildBaseParams(
                "Update_profile", "Settings");
        TrackingManager2Helper.putIfNotEmpty(source, "Capture_type", captureType);
        sendEvent("Update_due_date", source);
    }

    /**
     * The profile edit events that follow all use Update_profile / Settings and carry no edited
     * values.
     */
    public void trackEditAvatar() {
        sendEvent(
                "Edit_avatar",
                buildBaseParams("Update_profile", "Settings"));
    }

    public void trackEditDiscussion(String section, String screen){
        sendEvent("Edit_discussion",
                buildCommunityParams("Discussion_detail",
                        section,
                        screen,
                        null,
                        null));
    }

    public void trackEditFirstName() {
        sendEvent(
                "Update_firstname",
                buildBaseParams("Update_profile", "Settings"));
    }

    public void trackEditLastName() {
        sendEvent(
                "Update_lastname",
                buildBaseParams("Update_profile", "Settings"));
    }

    public void trackEditReply(String section, String screen){
        sendEvent("Edit_reply",
                buildCommunityParams("Discussion_detail",
                        section,
                        screen,
                        null,
                        null));
    }

    public void trackEditUsername() {
        sendEvent(
                "Edit_username",
                buildBaseParams("Update_profile", "Settings"));
    }

    /**
     * Adds Email capture event.
     */
    public void trackEmailCapture() {
        // Fixed Initial_registration / Additional_info pair; the email itself is never sent.
        sendEvent("Email_capture", buildBaseParams("Initial_registration", "Additional_info"));
    }

    /**
     * This and the next two email-suggestion events differ only in event name; none includes the
     * suggested address.
     */
    public void trackEmailTipFound(@NonNull String sectionName, @NonNull String screenName) {
        sendEvent(
                "Suggested_email_found",
                buildBaseParams(sectionName, screenName)
        );
    }

    public void trackEmailTipSkipped(@NonNull String sectionName, @NonNull String screenName) {
        sendEvent(
                "Skip_email_suggestion",
                buildBaseParams(sectionName, screenName)
        );
    }

    public void trackEmailTipTap(@NonNull String sectionName, @NonNull String screenName) {
        sendEvent(
                "Suggested_email_tap",
                buildBaseParams(sectionName, screenName)
        );
    }

    /**
     * Section is always Account_verification; only the screen varies.
     */
    public void trackEmailVerificationLinkSent(String screenName) {
        sendEvent(
                "Verification_link_sent",
                buildBaseParams("Account_verification", screenName)
        );
    }

    /**
     * Plain base-params event with the caller's section and screen.
     */
    public void trackEnterManualBreastfeedingTap(String sectionName, String screenName) {
        sendEvent(
                "Enter_manual_breastfeeding_edit_tap",
                buildBaseParams(sectionName, screenName)
        );
    }

    /**
     * origin is sent as Planned_conception_method on the fixed TTC / TTC_feed pair.
     */
    public void trackFeaturedItemTap(@Nullable String origin) {
        sendEvent(
                "Featured_item_tap",
                buildConceptionParams(
                        "TTC",
                        "TTC_feed",
                        origin
                )
        );
    }

    /**
     * Skipped when the entry opts out. type serves as contentGrouping, so it becomes
     * Video_placement only when the entry is a video.
     */
    public void trackFeedItemTap(String appMode, String screenName, String type, PregnancyFeed.Entry entry ){
        if (!isTrackingAllowed(entry)){
            return;
        }
        sendEvent(
                "Feed_item_tap",
                buildContentParams(appMode, screenName, type, entry));
    }

    /**
     * Same params as trackFeedItemTap; only the event name differs.
     */
    public void trackFeedItemView(String appMode, String screenName, String type, PregnancyFeed.Entry entry) {
        if (!isTrackingAllowed(entry)){
            return;
        }
        sendEvent(
                "Feed_item_view",
                buildContentParams(appMode, screenName, type, entry));
    }

    // Promo item taps / views
    public void trackFeedPromoTap(String appMode, String screenName){
        // Plain event; the promo content is not described.
        sendEvent(
                "Promo_tap",
                buildBaseParams(appMode, screenName));
    }

    /**
     * Counterpart of trackFeedPromoTap with the same parameters.
     */
    public void trackFeedPromoView(String appMode, String screenName){
        sendEvent("Promo_view",
        buildBaseParams(appMode, screenName));
    }

    // eventSpecificValues contain event specific data
    public void trackFeedbackPromptImpression(String screen, String section, String elementId, Map<String, String> eventSpecificValues){
        // eventSpecificValues are merged after the base params and can replace them; element_id is
        // written last and always takes precedence.
        Map<String, String> params = buildBaseParams(section, screen);

        params.putAll(eventSpecificValues);

        params.put("element_id", elementId);

        sendSnowplowEvent("Feedback_promt", params, null);
    }

    /**
     * Picks the event name from feedingType; for example 3 sends Pump_date_edit_tap. Any value
     * outside 1 to 8 returns before params are built, so nothing is sent and a pending deep-link
     * referrer stays pending.
     */
    public void trackFeedingDateTap(String sectionName, String screenName, int feedingType) {
        String eventKey;
        switch (feedingType) {
            case 1:
                eventKey = "Breastfeeding_date_edit_tap";
                break;

            case 2:
                eventKey = "Bottle_date_edit_tap";
                break;

            case 3:
                eventKey = "Pump_date_edit_tap";
                break;

            case 4:
                eventKey = "Diaper_date_edit_tap";
                break;

            case 5:
                eventKey = "Baby_sleep_date_edit_tap";
                break;

            case 6:
                eventKey = "Baby_custom_date_edit_tap";
                break;

            case 7:
                eventKey = "Tummy_time_date_edit_tap";
                break;

            case 8:
                eventKey = "Food_date_edit_tap";
                break;

            default:
                return;
        }

        sendEvent(
                eventKey,
                buildBaseParams(sectionName, screenName)
        );
    }

    /**
     * Only block types 1 and 2 are accepted; any other value throws UnsupportedOperationException,
     * whereas the date and time taps return silently.
     */
    public void trackFeedingHistorySnapshotTap(String sectionName, String screenName,
                                               int blockType) {
        String event;
        switch (blockType) {
            case 1:
                event = "Today_snapshot_tap";
                break;

            case 2:
                event = "Seven_day_snapshot_tap";
                break;

            default:
                throw new UnsupportedOperationException("Snapshot block type is not supported: " + blockType);
        }

        sendEvent(
                event,
                buildBaseParams(sectionName, screenName)
        );
    }

    /**
     * Plain base-params event with the caller's section and screen.
     */
    public void trackFeedingHistoryTap(String sectionName, String screenName) {
        sendEvent(
                "Feeding_history_tap",
                buildBaseParams(sectionName, screenName)
        );
    }

    /**
     * Returns early if the item opts out. screenName also serves as contentGrouping, so for a
     * video item it is sent as Video_placement as well.
     */
    public void trackFeedingRecommendedReadingItemTap(String sectionName, String screenName,
                                                      @NonNull RelatedContentItem item) {
        if (!isTrackingAllowed(item)) {
            return;
        }
        Map<String, String> params = buildBaseParams(sectionName, screenName);
        // Add content
        addContentParams(params, screenName, item);
        sendEvent(
                "Feeding_tracker_item_tap",
                params
        );
    }

    /**
     * View counterpart of the reading-item tap, with the same content handling.
     */
    public void trackFeedingRecommendedReadingItemView(String sectionName, String screenName,
                                                       @NonNull RelatedContentItem item) {
        if (!isTrackingAllowed(item)) {
            return;
        }

        Map<String, String> params = buildBaseParams(sectionName, screenName);
        // Add content
        addContentParams(params, screenName, item);
        sendEvent(
                "Feeding_tracker_item_view",
                params
        );
    }

    /**
     * Same content handling as the reading-item events, with a WidgetLinkItem as content source.
     */
    public void trackFeedingRecommendedTopicTap(String sectionName, String screenName,
                                                @NonNull WidgetLinkItem item) {
        if (!isTrackingAllowed(item)) {
            return;
        }

        Map<String, String> params = buildBaseParams(sectionName, screenName);
        // Add content
        addContentParams(params, screenName, item);
        sendEvent(
                "Feeding_tracker_topic_tap",
                params
        );
    }

    /**
     * Uses the same type codes as trackFeedingDateTap with time event names; for example 7 sends
     * Tummy_time_time_edit_tap, and unknown codes send nothing.
     */
    public void trackFeedingTimeTap(String sectionName, String screenName, int feedingType) {
        String eventKey;
        switch (feedingType) {
            case 1:
                eventKey = "Breastfeeding_time_edit_tap";
                break;

            case 2:
                eventKey = "Bottle_time_edit_tap";
                break;

            case 3:
                eventKey = "Pump_time_edit_tap";
                break;

            case 4:
                eventKey = "Diaper_time_edit_tap";
                break;

            case 5:
                eventKey = "Baby_sleep_time_edit_tap";
                break;

            case 6:
                eventKey = "Baby_custom_time_edit_tap";
                break;

            case 7:
                eventKey = "Tummy_time_time_edit_tap";
                break;

            case 8:
                eventKey = "Food_time_edit_tap";
                break;

            default:
                return;
        }

        sendEvent(
                eventKey,
                buildBaseParams(sectionName, screenName)
        );
    }

    /**
     * Fixed Community / All_groups pair; the filter chosen is not sent.
     */
    public void trackFilterCommunityAllGroupsList(){
        sendEvent("Filter_community_all_groups_list",
                buildBaseParams("Community",
                        "All_groups")
        );
    }

    /**
     * Only the first category's title is sent, as Group_category.
     */
    public void trackFilterCommunityDiscussionList(String groupId, Category[] categories){
        sendEvent("Filter_community_discussion_list",
                buildCommunityParams("Group_detail",
                        groupId,
                        null,
                        categories,
                        null));
    }

    /**
     * The boolean is primitive, so an Archived_status is always included.
     */
    public void trackFilterCommunityMessagesList(String groupId, String discussionId, boolean isActive){
        sendEvent("Filter_community_message_list",
                buildCommunityParams("Discussion_detail",
                        groupId,
                        discussionId,
                        null,
                        isActive));
    }

    /**
     * Plain base-params event.
     */
    public void trackGlanceExpand(String appMode, String screenName) {
        sendEvent(
                "At_a_glance_expand",
                buildBaseParams(appMode, screenName)
        );
    }

    /**
     * Params are the plain base params, through buildHealingParamsForSection.
     */
    public void trackHealingFeatureDiscussionTap(@NonNull String sectionTag,
                                                 @NonNull String screenTag) {
        Map<String, String> params = buildHealingParamsForSection(sectionTag, screenTag);
        sendEvent("Featured_discussion_tap", params);
    }

    /**
     * The entry only decides whether the event is sent; none of its content is added. The event
     * name comes from prepareAction with the Feed_^1_tap template and type, and the section is
     * fixed to Healing.
     */
    public void trackHealingFeedTap(@Nullable PregnancyFeed.Entry entry, @NonNull String screenTag, @NonNull String type) {
        if (!isTrackingAllowed(entry)){
            return;
        }
        Map<String, String> params = buildHealingParamsForSection("Healing", screenTag);
        String eventKeyTemplate = "Feed_^1_tap";
        sendEvent(
                TrackingManager2Helper.prepareAction(eventKeyTemplate, type),
                params);
    }

    /**
     * Like trackHealingFeedTap, the article only gates the event, and the glossary word goes into
     * the event name through the Glossary_^1_tap template.
     */
    public void trackHealingGlossaryTap(@Nullable NativeArticle article, @NonNull String screenTag, @NonNull String word){
        if (!isTrackingAllowed(article)){
            return;
        }
        Map<String, String> params = buildHealingParamsForSection("Healing", screenTag);
        String eventKeyTemplate = "Glossary_^1_tap";
        sendEvent(
                TrackingManager2Helper.prepareAction(eventKeyTemplate, word) ,
                params);
    }

    /**
     * Plain healing-section params for the caller's section and screen.
     */
    public void trackHealingModeLeaveTap(@NonNull String sectionTag, @NonNull String screenTag) {
        sendEvent(
                "Leave_healing_tap",
                buildHealingParamsForSection(sectionTag, screenTag)
        );
    }

    /**
     * The tracking check runs here and again inside sendResourceEvent; the second check sees the
     * same article.
     */
    public void trackHealingResourceTap(String sectionTag, String screenTag, String resourceTitle, NativeArticle article){
        if (!isTrackingAllowed(article)){
            return;
        }
        Map<String, String> params = buildHealingParamsForSection(sectionTag, screenTag);
        sendResourceEvent(resourceTitle, article, params);
    }

    /**
     * No archived state is passed, so Archived_status is absent; categories contributes at most
     * one title.
     */
    public void trackJoinGroup(String groupId,String discussionId,  Category[] categories ){
        sendEvent("Join_group",
                buildCommunityParams(groupId,discussionId, null,categories,null));
    }

    /**
     * Only the first category's title is sent; no archived state is included.
     */
    public void trackLeaveGroup(String groupId, Category[] categories){
        sendEvent("Leave_group",
                buildCommunityParams("Group_detail",groupId, null,categories, null));
    }

    /**
     * Fixed Community / Discover pair, shared with trackLocationPermissionYes.
     */
    public void trackLocationPermissionNo() {
        sendEvent(
                "Location_permissions_no",
                buildBaseParams("Community", "Discover")
        );
    }

    public void trackLocationPermissionYes() {
        sendEvent(
                "Location_permissions_yes",
                buildBaseParams("Community", "Discover")
        );
    }

    /**
     * Screen is always Login; only the section varies.
     */
    public void trackLogin(String section) {
        sendEvent(
                "Login",
                buildBaseParams(section, "Login")
        );
    }

    /**
     * Plain base-params event.
     */
    public void trackMilestonesExpand(String appMode, String screenName) {
        sendEvent(
                "Milestones_expand",
                buildBaseParams(appMode, screenName)
        );
    }

    public void trackMilestonesReadMore(String appMode, String screenName) {
        sendEvent(
                "Milestones_read_more",
                buildBaseParams(appMode, screenName)
        );
    }

    /**
     * Sets the curation source on the article's tracking config first, so that buildContentParams,
     * which reads the article afterwards, can pick up payloadId. Screen is always Native_article.
     */
    public void trackNativeArticleContentView(String appMode,
                                              @Nullable String payloadId,
                                              @NonNull NativeArticle article) {
        if (!isTrackingAllowed(article)){
            return;
        }
        article.getTrackingConfig().setCurationSource(payloadId);
        sendEvent(
                "Content_view",
                buildContentParams(appMode, "Native_article", null, article));
    }

    /**
     * The four week-navigation taps share the My_pregnancy / My_pregnancy_summary pair and differ
     * only in event name.
     */
    public void trackNavigateNextWeekBottom() {
        sendEvent(
                "Tap_next_week_bottom",
                buildBaseParams("My_pregnancy", "My_pregnancy_summary")
        );
    }

    public void trackNavigateNextWeekTop() {
        sendEvent(
                "Tap_next_week_top",
                buildBaseParams("My_pregnancy", "My_pregnancy_summary")
        );
    }

    public void trackNavigatePrevWeekBottom() {
        sendEvent(
                "Tap_previous_week_bottom",
                buildBaseParams("My_pregnancy", "My_pregnancy_summary")
        );
    }

    public void trackNavigatePrevWeekTop() {
        sendEvent(
                "Tap_previous_week_top",
                buildBaseParams("My_pregnancy", "My_pregnancy_summary")
        );
    }

    /**
     * The stage-navigation taps, including the previous-stage ones further down, share the
     * Parenting / Parenting_feed pair.
     */
    public void trackNextStageBottom() {
        sendEvent(
                "Tap_next_stage_bottom",
                buildBaseParams("Parenting", "Parenting_feed")
        );
    }

    public void trackNextStageTop() {
        sendEvent(
                "Tap_next_stage_top",
                buildBaseParams("Parenting", "Parenting_feed")
        );
    }

    /**
     * Captions are passed as null, so this call adds no Video_captions value.
     */
    public void trackNextVideo(String appMode,
                               String screenName,
                               String type,
                               String videoPlayAudioMuted,
                               String videoInitiationMethodValue,
                               @Nullable PregnancyFeed.Entry entry){
        if (!isTrackingAllowed(entry)){
            return;
        }
        sendEvent(
                "Next_video",
                buildVideoParams(appMode, screenName, type, videoPlayAudioMuted, videoInitiationMethodValue, null, entry));

    }

    /**
     * Builds the event name from the two numbers and the first character of section, in US locale
     * so digits stay ASCII: week 3, day 2 and "baby" give Notification_send_postnatal_m3_wk2_b. An
     * empty section makes substring throw StringIndexOutOfBoundsException. The base params carry
     * no section or screen.
     */
    public void trackNotificationParenting(@IntRange(from = 1) int week, @IntRange(from = 0) int day, @NonNull String section) {
        Map<String, String> params = buildBaseParams(null, null);
        sendEvent(
                String.format(
                        Locale.US,
                        "Notification_send_postnatal_m%1$d_wk%2$d_%3$s",
                        week, day, section.substring(0, 1)),
                params
        );
    }

    /**
     * Week 12 and day 3 give Notification_send_pregwk12_day3; the US locale keeps the digits
     * ASCII.
     */
    public void trackNotificationPregnancyAdditional(int week, int day) {
        Map<String, String> params = buildBaseParams(null, null);
        sendEvent(
                String.format(
                        Locale.US,
                        "Notification_send_pregwk%1$d_day%2$d",
                        week, day),
                params
        );
    }

    /**
     * TextUtils.expandTemplate replaces ^1 with the week, so week 20 gives
     * Notification_send_pregwk20; it returns a CharSequence, hence the toString().
     */
    public void trackNotificationPregnancyWeek(int week) {
        Map<String, String> params = buildBaseParams(null, null);
        sendEvent(
                TextUtils.expandTemplate(
                        "Notification_send_pregwk^1",
                        String.valueOf(week)
                ).toString(),
                params
        );
    }

    /**
     * Sent to the snowplowTracker only, with the page id and stage name written directly.
     */
    public void trackParentingBabyWeeklyGuide(String screen, String section, String pageId, String contentStageName){
        Map<String, String> params = buildBaseParams(section, screen);
        params.put("internal_page_id", pageId);
        params.put("internal_content_stage_name", contentStageName);

        sendSnowplowEvent("Snowplow_stage_detail_baby_guide", params, null);
    }


    /**
     * The event name depends only on isOptIn; both variants use Update_profile / Settings.
     */
    public void trackParentingPregnancyNotificationState(boolean isOptIn) {
        sendEvent(
                isOptIn
                        ? "Push_pp_optin"
                        : "Push_pp_optout",
                buildBaseParams(
                        "Update_profile", "Settings")
        );
    }

    /**
     * Plain base-params event; the chosen gender is not sent.
     */
    public void trackPersonalizeBabyGender(String appMode, String screenName) {
        sendEvent(
                "Personalize_baby_gender",
                buildBaseParams(appMode, screenName)
        );
    }

    /**
     * Plain base-params event; the name itself is never sent.
     */
    public void trackPersonalizeBabyName(String appMode, String screenName) {
        sendEvent(
                "Personalize_baby_name",
                buildBaseParams(appMode, screenName)
        );
    }

    /**
     * Fixed My_pregnancy / My_pregnancy_summary pair.
     */
    public void trackPersonalizeUserName() {
        sendEvent(
                "Personalize_user_name",
                buildBaseParams("My_pregnancy", "My_pregnancy_summary")
        );
    }

    /**
     * Adds Postal Address Autocomplete event to collection.
     * @param sectionName Section name
     */
    public void trackPostalAddressAutocomplete(String sectionName) {
        // Screen is always Postal_address; the address is not included.
        sendEvent(
                "Postal_address_autocomplete",
                buildBaseParams(sectionName, "Postal_address"));
    }

    /**
     * Adds Postal Address Capture event to collection.
     *
     * @param sectionName Section name
     */
    public void trackPostalAddressCapture(String sectionName, @Nullable AddressCaptureType type) {
        // Passes the capture type enum as the source object through dispatchEvent, so trackers
        // receive it unchanged; null is allowed.
        dispatchEvent(
                "Postal_address_capture",
                buildBaseParams(sectionName, "Postal_address"),
                type);
    }

    /**
     * Adds Postal Address Capture Prompt Impression event to collection.
     *
     * @param sectionName Section name
     */
    public void trackPostalAddressPromptAppearance(String sectionName) {
        // Same Postal_address screen as the capture and autocomplete events.
        sendEvent(
                "Postal_address_prompt_appearance",
                buildBaseParams(sectionName, "Postal_address"));
    }

    /**
     * Adds Postal Code Capture event to collection.
     * @param sectionName Section name
     */
    public void trackPostalCodeCapture(String sectionName) {
        // Also uses the Postal_address screen, while trackZipCodeCapture uses Additional_info.
        sendEvent(
                "Postal_code_capture",
                buildBaseParams(sectionName, "Postal_address"));
    }

    /**
     * custom_screen_view with Page set to Pregnancy_congratulation_load; same shape as
     * trackChildCreatedPresentedTap.
     */
    public void trackPregnancyCongratulationCreateTap(String screen, String section, String internalTactic){
        Map<String, String> params = buildBaseParams(section, screen);
        params.put("Page", "Pregnancy_congratulation_load");
        params.put("internal_tactic", String.format(Locale.US, "add_active_pregnancy_%1$s", internalTactic));

        sendSnowplowEvent("custom_screen_view", params, null);
    }

    /**
     * Same shape as trackChildCreatedTap: the identifiers go in the custom map, and a null
     * remoteAppId is stored as null.
     */
    public void trackPregnancyCreatedTap(String screen, String section, String internalTactic, long childId, @Nullable String remoteAppId){
        Map<String, String> params = buildBaseParams(section, screen);
        params.put("internal_tactic", String.format(Locale.US, "add_active_pregnancy_%1$s", internalTactic));

        Map<String, String> snowplowParams = new LinkedHashMap<>();
        snowplowParams.put("Child_local_id", String.valueOf(childId));
        snowplowParams.put("Preg_id", remoteAppId);

        sendSnowplowEvent("Pregnancy_saved_tap", params, snowplowParams);
    }

    /**
     * Plain base-params event with the caller's section and screen.
     */
    public void trackPregnancyTap(@NonNull String sectionName, @NonNull String screenName) {
        Map<String, String> params = buildBaseParams(sectionName, screenName);
        sendEvent("Pregnancy_reg_tap", params);
    }

    /**
     * Fixed My_pregnancy / My_pregnancy_summary pair.
     */
    public void trackPregnancyViewTrimester() {
        sendEvent(
                "Pregnancy_timeline_view_trimester",
                buildBaseParams("My_pregnancy", "My_pregnancy_summary")
        );
    }

    /**
     * Like trackDAAOptOutEnabled, a user-property update: userDataManager turns weekState into
     * entries, and an empty map sends nothing.
     */
    public void trackPregnancyWeekNotificationState(int weekState) {
        Map<String, String> userProperties = new LinkedHashMap<>();
        userDataManager.addPregnancyWeekNotificationProperty(userProperties, weekState);
        if (!userProperties.isEmpty()) {
            sendUserProperties(userProperties);
        }
    }

    public void trackPrevStateBottom() {
        sendEvent(
                "Tap_previous_stage_bottom",
                buildBaseParams("Parenting", "Parenting_feed")
        );
    }

    public void trackPrevStateTop() {
        sendEvent(
                "Tap_previous_stage_top",
                buildBaseParams("Parenting", "Parenting_feed")
        );
    }

    /**
     * Same parameters as trackNextVideo, with captions left null.
     */
    public void trackPrevVideo(String appMode,
                               String screenName,
                               String type,
                               String videoPlayAudioMuted,
                               String videoInitiationMethodValue,
                               @Nullable PregnancyFeed.Entry entry){
        if (!isTrackingAllowed(entry)){
            return;
        }
        sendEvent(
                "Previous_video",
                buildVideoParams(appMode, screenName, type, videoPlayAudioMuted, videoInitiationMethodValue, null, entry));

    }

    /**
     * Both article and recommendation must allow tracking, and a null one passes. The served
     * source is fixed to ContentAPI, and extras go as the source object, which sendEvent cannot
     * carry.
     */
    public void trackProductAddToRegistry(@NonNull Context context,
                                          @Nullable String sectionTag,
                                          @Nullable String screenTag,
                                          @Nullable String adUnit,
                                          @Nullable NativeArticle article,
                                          @Nullable NativeProduct recommendation,
                                          @Nullable String productDisplayFormat,
                                          int position,
                                          @NonNull RecommendedProductExtras extras) {
        if (!isTrackingAllowed(article) || !isTrackingAllowed(recommendation)){
            return;
        }
        dispatchEvent(
                "Products_add_to_registry",
                buildProductParams(
                        context,
                        sectionTag,
                        screenTag,
                        adUnit,
                        article,
                        recommendation,
                        productDisplayFormat,
                        "ContentAPI",
                        position
                ),
                extras
        );
    }

    /**
     * Only the article gates this. No NativeProduct exists on this path, so Product_name comes
     * from the separate string and is added after buildProductParams.
     */
    public void trackProductsAdImpression(@NonNull Context context,
                                   @Nullable String sectionTag,
                                   @Nullable String screenTag,
                                   @Nullable String adUnit,
                                   @Nullable NativeArticle article,
                                   @Nullable String productName,
                                   @Nullable String productDisplayFormat,
                                   int position) {
        if (!isTrackingAllowed(article)){
            return;
        }
        Map<String, String> params = buildProductParams(
                context,
                sectionTag,
                screenTag,
                adUnit,
                article,
                null,
                productDisplayFormat,
                "DFP",
                position
        );
        TrackingManager2Helper.putIfNotEmpty(params, "Product_name", productName);
        sendEvent(
                "Products_impression",
                params
        );
    }

    /**
     * Tap counterpart of trackProductsAdImpression, with the same parameter handling.
     */
    public void trackProductsAdTap(@NonNull Context context,
                            @Nullable String sectionTag,
                            @Nullable String screenTag,
                            @Nullable String adUnit,
                            @Nullable NativeArticle article,
                            @Nullable String productName,
                            @Nullable String productDisplayFormat,
                            int position) {
        if (!isTrackingAllowed(article)){
            return;
        }
        Map<String, String> params = buildProductParams(
                context,
                sectionTag,
                screenTag,
                adUnit,
                article,
                null,
                productDisplayFormat,
                "DFP",
                position
        );
        TrackingManager2Helper.putIfNotEmpty(params, "Product_name", productName);
        sendEvent(
                "Products_tap",
                params
        );
    }

    /**
     * ContentAPI variant; unlike the tap and add-to-registry events, it goes through sendEvent and
     * so carries no extras.
     */
    public void trackProductsImpression(@NonNull Context context,
                                        @Nullable String sectionTag,
                                        @Nullable String screenTag,
                                        @Nullable String adUnit,
                                        @Nullable NativeArticle article,
                                        @Nullable NativeProduct recommendation,
                                        @Nullable String productDisplayFormat,
                                        int position) {
        if (!isTrackingAllowed(article) || !isTrackingAllowed(recommendation)){
            return;
        }
        sendEvent(
                "Products_impression",
                buildProductParams(
                        context,
                        sectionTag,
                        screenTag,
                        adUnit,
                        article,
                        recommendation,
                        productDisplayFormat,
                        "ContentAPI",
                        position
                )
        );
    }

    /**
     * Only the ad unit and article are known here. Position -1 leaves Position out, and the null
     * display format and served source are passed to putIfNotEmpty.
     */
    public void trackProductsSwipe(@NonNull Context context,
                                   @Nullable String sectionTag,
                                   @Nullable String screenTag,
                                   @Nullable String adUnit,
                                   @Nullable NativeArticle article) {
        if (!isTrackingAllowed(article)){
            return;
        }

        sendEvent("Product_swipe",
                buildProductParams(
                        context,
                        sectionTag,
                        screenTag,
                        adUnit,
                        article,
                        null,
                        null,
                        null,
                        -1));
    }

    /**
     * Same params as trackProductsImpression, with extras attached as the source through
     * dispatchEvent.
     */
    public void trackProductsTap(@NonNull Context context,
                                 @Nullable String sectionTag,
                                 @Nullable String screenTag,
                                 @Nullable String adUnit,
                                 @Nullable NativeArticle article,
                                 @Nullable NativeProduct recommendation,
                                 @Nullable String productDisplayFormat,
                                 int position,
                                 @NonNull RecommendedProductExtras extras) {
        if (!isTrackingAllowed(article) || !isTrackingAllowed(recommendation)){
            return;
        }
        dispatchEvent(
                "Products_tap",
                buildProductParams(
                        context,
                        sectionTag,
                        screenTag,
                        adUnit,
                        article,
                        recommendation,
                        productDisplayFormat,
                        "ContentAPI",
                        position
                ),
                extras
        );
    }

    // Products
    public void trackProductsViewAll(@NonNull Context context,
                                     @Nullable String sectionTag,
                                     @Nullable String screenTag,
                                     @Nullable String adUnit,
                                     @Nullable NativeArticle article) {
        // A null article passes the check; in that case no PageID or Clickthrough_URL is added.
        if (!isTrackingAllowed(article)){
            return;
        }
        Map<String, String> params = buildProductParams(
                context,
                sectionTag,
                screenTag,
                adUnit,
                article,
                null,
                null,
                null,
                -1
        );
        if (article != null) {
            // With no product on this path, the article link is the only clickthrough value.
            TrackingManager2Helper.putIfNotEmpty(params, "Clickthrough_URL", article.getLink());
        }
        sendEvent(
                "Products_view_all",
                params
        );
    }

    /**
     * Pump edit taps, like the bottle ones, carry only base params.
     */
    public void trackPumpLastSideTap(String sectionName, String screenName) {
        sendEvent(
                "Pump_lastside_edit_tap",
                buildBaseParams(sectionName, screenName)
        );
    }

    /**
     * Base-only params; the slider value is not sent.
     */
    public void trackPumpingVolumeAnalogTap(String sectionName, String screenName) {
        sendEvent(
                "Pump_slider_tap",
                buildBaseParams(sectionName, screenName)
        );
    }

    public void trackPumpingVolumeDigitalTap(String sectionName, String screenName) {
        sendEvent(
                "Pump_amount_edit_tap",
                buildBaseParams(sectionName, screenName)
        );
    }

    /**
     * The rating-prompt events here and below take Section and Screen from the remembered pair,
     * and both are null while the app is hidden.
     */
    public void trackRatingPromptDismiss(){
        sendEvent("Rating_prompt_dismiss", buildBaseParams(getCurrentSection(), getCurrentScreen()));
    }

    // Rating Prompt
    public void trackRatingPromptNo(){
        sendEvent("Rating_prompt_no", buildBaseParams(getCurrentSection(), getCurrentScreen()));
    }

    public void trackRatingPromptProvideFeedback(){
        sendEvent("Rating_prompt_provide_feedback", buildBaseParams(getCurrentSection(), getCurrentScreen()));
    }

    public void trackRatingPromptReview(){
        sendEvent("Rating_prompt_review", buildBaseParams(getCurrentSection(), getCurrentScreen()));
    }

    public void trackRatingPromptYes(){
        sendEvent("Rating_prompt_yes", buildBaseParams(getCurrentSection(), getCurrentScreen()));
    }

    /**
     * isActive is primitive, so an Archived_status is always set; no categories are passed.
     */
    public void trackRecentDiscussionActivityTap(String section, String screen,String discussionId,boolean isActive){
        sendEvent("Discussion_posted_in_tap",
                buildCommunityParams(section,
                        screen,
                        discussionId,
                        null,
                        isActive));
    }

    /**
     * Fixed Community / My_bookmarks pair.
     */
    public void trackRecentDiscussionActivityViewAll(){
        sendEvent("Discussion_posted_in_see_all",
                buildBaseParams("Community",
                        "My_bookmarks"));
    }

    /**
     * Plain base-params event.
     */
    public void trackRecentlyViewedSwipe(String appMode, String screenName) {
        sendEvent(
                "Recently_viewed_swipe",
                buildBaseParams(appMode, screenName)
        );
    }

    public void trackRecentlyViewedTap(String appMode, String screenName) {
        sendEvent(
                "Recently_viewed_tap",
                buildBaseParams(appMode, screenName)
        );
    }

    /**
     * Both the recommendation and the article must allow tracking; buildRecommendedParams merges
     * the article's content under the recommendation's.
     */
    public void trackRecommendedFeedItemView(String appMode,
                                             String screenName,
                                             String type,
                                             NativeArticle article,
                                             final PregnancyFeed.Entry recommendation) {
        if (!isTrackingAllowed(recommendation) || !isTrackingAllowed(article)){
            return;
        }
        sendEvent(
                "Recommended_item_view",
                buildRecommendedParams(appMode, screenName, type, article, recommendation));
    }

    /**
     * Tap counterpart of trackRecommendedFeedItemView; a null article skips the merge.
     */
    public void trackRecommendedItemTap(String appMode,
                                        String screenName,
                                        String type,
                                        @Nullable NativeArticle article,
                                        final PregnancyFeed.Entry recommendation) {
        if (!isTrackingAllowed(recommendation) || !isTrackingAllowed(article)){
            return;
        }
        sendEvent(
                "Recommended_item_tap",
                buildRecommendedParams(appMode, screenName, type, article, recommendation));
    }

    // Trying to conceive tap on register screen
    public void trackRegisterTryingToConceiveTap(@NonNull String sectionTag,
                                                           @NonNull String screenTag) {
        // Plain base-params event, sent to every tracker.
        Map<String, String> params = buildBaseParams(sectionTag, screenTag);
        sendEvent("TTC_reg_tap", params);
    }

    /**
     * Counterpart of trackBookmarkDiscussion; the archived flag is always included.
     */
    public void trackRemoveBookmarkDiscussion(String section, String screen, String discussionId,
            boolean isArchived) {
        sendEvent(
                "Remove_bookmark",
                buildCommunityParams(section, screen, discussionId, null, isArchived)
        );
    }

    /**
     * Plain base-params event; no child identifier is sent.
     */
    public void trackRemoveChild(String section, String screen){
        sendEvent("Remove_child",
                buildBaseParams(section,screen));
    }


    /**
     * No categories or archived state are passed.
     */
    public void trackReply(String section,String screen){
        sendEvent("Reply",
                buildCommunityParams("Discussion_detail",
                        section,
                        screen,
                        null,
                        null));
    }

    // Report a loss tap
    public void trackReportALossTap(String screen, String section, String internalSubSource, String internalTactic, String internalSection, String internalPageType, String internalPageId, String elementContent){
        // Same shape as trackAddChildTap, with the report_loss_v2_ tactic prefix: tactic "a"
        // becomes "report_loss_v2_a".
        Map<String, String> params = buildBaseParams(section, screen);
        params.put("internal_subsource",internalSubSource);
        params.put("internal_tactic",String.format(Locale.US, "report_loss_v2_%1$s", internalTactic));
        params.put("internal_section", internalSection);
        params.put("internal_page_type",internalPageType);
        params.put("internal_page_id", internalPageId);
        params.put("targetUrl", "apps.tracking.example/report-loss");
        params.put("elementContent", elementContent);

        sendSnowplowEvent("Report_a_loss_tap", params, null);
    }

    /**
     * pregnancyId becomes its decimal string, which is never empty, so Preg_id always has a value.
     */
    public void trackReportBirth(String birthExperience, long pregnancyId, String initialPlace) {
        Map<String, String> params = buildBaseParams(
                "Update_profile",
                "Settings"
        );
        TrackingManager2Helper.putIfNotEmpty(params, "Birth_experience", birthExperience);
        TrackingManager2Helper.putIfNotEmpty(params, "Preg_id", String.valueOf(pregnancyId));
        TrackingManager2Helper.putIfNotEmpty(params, "Initial_place", initialPlace);

        sendEvent("Report_birth", params);
    }

    // Report birth screen(view/load params)
    public void trackReportBirthScreenView(String screen, @NonNull String section, String initialPlace){
        // Checks the thread and calls onScreenPrepared as sendScreenEvent does, but sends only a
        // Snowplow settings_screen_view; trackScreenReportBirth differs only in event name.
        TrackingManager2Helper.checkMainThread();
        // Mark current screen
        onScreenPrepared(screen);
        // Construct parameters
        Map<String, String> params = buildBaseParams(section, screen);
        TrackingManager2Helper.putIfNotEmpty(params, "Page", "Report_birth");
        TrackingManager2Helper.putIfNotEmpty(params, "Initial_place", initialPlace);
        // Track
        sendSnowplowEvent("settings_screen_view", params, null);
    }

    // Report birth tap
    public void trackReportBirthTap(String screen, String section, String initialPlace){
        // Sent to the snowplowTracker only, with Initial_place through putIfNotEmpty.
        Map<String, String> params = buildBaseParams(section, screen);
        TrackingManager2Helper.putIfNotEmpty(params, "Initial_place", initialPlace);
        // Track
        sendSnowplowEvent("Report_birth_tap", params, null);
    }

    /**
     * This event is used to track the moment when user submits the report loss request
     */
    public void trackReportLoss() {
        // Fixed Healing / Report_Loss pair, also used by trackReportLossConfirmDetails.
        sendEvent(
                "Report_loss",
                buildHealingParamsForSection("Healing", "Report_Loss"));
    }

    /**
     * The view variant sends settings_screen_view; the matching tap below sends custom_screen_view
     * with the same Page.
     */
    public void trackReportLossConfirmCommunicationScreenView(String screen, String section, String internalTactic){
        Map<String, String> params = buildBaseParams(section, screen);
        params.put("Page", "Report_a_loss_confirm_communication");
        params.put("internal_tactic", String.format(Locale.US, "report_loss_v2_%1$s", internalTactic));
        sendSnowplowEvent("settings_screen_view", params, null);
    }

    /**
     * Same Page and tactic as the view above, sent as custom_screen_view.
     */
    public void trackReportLossConfirmCommunicationTap(String screen, String section, String internalTactic){
        Map<String, String> params = buildBaseParams(section, screen);
        params.put("Page", "Report_a_loss_confirm_communication");
        params.put("internal_tactic", String.format(Locale.US, "report_loss_v2_%1$s", internalTactic));
        sendSnowplowEvent("custom_screen_view", params, null);
    }

    /**
     * Fixed Healing / Report_Loss pair.
     */
    public void trackReportLossConfirmDetails() {
        sendEvent(
                "Confirm_loss_details",
                buildHealingParamsForSection("Healing", "Report_Loss")
        );
    }

    /**
     * The id goes under the lower-case key preg_id, while the child and pregnancy events use
     * Preg_id; the value is written directly.
     */
    public void trackReportLossSubmitTap(String screen, String section,String pregId){
        Map<String, String> params = buildBaseParams(section, screen);
        params.put("preg_id", pregId);

        sendSnowplowEvent("Report_a_loss_submit_tap", params, null);
    }

    /**
     * View variant for the when-loss-occurred step, sent as settings_screen_view.
     */
    public void trackReportLossWhenLossOccurredScreenView(String screen, String section, String internalTactic){
        Map<String, String> params = buildBaseParams(section, screen);
        params.put("Page", "Report_a_loss_when_loss_occurred");
        params.put("internal_tactic", String.format(Locale.US, "report_loss_v2_%1$s", internalTactic));
        sendSnowplowEvent("settings_screen_view", params, null);
    }

    /**
     * Tap variant of the same step, sent as custom_screen_view.
     */
    public void trackReportLossWhenLossOccurredTap(String screen, String section, String internalTactic){
        Map<String, String> params = buildBaseParams(section, screen);
        params.put("Page", "Report_a_loss_when_loss_occurred");
        params.put("internal_tactic", String.format(Locale.US, "report_loss_v2_%1$s", internalTactic));
        sendSnowplowEvent("custom_screen_view", params, null);
    }

    /**
     * Violation_type is added after the community params; the archived flag is always included.
     */
    public void trackReportViolation(String section,String screen, String tag,boolean isArchived){
        Map<String, String> params = buildCommunityParams("Discussion_detail",
                section,
                screen,
                null,
                isArchived);
        TrackingManager2Helper.putIfNotEmpty(params, "Violation_type", tag);
        sendEvent("Report_violation", params);
    }

    /**
     * General resource tap on plain base params; sendResourceEvent adds Title and Article_pageID.
     */
    public void trackResourceTap(String sectionTag, String screenTag, String resourceTitle, NativeArticle article){
        if (!isTrackingAllowed(article)){
            return;
        }
        Map<String, String> params = buildBaseParams(sectionTag, screenTag);
        sendResourceEvent(resourceTitle, article, params);
    }

    /**
     * Timer_type is fixed to big_timer, whereas the start, pause and finish events take it as an
     * argument.
     */
    public void trackSaveBreastfeedingTimer(String sectionName, String screenName) {
        Map<String, String> params = buildBaseParams(sectionName, screenName);
        params.put("Timer_type", "big_timer");

        sendEvent("Save_timed_feeding", params);
    }

    /**
     * The event name depends on the activity type and isEdit: type 2 with isEdit false gives
     * Save_bottle_feeding, plus a Milk_type from the bottle's liquid type. Params are built before
     * the switch, so an unknown type returns without sending but has already used up any pending
     * deep-link referrer.
     */
    public void trackSaveFeeding(String sectionName, String screenName, @NonNull Activity feeding, boolean isEdit) {
        Map<String, String> params = buildBaseParams(sectionName, screenName);
        String eventKey;
        switch (feeding.getActivityType()) {

            case 1:
                eventKey = isEdit ?
                        "Update_breastfeeding" :
                        "Save_manual_breastfeeding";
                break;

            case 2:
                eventKey = isEdit ?
                        "Update_bottle_feeding" :
                        "Save_bottle_feeding";
                // Type 2 is handled as a BottleActivity; a different Activity subclass reporting
                // type 2 would throw ClassCastException here.
                String liquidType = TrackingManager2Helper.getBottleLiquidType(((BottleActivity) feeding).getType());
                params.put("Milk_type", liquidType);

                break;

            case 3:
                eventKey = isEdit ?
                        "Update_pump_session" :
                        "Save_pump_session";
                break;

            case 4:
                eventKey = isEdit ?
                        "Update_diaper_session" :
                        "Save_diaper_session";
                break;

            case 5:
                eventKey = isEdit ?
                        "Update_baby_sleep_session" :
                        "Save_baby_sleep_session";
                break;

            case 6:
                eventKey = isEdit ?
                        "Update_baby_custom_session" :
                        "Save_baby_custom_session";
                break;

            case 7:
                eventKey = isEdit ?
                        "Update_tummy_time_session" :
                        "Save_tummy_time_session";
                break;

            case 8:
                eventKey = isEdit ?
                        "Update_food_session" :
                        "Save_food_session";
                break;

            default:
                return;
        }

        sendEvent(eventKey, params);
    }

    /**
     * Plain base-params event.
     */
    public void trackSaveFeedingNoteTap(String sectionName, String screenName) {
        sendEvent(
                "Save_note_tap",
                buildBaseParams(sectionName, screenName)
        );
    }

    /**
     * One of the tools_screen_view builders: Screen and Page hold the same fixed name, and
     * internal_tactic is written directly.
     */
    public void trackScreenAddMoreItemSnowPlow(@NonNull String sectionName,
                                               @NonNull String internalTactic) {
        Map<String, String> params = buildBaseParams(sectionName, "Add_more_item");

        TrackingManager2Helper.putIfNotEmpty(params, "Page",
                "Add_more_item");
        params.put("internal_tactic", internalTactic);

        sendSnowplowEvent("tools_screen_view", params, null);
    }

    /**
     * Same params as trackAddTTCScreenView, sent as custom_screen_view.
     */
    public void trackScreenAddTTC(String screen, String section, String initialPlace) {
        Map<String, String> params = buildBaseParams(section, screen);

        TrackingManager2Helper.putIfNotEmpty(params, "Page", "TTC");
        TrackingManager2Helper.putIfNotEmpty(params, "Initial_place", initialPlace);

        sendSnowplowEvent("custom_screen_view", params, null);
    }

    /**
     * Adds Additional Info screen view event.
     *
     * @param activity      activity of Additional Info screen
     * @param appMode       mode of the application
     * @param registerMode  registration mode
     * @param flowVersion   flow version
     */
    public void trackScreenAdditionalInfo(android.app.Activity activity, @NonNull String appMode,
                                          @NonNull RegisterMode registerMode, int flowVersion, boolean skipTracking) {
        // The screen call on every tracker is skipped when skipTracking is true, but the Snowplow
        // registration_screen_view is always sent, with the same event-specific map.
        // Registration_flow_version is always set here, even to "-1".
        String registerModeValue = null;
        // registerMode is declared non-null; a null value would throw NullPointerException at this
        // enum switch.
        switch (registerMode) {
            case PREGNANCY:
                registerModeValue = "preg";
                break;

            case PARENTING:
                registerModeValue = "parenting";
                break;

            case TTC:
                registerModeValue = "ttc";
                break;
        }
        Map<String, String> eventSpecificParameters = new HashMap<>();
        eventSpecificParameters.put("Registration_mode", registerModeValue);
        eventSpecificParameters.put("Registration_flow_version", String.valueOf(flowVersion));

        if(!skipTracking){
            sendScreenEvent(activity,
                    "Additional_info",
                    appMode,
                    eventSpecificParameters);
        }

        // Built after sendScreenEvent's own base params, so a pending deep-link referrer goes to
        // the screen event when that runs, and to this Snowplow event when it is skipped.
        Map<String, String> params = buildBaseParams(appMode, "Additional_info");
        sendSnowplowEvent("registration_screen_view", params, eventSpecificParameters);

    }

    // Baby science(view/load)
    public void trackScreenBabyScience(android.app.Activity activity, @NonNull String sectionTag ,String screenTag, String internalPageId, String internalContentStageName){
        // Two sends: a Baby_science screen event to every tracker, then a Snowplow stage event
        // whose Screen is screenTag, which need not match the fixed name.
        trackScreenInternal(activity, "Baby_science", sectionTag);

        Map<String, String> params = buildBaseParams(sectionTag, screenTag);
        params.put("internal_page_id", internalPageId);
        params.put("internal_content_stage_name", internalContentStageName);

        sendSnowplowEvent("Snowplow_stage_detail_baby_science", params, null);
    }

    /**
     * Same two-step pattern as trackScreenBabyScience, with no page id in the Snowplow part.
     */
    public void trackScreenBabySizeComparison(android.app.Activity activity, @NonNull String sectionTag, String screenTag, String internalContentStageName){
        trackScreenInternal(activity, "Size_comparison", sectionTag);

        Map<String, String> params = buildBaseParams(sectionTag, screenTag);
        params.put("internal_content_stage_name", internalContentStageName);

        sendSnowplowEvent("Snowplow_stage_detail_baby_size", params, null);
    }

    /**
     * tools_screen_view for the bottle entry screen; Screen and Page are both Bottle_entry.
     */
    public void trackScreenBottleEntrySnowPlow(@NonNull String sectionName,
                                               @NonNull String internalTactic) {
        Map<String, String> params = buildBaseParams(sectionName,
                "Bottle_entry");

        TrackingManager2Helper.putIfNotEmpty(params, "Page",
                "Bottle_entry");
        params.put("internal_tactic", internalTactic);

        sendSnowplowEvent("tools_screen_view", params, null);
    }

    /**
     * Same pattern for manual breastfeeding entry.
     */
    public void trackScreenBreastFeedingManualSnowPlow(@NonNull String sectionName,
                                                       @NonNull String internalTactic) {
        Map<String, String> params = buildBaseParams(sectionName,
                "Breastfeeding_manual_entry");

        TrackingManager2Helper.putIfNotEmpty(params, "Page",
                "Breastfeeding_manual_entry");
        params.put("internal_tactic", internalTactic);

        sendSnowplowEvent("tools_screen_view", params, null);
    }

    /**
     * No tactic is taken, so only Screen and Page mark this view.
     */
    public void trackScreenChildSelectionSnowPlow(@NonNull String sectionName) {
        Map<String, String> params = buildBaseParams(sectionName,
                "Child_selection");

        TrackingManager2Helper.putIfNotEmpty(params, "Page",
                "Child_selection");

        sendSnowplowEvent("tools_screen_view", params, null);
    }

    /**
     * Registration screen views like this one set no Page key.
     */
    public void trackScreenCompleteProfileSnowPlow(@NonNull String sectionName) {
        sendSnowplowEvent("registration_screen_view",
                buildBaseParams(sectionName, "Complete_profile"), null);
    }

    // Content Detail Screen(page view)
    public void trackScreenContentDetail(String screen, String section, String internalPageType, String internalPageId, String internalContentStageName, String id, String name){
        // internal_section is the key form of section from toSectionKey: "Parenting" gives "baby",
        // and an unmapped section is stored as null.
        Map<String, String> params = buildBaseParams(section, screen);
        params.put("internal_section", toSectionKey(section));
        params.put("internal_page_type", internalPageType);
        params.put("internal_page_id", internalPageId);
        params.put("internal_content_stage_name", internalContentStageName);
        params.put("id", id);
        params.put("name", name);

        sendSnowplowEvent("Snowplow_stage_content_detail", params, null);
    }

    /**
     * tools_screen_view for diaper entry, with the caller's tactic.
     */
    public void trackScreenDiaperEntrySnowPlow(@NonNull String sectionName,
                                               @NonNull String internalTactic) {
        Map<String, String> params = buildBaseParams(sectionName,
                "Diaper_entry");

        TrackingManager2Helper.putIfNotEmpty(params, "Page",
                "Diaper_entry");
        params.put("internal_tactic", internalTactic);

        sendSnowplowEvent("tools_screen_view", params, null);
    }

    /**
     * Same pattern for the stool description screen.
     */
    public void trackScreenDiaperStoolDescriptionSnowPlow(@NonNull String sectionName,
                                                          @NonNull String internalTactic) {
        Map<String, String> params = buildBaseParams(sectionName,
                "Diaper_stool_description");

        TrackingManager2Helper.putIfNotEmpty(params, "Page",
                "Diaper_stool_description");
        params.put("internal_tactic", internalTactic);

        sendSnowplowEvent("tools_screen_view", params, null);
    }

    /**
     * No tactic; Screen and Page are both Diaper_summary_view.
     */
    public void trackScreenDiaperSummaryViewSnowPlow(@NonNull String sectionName) {
        Map<String, String> params = buildBaseParams(sectionName,
                "Diaper_summary_view");

        TrackingManager2Helper.putIfNotEmpty(params, "Page",
                "Diaper_summary_view");

        sendSnowplowEvent("tools_screen_view", params, null);
    }

    /**
     * No tactic; Screen and Page are both Diaper_timeline_view.
     */
    public void trackScreenDiaperTimelineViewSnowPlow(@NonNull String sectionName) {
        Map<String, String> params = buildBaseParams(sectionName,
                "Diaper_timeline_view");

        TrackingManager2Helper.putIfNotEmpty(params, "Page",
                "Diaper_timeline_view");

        sendSnowplowEvent("tools_screen_view", params, null);
    }

    /**
     * Sends both a screen event to every tracker and a Snowplow registration_screen_view under the
     * same screen name; only the first gets a pending referrer.
     */
    public void trackScreenDueDateCalculator(android.app.Activity activity, @NonNull String sectionName) {
        trackScreenInternal(activity, "Due_date_calculator", sectionName);

        sendSnowplowEvent("registration_screen_view",
                buildBaseParams(sectionName, "Due_date_calculator"), null);
    }

    /**
     * Unlike the tools screens, no Page key is set, only the tactic.
     */
    public void trackScreenEnterCodeSnowPlow(@NonNull String sectionName, @NonNull String internalTactic) {
        Map<String, String> params = buildBaseParams(sectionName,
                "Enter_code");
        params.put("internal_tactic", internalTactic);

        sendSnowplowEvent("registration_screen_view", params, null);
    }

    /**
     * tools_screen_view for the feeding intro, with the caller's tactic.
     */
    public void trackScreenFeedingIntroSnowPlow(@NonNull String sectionName,
                                                @NonNull String internalTactic) {
        Map<String, String> params = buildBaseParams(sectionName,
                "Feeding_intro");

        TrackingManager2Helper.putIfNotEmpty(params, "Page",
                "Feeding_intro");
        params.put("internal_tactic", internalTactic);

        sendSnowplowEvent("tools_screen_view", params, null);
    }

    /**
     * Registration screen view with screen Get_code.
     */
    public void trackScreenGetCodeSnowPlow(@NonNull String sectionName) {
        sendSnowplowEvent("registration_screen_view",
                buildBaseParams(sectionName, "Get_code"), null);
    }

    // Home Screen(view/load)
    public void trackScreenHomeScreen(String screen, String section, String internalPageType, String internalTactic, String internalContentStageName, String id, String type, String name){
        // internal_section takes section unchanged, whereas trackScreenContentDetail converts it
        // with toSectionKey.
        Map<String, String> params = buildBaseParams(section, screen);
        params.put("internal_section", section);
        params.put("internal_page_type", internalPageType);
        params.put("internal_tactic", internalTactic);
        params.put("internal_content_stage_name", internalContentStageName);
        params.put("id", id);
        params.put("type", type);
        params.put("name", name);

        sendSnowplowEvent("Snowplow_stage_homescreen", params, null);
    }

    /**
     * Registration screen view with screen Login_password.
     */
    public void trackScreenLoginPasswordSnowPlow(@NonNull String sectionName) {
        sendSnowplowEvent("registration_screen_view",
                buildBaseParams(sectionName, "Login_password"), null);
    }

    public void trackScreenLoginSnowPlow(@NonNull String sectionName) {
        sendSnowplowEvent("registration_screen_view",
                buildBaseParams(sectionName, "Login"), null);
    }

    /**
     * Adds Postal Address screen view event.
     *
     * @param appMode       mode of the application
     * @param captureType   address capture types supported by the form
     */
    public void trackScreenPostalAddress(android.app.Activity activity,
                                         @NonNull String appMode,
                                         @Nullable RegisterMode registerMode,
                                         @Nullable AddressCaptureType captureType) {
        // Registration_mode is left out entirely for a null mode, unlike trackCreateAccount, which
        // stores null. Address_capture_type uses the enum constant's name.
        Map<String, String> eventSpecificParameters = new HashMap<>();
        if (registerMode != null) {
            switch (registerMode) {
                case PREGNANCY:
                    eventSpecificParameters.put("Registration_mode", "preg");
                    break;

                case PARENTING:
                    eventSpecificParameters.put("Registration_mode", "parenting");
                    break;

                case TTC:
                    eventSpecificParameters.put("Registration_mode", "ttc");
                    break;
            }
        }

        if (captureType != null) {
            eventSpecificParameters.put("Address_capture_type", captureType.name());
        }

        // The screen event and the Snowplow event share the same map; the first base-params build
        // uses up any pending deep-link referrer.
        sendScreenEvent(activity, "Postal_address", appMode, eventSpecificParameters);

        sendSnowplowEvent("registration_screen_view",
                buildBaseParams(appMode, "Postal_address"), eventSpecificParameters);
    }

    /**
     * tools_screen_view for pump entry, with the caller's tactic.
     */
    public void trackScreenPumpingEntrySnowPlow(@NonNull String sectionName, @NonNull String internalTactic) {
        Map<String, String> params = buildBaseParams(sectionName,
                "Pump_entry");

        TrackingManager2Helper.putIfNotEmpty(params, "Page",
                "Pump_entry");
        params.put("internal_tactic", internalTactic);

        sendSnowplowEvent("tools_screen_view", params, null);
    }

    // Report birth(view/load)
    public void trackScreenReportBirth(String screen, @NonNull String section, String initialPlace){
        // Same map as trackReportBirthScreenView, sent as custom_screen_view.
        TrackingManager2Helper.checkMainThread();
        // Mark current screen
        onScreenPrepared(screen);
        // Construct parameters
        Map<String, String> params = buildBaseParams(section, screen);
        TrackingManager2Helper.putIfNotEmpty(params, "Page", "Report_birth");
        TrackingManager2Helper.putIfNotEmpty(params, "Initial_place", initialPlace);
        // Track
        sendSnowplowEvent("custom_screen_view", params, null);
    }

    /**
     * The community screen views share the community_screen_view event and differ in fixed screen
     * name and optional internal keys.
     */
    public void trackScreenSnowPlowAllGroups(@NonNull String sectionName) {
        sendSnowplowEvent("community_screen_view",
                buildBaseParams(sectionName, "All_groups"), null);
    }

    public void trackScreenSnowPlowBookmarks(@NonNull String sectionName) {
        sendSnowplowEvent("community_screen_view",
                buildBaseParams(sectionName, "My_bookmarks"), null);
    }

    // Community Create Discussion
    public void trackScreenSnowPlowCreateDiscussion(@NonNull String sectionName, @NonNull String internalSection) {
        // internal_section is written directly, so null is kept as a null value.
        Map<String, String> params = buildBaseParams(sectionName,
                "Create_discussion");

        params.put("internal_section", internalSection);

        sendSnowplowEvent("community_screen_view", params, null);
    }

    public void trackScreenSnowPlowDiscover(@NonNull String sectionName) {
        sendSnowplowEvent("community_screen_view",
                buildBaseParams(sectionName, "Discover"), null);
    }

    // Community Discussion
    public void trackScreenSnowPlowDiscussion(@NonNull String sectionName,
                                              @NonNull String internalSection,
                                              @NonNull String internalPageId) {
        // Adds both internal_section and internal_page_id to the Discussion_detail view.
        Map<String, String> params = buildBaseParams(sectionName,
                "Discussion_detail");

        params.put("internal_section", internalSection);
        params.put("internal_page_id", internalPageId);

        sendSnowplowEvent("community_screen_view", params, null);
    }

    // Community Group Category
    public void trackScreenSnowPlowGroupCategory(@NonNull String sectionName,
                                                 @NonNull String internalPageId) {
        // Category_detail view with only a page id.
        Map<String, String> params = buildBaseParams(sectionName,
                "Category_detail");

        params.put("internal_page_id", internalPageId);

        sendSnowplowEvent("community_screen_view", params, null);
    }

    // Community Group Details
    public void trackScreenSnowPlowGroupDetails(@NonNull String sectionName,
                                                @NonNull String internalSection,
                                                @NonNull String internalPageId) {
        // Group_detail view with section and page id.
        Map<String, String> params = buildBaseParams(sectionName,
                "Group_detail");

        params.put("internal_section", internalSection);
        params.put("internal_page_id", internalPageId);

        sendSnowplowEvent("community_screen_view", params, null);
    }

    // Community Photo Detail screen
    public void trackScreenSnowPlowPhotoDetail(@NonNull String sectionName,
                                               @NonNull String internalPageId){
        // Photo_detail view with only a page id.
        Map<String, String> params = buildBaseParams(sectionName,
                "Photo_detail");

        params.put("internal_page_id", internalPageId);

        sendSnowplowEvent("community_screen_view", params, null);
    }

    /**
     * tools_screen_view for the timed breastfeeding entry; no tactic.
     */
    public void trackScreenTimedFeedingSnowPlow(@NonNull String sectionName) {
        Map<String, String> params = buildBaseParams(sectionName,
                "Breastfeeding_entry");

        TrackingManager2Helper.putIfNotEmpty(params, "Page",
                "Breastfeeding_entry");

        sendSnowplowEvent("tools_screen_view", params, null);
    }

    /**
     * tools_screen_view for the tools tab; no tactic.
     */
    public void trackScreenToolsTabSnowPlow(@NonNull String sectionName) {
        Map<String, String> params = buildBaseParams(sectionName,
                "Tools_tab");

        TrackingManager2Helper.putIfNotEmpty(params, "Page",
                "Tools_tab");

        sendSnowplowEvent("tools_screen_view", params, null);
    }

    /**
     * Registration screen view with screen Update_password.
     */
    public void trackScreenUpdatePasswordSnowPlow(@NonNull String sectionName) {
        sendSnowplowEvent("registration_screen_view",
                buildBaseParams(sectionName, "Update_password"), null);
    }

    /**
     * internal_page_id is the entry's video id read through ContentEventDataFactory; no other
     * content fields are sent.
     */
    public void trackScreenVideoView(@Nullable String screen, @NonNull String section,  @Nullable PregnancyFeed.Entry entry, @NonNull String internalSection) {
        if (!isTrackingAllowed(entry)){
            return;
        }
        ContentEventDataProvider ceData = ContentEventDataFactory.create(entry);
        Map<String, String> params = buildBaseParams(section, screen);
        params.put("internal_section", internalSection);
        params.put("internal_page_id", ceData.getVideoId());

        sendSnowplowEvent("Snowplow_stage_video", params, null);
    }

    /**
     * Also called by trackScreenWelcome after its all-tracker screen event.
     */
    public void trackScreenViewWelcome(@NonNull String sectionName) {
        sendSnowplowEvent("registration_screen_view",
                buildBaseParams(sectionName, "Welcome"), null);
    }

    /**
     * internal_section comes from the user's app mode, not from the section argument: app mode
     * "pregnancy" gives "preg", and a mode that toSectionName does not know gives null.
     */
    public void trackScreenWebView(@Nullable String screen, @Nullable String section, @Nullable String internalSubSource, @NonNull String internalPageId){
        Map<String, String> params = buildBaseParams(section, screen);
        params.put("internal_section", toSectionName(userDataManager.getAppMode()));
        params.put("internal_subsource", internalSubSource);
        params.put("internal_page_id", internalPageId);

        sendSnowplowEvent("Snowplow_stage_detail_webview", params, null);
    }

    // Welcome
    public void trackScreenWelcome(android.app.Activity activity, @NonNull String sectionName) {
        // Combines the all-tracker Welcome screen event with the Snowplow Welcome view.
        trackScreenInternal(activity, "Welcome", sectionName);

        trackScreenViewWelcome(sectionName);
    }

    // Your baby(view/load)
    public void trackScreenYourBaby(android.app.Activity activity, @NonNull String sectionTag,String screenTag, String internalPageId, String internalContentStageName){
        // Same two-step pattern as trackScreenBabyScience, for the Your_baby screen.
        trackScreenInternal(activity, "Your_baby", sectionTag);

        Map<String, String> params = buildBaseParams(sectionTag, screenTag);
        params.put("internal_page_id", internalPageId);
        params.put("internal_content_stage_name", internalContentStageName);

        sendSnowplowEvent("Snowplow_stage_detail_your_baby", params, null);
    }

    // Your body(view/load)
    public void trackScreenYourBody(android.app.Activity activity, @NonNull String sectionTag,String screenTag, String internalPageId, String internalContentStageName){
        // Same two-step pattern, for the Your_body screen.
        trackScreenInternal(activity, "Your_body", sectionTag);

        Map<String, String> params = buildBaseParams(sectionTag, screenTag);
        params.put("internal_page_id", internalPageId);
        params.put("internal_content_stage_name", internalContentStageName);

        sendSnowplowEvent("Snowplow_stage_detail_your_body", params, null);
    }

    /**
     * The caller supplies the event name; additionalParams, when given, are merged last and may
     * replace base keys.
     */
    public void trackScrollReach(String appMode, String screenName, String sreachReachCustomKey, @Nullable Map<String,String> additionalParams) {
        Map<String, String> params = buildBaseParams(appMode, screenName);
        if(additionalParams != null) {
            params.putAll(additionalParams);
        }
        sendEvent(
                sreachReachCustomKey,
                params
        );
    }

    // Healing screen cards
    public void trackScrollReachCommunityPromo(@NonNull String screenTag){
        // Healing scroll-reach event on plain base params with section Healing.
        Map<String, String> params = buildHealingParamsForSection("Healing", screenTag);
        sendEvent("Scrollreach_community_promo", params);
    }

    // TTC Feed
    public void trackScrollReachFeaturedDiscussion(@Nullable String origin){
        // TTC scroll-reach events carry origin as Planned_conception_method.
        sendEvent(
                "Scrollreach_featured_discussion",
                buildConceptionParams(
                        "TTC",
                        "TTC_feed",
                        origin
                )
        );
    }

    /**
     * Same params as trackScrollReachFeaturedDiscussion; only the event name differs.
     */
    public void trackScrollReachFeaturedItem(@Nullable String origin){
        sendEvent(
                "Scrollreach_featured_item",
                buildConceptionParams(
                        "TTC",
                        "TTC_feed",
                        origin
                )
        );
    }

    /**
     * Healing scroll-reach on the group feed, with section Healing.
     */
    public void trackScrollReachGroupFeed(@NonNull String screenTag){
        Map<String, String> params = buildHealingParamsForSection("Healing", screenTag);
        sendEvent("Scrollreach_group_feed", params);
    }

    /**
     * type goes into the event name through the Scrollreach_feed_^1 template.
     */
    public void trackScrollReachHealingFeed(@NonNull String screenTag, @NonNull String type){
        Map<String, String> params = buildHealingParamsForSection("Healing", screenTag);
        sendEvent(
                TrackingManager2Helper.prepareAction(
                        "Scrollreach_feed_^1", type
                ),
                params);
    }

    // Healing Screen
    public void trackScrollReachHealingGlossary(@NonNull String screenTag, @NonNull String word){
        // The glossary word goes into the event name rather than into params.
        Map<String, String> params = buildHealingParamsForSection("Healing", screenTag);
        sendEvent(
                 TrackingManager2Helper.prepareAction(
                         "Scrollreach_glossary_^1", word
                 ),
                 params);
    }

    /**
     * The resource title goes into the event name through prepareAction.
     */
    public void trackScrollReachHealingResources(@NonNull String screenTag, String resourceTitle){
        Map<String, String> params = buildHealingParamsForSection("Healing", screenTag);
        sendEvent(
                TrackingManager2Helper.prepareAction(
                        "Scrollreach_resources_^1", resourceTitle
                ),
                params);
    }
    // TTC Glossary
    public void trackScrollReachTTCGlossary(@Nullable String word, @Nullable String origin){
        // TTC version of the glossary scroll reach; word may be null and is still handed to
        // prepareAction.
        Map<String, String> params = buildConceptionParams(
                "TTC",
                "TTC_feed",
                origin);
        sendEvent(
                TrackingManager2Helper.prepareAction(
                        "Scrollreach_glossary_^1", word
                ),
                params);
    }
    // TTC Resources
    public void trackScrollReachTTCResources(@Nullable String resourceTitle, @Nullable String origin){
        // TTC version of the resources scroll reach.
        Map<String, String> params = buildConceptionParams(
                "TTC",
                "TTC_feed",
                origin);
        sendEvent(
                TrackingManager2Helper.prepareAction(
                        "Scrollreach_resources_^1", resourceTitle
                ),
                params);
    }
    // TTC Feed
    public void trackScrollReachTTCFeed(@Nullable String type, @Nullable String origin){
        // TTC version of the feed scroll reach.
        Map<String, String> params = buildConceptionParams(
                "TTC",
                "TTC_feed",
                origin
        );
        sendEvent(
                TrackingManager2Helper.prepareAction(
                        "Scrollreach_feed_^1", type
                ),
                params);
    }

    /**
     * origin becomes Search_method through buildSearchParams.
     */
    public void trackSearch(String origin) {
        Map<String, String> params = buildSearchParams(origin);
        sendEvent("Search", params);
    }

    public void trackSearchAutocorrect(String suggestion) {
        // The suggestion ends up under Search_method, since buildSearchParams stores its one
        // argument there.
        Map<String, String> params = buildSearchParams(suggestion);
        sendEvent("Search_autocorrect", params);
    }

    public void trackSearchOverrideAutocorrect(String query) {
        // The query likewise goes under Search_method.
        Map<String, String> params = buildSearchParams(query);
        sendEvent("Search_override_autocorrect", params);
    }

    public void trackSearchTapResult(String result, String type, int position) {
        // Result_position is written directly, so 0 is sent as "0".
        Map<String, String> params = buildSearchParams(result);
        TrackingManager2Helper.putIfNotEmpty(params, "Result_type", type);
        params.put("Result_position", String.valueOf(position));
        sendEvent("Search_tap_result", params);
    }

    public void trackSearchViewResults(String query, String type) {
        // Result_type is optional and goes through putIfNotEmpty.
        Map<String, String> params = buildSearchParams(query);
        TrackingManager2Helper.putIfNotEmpty(params, "Result_type", type);
        sendEvent("Search_view_results", params);
    }

    /**
     * Plain base-params event.
     */
    public void trackSeePlayListTap(String appMode, String screenName){
        sendEvent("See_playlist_tap", buildBaseParams(appMode, screenName));
    }

    /**
     * Sends the generic Share event with only base params.
     */
    public void trackShareAppFromTheSettings(String appMode, String screenName){
        sendEvent("Share", buildBaseParams(appMode, screenName));
    }

    /**
     * Share from a discussion; the boolean is always written as Archived_status.
     */
    public void trackShareCommunity(String section, String screen, boolean isActive){
        sendEvent(
                "Share",
                buildCommunityParams(
                        "Discussion_detail",
                        section,
                        screen,
                        null,
                        isActive));
    }

    /**
     * Same curation-source handling as trackNativeArticleContentView, followed by a Share event
     * with the article as content source.
     */
    public void trackShareNativeArticle(@NonNull String sectionTag,
                                        String screenTag,
                                        @NonNull NativeArticle article,
                                        @Nullable String curationSource) {
        if (!isTrackingAllowed(article)){
            return;
        }
        article.getTrackingConfig().setCurationSource(curationSource);
        sendEvent(
                "Share",
                buildContentParams(sectionTag, screenTag, null, article));
    }

    /**
     * Fixed My_pregnancy / My_pregnancy_summary pair.
     */
    public void trackSharePregnancy() {
        Map<String, String> params = buildBaseParams(
                "My_pregnancy", "My_pregnancy_summary");
        sendEvent("Share_my_pregnancy", params);
    }

    /**
     * Content_type is fixed, and the screen argument is sent as Title, not as Screen.
     */
    public void trackShareTestScreening(String screen, String url) {
        String appMode = "My_pregnancy";
        String screenName = "My_pregnancy_summary";
        Map<String, String> params = buildBaseParams(appMode, screenName);
        params.put("Content_type",
                "Tests screenings");
        TrackingManager2Helper.putIfNotEmpty(params, "Title", screen);
        addLinkParams(params, url);
        sendEvent("Share", params);
    }

    /**
     * The link fields from url are added after the video params.
     */
    public void trackShareVideo(String appMode,
                                String screenName,
                                String type,
                                String url,
                                String videoPlayAudioMuted,
                                String videoInitiationMethodValue,
                                @Nullable PregnancyFeed.Entry entry){
        if (!isTrackingAllowed(entry)){
            return;
        }
        Map<String,String> params = buildVideoParams(
            appMode,
            screenName,
            type,
            videoPlayAudioMuted,
            videoInitiationMethodValue,
            null,
            entry);
        addLinkParams(params,url);
        sendEvent("Share", params);
    }

    /**
     * Share from a web view: base params plus the url's link fields.
     */
    public void trackShareWebView(String appMode, String screen,String url){
        Map<String,String> params = buildBaseParams(appMode, screen);
        addLinkParams(params,url);
        sendEvent("Share", params);
    }

    /**
     * Like trackShareTestScreening, but Content_type comes from the caller.
     */
    public void trackShareWeekByWeek(String screen, String url, String contentType) {
        String appMode = "My_pregnancy";
        String screenName = "My_pregnancy_summary";
        Map<String, String> params = buildBaseParams(appMode, screenName);
        TrackingManager2Helper.putIfNotEmpty(params, "Title", screen);
        TrackingManager2Helper.putIfNotEmpty(params, "Content_type", contentType);
        addLinkParams(params, url);
        sendEvent("Share", params);
    }

    // Shopping link tap
    public void trackShoppingLinkTap(String sectionTag, String screenTag, NativeArticle article, String link){
        // The article only gates the event; the link's URL, IID and XID are the only details sent.
        if (!isTrackingAllowed(article)){
            return;
        }
        Map<String, String> params = buildBaseParams(sectionTag, screenTag);
        addLinkParams(params, link);
        sendEvent("Secondary_shopping_tap", params);
    }

    /**
     * The caller chooses the event name; appMode becomes Section and sectionName becomes Screen.
     */
    public void trackShowRegAnimation(String eventName, String appMode, String sectionName){
        sendEvent(eventName, buildBaseParams(appMode, sectionName));
    }

    // Skin tone tap
    public void trackSkinToneTap(String sectionTag, String screenTag){
        // Plain base-params event under a fixed lower-case name.
        sendEvent(
                "custom_skin_tone",
                buildBaseParams(sectionTag, screenTag));
    }

    /**
     * Adds Skip Create Account event.
     *
     * @param appMode       mode of the application
     * @param registerMode  registration mode
     * @param flowVersion   flow version
     */
    public void trackSkipCreateAccount(@NonNull String appMode,
                                       @Nullable RegisterMode registerMode, int flowVersion) {
        // Same registration-mode mapping and -1 rule as trackCreateAccount, with the screen fixed
        // to Create_account.
        String registerModeValue = null;
        if (registerMode != null) {
            switch (registerMode) {
                case PREGNANCY:
                    registerModeValue = "preg";
                    break;

                case PARENTING:
                    registerModeValue = "parenting";
                    break;

                case TTC:
                    registerModeValue = "ttc";
                    break;
            }
        }
        Map<String, String> source = new HashMap<>();
        source.put("Registration_mode", registerModeValue);
        if (flowVersion != -1) {
            source.put("Registration_flow_version", String.valueOf(flowVersion));
        }
        dispatchEvent("Skip_create_account", buildBaseParams(appMode, "Create_account"), source);
    }

    /**
     * Adds Skip Postal Address event.
     *
     * @param sectionName Section name
     */
    public void trackSkipPostalAddressCapture(String sectionName) {
        // Screen is always Postal_address.
        sendEvent(
                "Skip_postal_address_capture",
                buildBaseParams(sectionName, "Postal_address"));
    }

    // See reg animation(skip tap)
    public void trackSkipRegAnimation(String eventName, String appMode, String sectionName){
        // Same argument mapping as trackShowRegAnimation.
        sendEvent(eventName, buildBaseParams(appMode, sectionName));
    }

    // Sublanding
    public void trackSublandingItemTap(String sectionTag,
                                       String screenTag,
                                       String type,
                                       @Nullable NativeArticle article,
                                       PregnancyFeed.Entry entry) {
        // Topic_pageID is added only when an article is given; a null article still passes the
        // tracking check.
        if (!isTrackingAllowed(article) || !isTrackingAllowed(entry)){
            return;
        }
        Map<String, String> params = buildContentParams(sectionTag, screenTag, type, entry);
        if (article != null) {
            params.put("Topic_pageID", article.getGuid());
        }

        sendEvent(
                "Topic_item_tap",
                params
        );
    }

    /**
     * View counterpart of trackSublandingItemTap, with the same parameters.
     */
    public void trackSublandingItemView(String sectionTag,
                                        String screenTag,
                                        String type,
                                        @Nullable NativeArticle article,
                                        PregnancyFeed.Entry entry) {
        if (!isTrackingAllowed(article) || !isTrackingAllowed(entry)){
            return;
        }
        Map<String, String> params = buildContentParams(sectionTag, screenTag, type, entry);
        if (article != null) {
            params.put("Topic_pageID", article.getGuid());
        }

        sendEvent("Topic_item_view", params);
    }

    // Survey
    public void trackSurveyComplete(String section, String screen, long surveyId){
        // PollID is the decimal form of surveyId.
        Map<String, String> params = buildBaseParams(section, screen);
        params.put("PollID", String.valueOf(surveyId));
        sendEvent("Poll_complete", params);
    }

    /**
     * Uses the article as content source, so the article's content fields are sent along with
     * PollID.
     */
    public void trackSurveyContentTap(String section, String screen, long surveyId, NativeArticle article){
        if (!isTrackingAllowed(article)){
            return;
        }
        Map<String, String> params = buildContentParams(section, screen, null, article);
        params.put("PollID", String.valueOf(surveyId));
        sendEvent("Poll_content_tap", params);
    }

    /**
     * Same params as trackSurveyComplete under a different event name.
     */
    public void trackSurveyStart(String section, String screen, long surveyId){
        Map<String, String> params = buildBaseParams(section, screen);
        params.put("PollID", String.valueOf(surveyId));
        sendEvent("Poll_start", params);
    }

    /**
     * Same params again, for an answer submission.
     */
    public void trackSurveySubmitAnswer(String section, String screen, long surveyId){
        Map<String, String> params = buildBaseParams(section, screen);
        params.put("PollID", String.valueOf(surveyId));
        sendEvent("Poll_submit_answer", params);
    }

    // Tap on TTC Featured Discussion item
    public void trackTTCFeaturedDiscussionTap(@Nullable String origin){
        // Same event name as the other featured-discussion taps; the TTC params tell them apart.
        sendEvent(
                "Featured_discussion_tap",
                buildConceptionParams(
                        "TTC",
                        "TTC_feed",
                        origin
                )
        );
    }

    // TTC Screen
    public void trackTTCFeedTap(PregnancyFeed.Entry entry , String screen, @Nullable String type, @Nullable String origin){
        // Section is fixed to TTC with the caller's screen; a null type is still handed to
        // prepareAction.
        if (!isTrackingAllowed(entry)){
            return;
        }
        Map<String, String> params = buildConceptionParams("TTC", screen, origin);
        String eventKey = "Feed_^1_tap";
        sendEvent(
                TrackingManager2Helper.prepareAction(eventKey, type),
                params
        );
    }

    // TTC Glossary
    public void trackTTCGlossaryTap(@Nullable NativeArticle article, @Nullable String word, @Nullable String origin) {
        // The article gates the event, and the word goes into the event name.
        if (!isTrackingAllowed(article)){
            return;
        }
        Map<String, String> params = buildConceptionParams(
                "TTC",
                "TTC_feed",
                origin
        );
        String eventKey = "Glossary_^1_tap";
        sendEvent(
                TrackingManager2Helper.prepareAction(eventKey, word),
                params);
    }

    /**
     * origin is sent as Planned_conception_method.
     */
    public void trackTTCRemove(String sectionName, String screenName, @Nullable String origin) {
        sendEvent(
                "Remove_ttc_tap",
                buildConceptionParams(sectionName, screenName, origin)
        );
    }

    /**
     * The screen argument is passed as the resource name, so it ends up as Title.
     */
    public void trackTTCResourcesTap(String screen, NativeArticle article, @Nullable String origin) {
        if (!isTrackingAllowed(article)){
            return;
        }
        Map<String, String> params = buildConceptionParams(
                "TTC",
                "TTC_feed",
                origin);
        sendResourceEvent(screen, article, params);
    }

    // Article content
    public void trackTapAnchorLink(@NonNull String appMode, @NonNull NativeArticle article, @Nullable String payloadId) {
        // Same curation-source handling as trackNativeArticleContentView, with the screen fixed to
        // Native_article.
        if (!isTrackingAllowed(article)){
            return;
        }
        article.getTrackingConfig().setCurationSource(payloadId);
        sendEvent(
                "Tap_anchor_link",
                buildContentParams(appMode, "Native_article", null, article));
    }

    /**
     * Plain base-params event.
     */
    public void trackTapHideAd(String appMode, String screenName){
        sendEvent(
                "Tap_hide_ad",
                buildBaseParams(appMode, screenName)
        );
    }

    /**
     * Discussion-detail params with the archived flag always included.
     */
    public void trackTapRelatedArticle(String section, String screen, boolean isArchived) {
        sendEvent(
                "Tap_related_article",
                buildCommunityParams("Discussion_detail",
                        section,
                        screen,
                        null,
                        isArchived));
    }

    /**
     * Same parameters as trackTapRelatedArticle.
     */
    public void trackTapRelatedDiscussion(String section, String screen, boolean isArchived) {
        sendEvent(
                "Tap_related_discussion",
                buildCommunityParams("Discussion_detail",
                        section,
                        screen,
                        null,
                        isArchived));
    }

    // Today
    public void trackTodayFeatureDiscussionTap(@NonNull String sectionTag,
                                               @NonNull String screenTag) {
        // Same event name as the healing and TTC featured-discussion taps, with plain base params.
        Map<String, String> params = buildBaseParams(sectionTag, screenTag);
        sendEvent("Featured_discussion_tap", params);
    }

    /**
     * Maps toolName to a Tool_name value: "Recipe_tool" gives "Recipes". An unlisted name logs an
     * error and returns without sending, after params have been built; an empty or null name sends
     * the event with no tool value.
     */
    public void trackToolCategoryTap(String toolName, String categoryName) {
        Map<String, String> params = buildBaseParams("Tools", toolName);
        String tool;
        if (!TextUtils.isEmpty(toolName)) {
            switch (toolName) {
                case "Recipe_tool":
                    tool = "Recipes";
                    break;

                case "Baby_product_tool":
                    tool = "Baby_products";
                    break;

                default:
                    Log.e("TrackingManager2", "Unsupported tool - " + toolName);
                    return;
            }
        } else {
            tool = null;
        }
        TrackingManager2Helper.putIfNotEmpty(params, "Tool_name", tool);
        TrackingManager2Helper.putIfNotEmpty(params, "Category_name", categoryName);

        sendEvent("Tool_category_tap", params);
    }

    /**
     * Screen is Feeding_tracker_promo only for FEEDING_TRACKER. Both registry builder constants
     * map to Registry_builder. An unlisted constant logs an error and sends nothing, and a null
     * tool throws NullPointerException at the switch.
     */
    public void trackToolTap(Tools tool) {
        // Tool parameter
        Map<String, String> params = buildBaseParams("Tools",
                (tool == Tools.FEEDING_TRACKER)
                        ? "Feeding_tracker_promo"
                        : "Tools");

        String toolParam;
        // Tool name specific
        switch (tool) {
            case OVULATION_CALCULATOR:
                toolParam = "Ovulation_calculator";
                break;
            case DUE_DATE_CALCULATOR:
                toolParam = "Due_date_calculator";
                break;
            case REGISTRY_BUILDER_OLD:
            case REGISTRY_BUILDER:
                toolParam = "Registry_builder";
                break;
            case BABY_REGISTRY:
                toolParam = "Baby_registry";
                break;
            case BABY_PRODUCTS:
                toolParam = "Baby_products";
                break;
            case RECIPES:
                toolParam = "Recipes";
                break;
            case FEEDING_TRACKER:
                toolParam = "Feeding_tracker";
                break;
            // Unsupported tool name
            default:
                Log.e("TrackingManager2", "Unsupported tool - " + tool);
                return;
        }
        params.put("Tool_tap", toolParam);
        sendEvent("Tool_tap", params);
    }

    // Tracker: select your baby link
    public void trackTrackerSelectBaby() {
        // The four tracker select-link events share the My_pregnancy / My_pregnancy_summary pair
        // and differ only in event name.
        sendEvent(
                "Tracker_select_your_baby",
                buildBaseParams(
                        "My_pregnancy",
                        "My_pregnancy_summary"
                )
        );
    }

    // Tracker: select your body link
    public void trackTrackerSelectBody() {
        sendEvent(
                "Tracker_select_your_body",
                buildBaseParams(
                        "My_pregnancy",
                        "My_pregnancy_summary"
                )
        );
    }

    // Tracker: select baby science link
    public void trackTrackerSelectScience() {
        sendEvent(
                "Tracker_select_baby_science",
                buildBaseParams(
                        "My_pregnancy",
                        "My_pregnancy_summary"
                )
        );
    }

    // Tracker: select size comparison link
    public void trackTrackerSelectSize() {
        sendEvent(
                "Tracker_select_size_comparison",
                buildBaseParams(
                        "My_pregnancy",
                        "My_pregnancy_summary"
                )
        );
    }

    // Tracker 'your baby' view link tap. 'tapType' optional param
    public void trackTrackerViewBaby(String tapType) {
        // The four view-details events share the same pair and pass tapType through putIfNotEmpty
        // as Tap_type.
        Map<String, String> params = buildBaseParams(
                "My_pregnancy",
                "My_pregnancy_summary"
        );
        TrackingManager2Helper.putIfNotEmpty(params, "Tap_type", tapType);
        sendEvent("Your_baby_view_details", params);
    }

    // Tracker 'your body' view link tap. 'tapType' optional param
    public void trackTrackerViewBody(String tapType) {
        Map<String, String> params = buildBaseParams(
                "My_pregnancy",
                "My_pregnancy_summary"
        );
        TrackingManager2Helper.putIfNotEmpty(params, "Tap_type", tapType);
        sendEvent("Your_body_view_details", params);
    }

    // Tracker 'baby science' view link tap. 'tapType' optional param
    public void trackTrackerViewScience(String tapType) {
        Map<String, String> params = buildBaseParams(
                "My_pregnancy",
                "My_pregnancy_summary"
        );
        TrackingManager2Helper.putIfNotEmpty(params, "Tap_type", tapType);
        sendEvent("Baby_science_view_details", params);
    }

    // Tracker 'baby size' view link tap. 'tapType' optional param
    public void trackTrackerViewSize(String tapType) {
        Map<String, String> params = buildBaseParams(
                "My_pregnancy",
                "My_pregnancy_summary"
        );
        TrackingManager2Helper.putIfNotEmpty(params, "Tap_type", tapType);
        sendEvent("Size_comparison_view_details", params);
    }

    /**
     * Sent to the snowplowTracker only; Appmode comes from userDataManager.
     */
    public void trackTryToConceiveTap(String screen, String section) {
        Map<String, String> params = buildBaseParams(section, screen);
        TrackingManager2Helper.putIfNotEmpty(params, "Appmode",
                userDataManager.getAppMode());

        snowplowTracker.trackEvent("Add_ttc_tap",
                params, null);
    }

    /**
     * Sent to the snowplowTracker only, with plain base params.
     */
    public void trackTryingToConceiveDisabled(String section, String screen) {
        Map<String, String> params = buildBaseParams(section, screen);
        snowplowTracker.trackEvent("Ttc_disabled", params, null);
    }

    /**
     * Fixed Settings / Blocked_users pair.
     */
    public void trackUnblockUser() {
        sendEvent("Unignore_user",
                buildBaseParams("Settings",
                        "Blocked_users"));
    }

    /**
     * The second argument is used as Screen.
     */
    public void trackUpdateBabyBirthday(String appMode, String section){
        sendEvent("Update_baby_birthday", buildBaseParams(appMode, section));
    }

    /**
     * Fixed Update_profile / Update_password pair.
     */
    public void trackUpdatePassword() {
        sendEvent(
                "Update_password",
                buildBaseParams("Update_profile", "Update_password"));
    }

    // Upload photo
    public void trackUploadPhoto(String section, String screen, String discussionId){
        // No categories or archived state are passed.
        sendEvent("Upload_photo",
                buildCommunityParams(section,
                        screen,
                        discussionId,
                        null,
                        null));
    }

    // User Birth date
    public void trackUserBirthDateCapture(String appMode, String screenName) {
        // Plain base-params event; the date is not sent.
        sendEvent(
                "User_birth_date_capture",
                buildBaseParams(appMode, screenName)
        );
    }

    /**
     * Counterpart of the capture event with the same parameters.
     */
    public void trackUserBirthDateClear(String appMode, String screenName) {
        sendEvent(
                "User_birth_date_clear",
                buildBaseParams(appMode, screenName)
        );
    }

    // Verification code error
    public void trackVerificationCodeError(String section) {
        // The verification-code events use the Enter_code screen, except
        // trackVerificationCodeSent, which takes its screen from the caller.
        sendEvent(
                "Verification_code_error",
                buildBaseParams(section, "Enter_code")
        );
    }

    // Resend verification code
    public void trackVerificationCodeResend(String section) {
        sendEvent(
                "Verification_code_resend",
                buildBaseParams(section, "Enter_code")
        );
    }

    // Verification code sent
    public void trackVerificationCodeSent(@NonNull String sectionName, @NonNull String screenName) {
        sendEvent("Verification_code_sent", buildBaseParams(sectionName, screenName));
    }

    // Verification code success
    public void trackVerificationCodeSuccess(String section) {
        sendEvent(
                "Verification_code_success",
                buildBaseParams(section, "Enter_code")
        );
    }

    // Video track/video content engaging progress
    public void trackVideoComplete(
            String appMode, String screenName, String type, String videoPlayAudioMuted,
            String videoInitiationMethodValue, @NonNull String captionsValue, @Nullable PregnancyFeed.Entry entry){
        // captionsValue is required here and is written as Video_captions along with the other
        // video settings.
        if (!isTrackingAllowed(entry)){
            return;
        }
        sendEvent("Video_complete",
                buildVideoParams(appMode, screenName, type, videoPlayAudioMuted, videoInitiationMethodValue, captionsValue, entry));
    }

    /**
     * Null is passed for mute, initiation and captions, so only the placement and the entry's
     * video fields are added.
     */
    public void trackVideoImpression(String appMode, String screenName, String type, PregnancyFeed.Entry entry){
        if (!isTrackingAllowed(entry)){
            return;
        }
        sendEvent(
                "Video_impression",
                buildVideoParams(appMode, screenName, type, null, null, null, entry));
    }

    // Preroll Video Tracking Ad params
    public void trackVideoPrerollAdCall(String appMode, String screenName, String type){
        // The preroll events carry only Video_placement beyond the base params; no entry data is
        // included.
        Map<String,String> params = buildBaseParams(appMode, screenName);
        TrackingManager2Helper.putIfNotEmpty(params, "Video_placement", type);
        sendEvent("Video_preroll_ad_call",params);
    }

    public void trackVideoPrerollComplete(String appMode, String screenName, String type){
        Map<String,String> params = buildBaseParams(appMode, screenName);
        TrackingManager2Helper.putIfNotEmpty(params, "Video_placement", type);
        sendEvent("Video_preroll_complete", params);
    }

    public void trackVideoPrerollView(String appMode, String screenName, String type){
        Map<String,String> params = buildBaseParams(appMode, screenName);
        TrackingManager2Helper.putIfNotEmpty(params, "Video_placement", type);
        sendEvent("Video_preroll_view", params);
    }

    /**
     * progress is the event name itself, chosen by the caller.
     */
    public void trackVideoViewProgress(
            @NonNull String progress,
            String appMode,
            String screenName,
            String type,
            String videoPlayAudioMuted,
            String videoInitiationMethodValue,
            String captionsValue,
            PregnancyFeed.Entry entry) {
        if (!isTrackingAllowed(entry)){
            return;
        }
        sendEvent(progress, buildVideoParams(appMode, screenName, type, videoPlayAudioMuted, videoInitiationMethodValue, captionsValue, entry));
    }

    /**
     * Fixed Community / Group_detail pair.
     */
    public void trackViewSimilarDiscussions(){
        sendEvent("View_similar_conversations",
                buildBaseParams("Community",
                        "Group_detail"));
    }

    /**
     * Fixed My_pregnancy / Your_baby pair.
     */
    public void trackYourBabySelectWeek() {
        sendEvent(
                "Your_baby_select_week",
                buildBaseParams("My_pregnancy", "Your_baby")
        );
    }

    /**
     * Fixed My_pregnancy / Your_body pair.
     */
    public void trackYourBodySelectWeek() {
        sendEvent(
                "Your_body_select_week",
                buildBaseParams("My_pregnancy", "Your_body")
        );
    }

    /**
     * Adds Zip Code Capture event to collection.
     * @param sectionName Section name
     */
    public void trackZipCodeCapture(String sectionName) {
        // Screen is always Additional_info.
        sendEvent(
                "Zip_code_capture",
                buildBaseParams(sectionName, "Additional_info"));
    }

    // -- Constructing/Sending ---
    public final void sendResourceEvent(String resourceName, NativeArticle article,
                                   Map<String, String> params) {
        // Writes into the caller's map, so the params passed in are changed. Title is the resource
        // name, and Article_pageID is the guid when an article is present.
        if (!isTrackingAllowed(article) ) {
            return;
        }
        TrackingManager2Helper.putIfNotEmpty(params, "Title", resourceName);
        if (article != null) {
            params.put("Article_pageID", article.getGuid());
        }

        sendEvent("Resource_tap", params);
    }

    public final void sendScreenEvent(@NonNull android.app.Activity activity,
                                 @NonNull String screenName, @NonNull String sectionName,
                                 @Nullable Map<String, String> eventSpecificParameters) {
        // For each tracker in turn: a screen call with the activity, then a custom_screen_view
        // event with the base params and the extra map as source, so the first tracker gets both
        // before the second gets either. The parameter order is screenName first, then
        // sectionName.
        TrackingManager2Helper.checkMainThread();
        // Mark current screen
        onScreenPrepared(screenName);
        // Construct parameters
        Map<String, String> params = buildBaseParams(sectionName, screenName);
        new StringBuilder().append("SCREEN:").append(screenName);

        for (Tracker tracker : trackers) {
            tracker.trackScreen(activity, screenName);
            tracker.trackEvent(
                    "custom_screen_view",
                    params, eventSpecificParameters
            );
        }
    }

    /**
     * Hands the same map to every tracker after the thread check; callers skip the call when their
     * map is empty.
     */
    public final void sendUserProperties(Map<String, String> userPropertiesParams) {
        TrackingManager2Helper.checkMainThread();
        for (Tracker tracker : this.trackers) {
            tracker.trackUserProperties(userPropertiesParams);
        }
    }


    /**
     * Adds Add TTC feed event.
     *
     * @param origin planned conception method
     */
    public void trackAddTtcFeed(@Nullable String origin) {
        // origin is sent as Planned_conception_method on Update_profile / Settings; the
        // two-argument overload calls this first.
        sendEvent(
                "Add_ttc_feed",
                buildConceptionParams(
                        "Update_profile",
                        "Settings",
                        origin
                )
        );
    }

    /**
     * Converts an account status to an app-mode key. CHILD and CHILD_HARD_STOP both give "baby",
     * NO_PREGNANCY gives "no pregnancy" with a space, and any other status gives null. Of these
     * keys, toSectionName maps pregnancy, ttc, baby and healing, and gives null for "no
     * pregnancy".
     */
    @Nullable
    public static String getAppMode(@NonNull AccountInfo info) {
        String appMode;
        switch (info.getAccountStatus()) {
            case PREGNANCY:
                appMode = "pregnancy";
                break;
            case CHILD:
                appMode = "baby";
                break;
            case TRYING_TO_CONCEIVE_MODE:
                appMode = "ttc";
                break;
            case CHILD_HARD_STOP:
                appMode = "baby";
                break;
            case HEALING_MODE:
                appMode = "healing";
                break;
            case NO_PREGNANCY:
                appMode = "no pregnancy";
                break;
            default:
                // In case of unknown account status return 'NULL'
                appMode = null;
                break;
        }
        return appMode;
    }

    // An object may declare itself non trackable,
    // so the associated events are not tracked.
    public static boolean isTrackingAllowed(@Nullable TrackableEntry entry){
        // Null counts as allowed; only a non-null entry reporting false blocks the event. So
        // passing no article or product never suppresses an event.
        return !(entry != null && !entry.isTrackingAllowed());
    }

    /**
     * Called by sendScreenEvent and by both report-birth screen methods before their params are
     * built.
     */
    public final void onScreenPrepared(@NonNull String screen) {
    }

    /**
     * Base params for the remembered section and screen, both null while the app is hidden.
     */
    @NonNull
    public final Map<String, String> buildScreenParams() {
        return buildBaseParams(getCurrentSection(), getCurrentScreen());
    }

    /**
     * Delegates unchanged, so healing events carry exactly the base params.
     */
    public final Map<String, String> buildHealingParamsForSection(String section, String screen) {
        return buildBaseParams(section, screen);
    }

    /**
     * Always passes a null source; methods that need an extra object for the trackers call
     * dispatchEvent directly.
     */
    public final void sendEvent(String action, Map<String, String> params) {
        dispatchEvent(action, params, null);
    }

    /**
     * Sends with no extra parameters; the trackScreen* wrappers below end here.
     */
    public final void trackScreenInternal(@NonNull android.app.Activity activity,
                                     @NonNull String screenName,
                                     @NonNull String sectionName) {
        sendScreenEvent(activity, screenName, sectionName, null);
    }

    /**
     * Goes to the snowplowTracker only, without dispatchEvent's thread check or the other
     * trackers; customParams is passed as the third argument.
     */
    public final void sendSnowplowEvent(@NonNull String event,
                                   @NonNull Map<String, String> params,
                                   @Nullable Map<String, String> customParams) {
        snowplowTracker.trackEvent(event, params, customParams);
    }

    /**
     * This screen state lives inside snowplowTracker and is separate from the pair stored by
     * setCurrentScreen.
     */
    public void setCurrentSnowplowScreen(@Nullable String screenTag, @Nullable String sectionTag, @Nullable String contentId) {
        this.snowplowTracker.setCurrentScreen(screenTag, sectionTag, contentId);
    }

    /**
     * Reads the last screen from snowplowTracker; this class keeps no copy.
     */
    @Nullable
    public SnowplowTracker.ScreenInfo getLastSnowplowScreen() {
        return this.snowplowTracker.getLastScreen();
    }

    /**
     * Delegates removal of the last screen to snowplowTracker.
     */
    @Nullable
    public void removeLastSnowplowScreen() {
        this.snowplowTracker.removeLastScreen();
    }

    /**
     * Fixed screen name Blocked_users.
     */
    public void trackBlockedUsersListScreen(android.app.Activity activity, @NonNull String sectionName) {
        trackScreenInternal(activity, "Blocked_users", sectionName);
    }

    /**
     * Generic form for screens without a dedicated wrapper; the caller supplies both names.
     */
    public void trackScreen(@NonNull android.app.Activity activity, @NonNull String screenName, @NonNull String sectionName) {
        trackScreenInternal(activity, screenName, sectionName);
    }

    /**
     * The wrappers from here on each fix one screen name and pass it to trackScreenInternal.
     */
    public void trackScreenAllGroups(android.app.Activity activity, @NonNull String sectionName) {
        trackScreenInternal(activity, "All_groups", sectionName);
    }

    /**
     * Unlike most wrappers, the screen name comes from the caller.
     */
    public void trackScreenAuthorDetail(android.app.Activity activity, @NonNull String screenName, @NonNull String sectionName) {
        trackScreenInternal(activity, screenName, sectionName);
    }

    public void trackScreenBabyGuide(android.app.Activity activity, @NonNull String sectionName) {
        trackScreenInternal(activity, "Baby_guide_detail", sectionName);
    }

    public void trackScreenBabySizeComparisonViewAll(android.app.Activity activity, @NonNull String sectionName) {
        trackScreenInternal(activity, "Size_comparison_view_all", sectionName);
    }

    public void trackScreenCategoryDetails(android.app.Activity activity, @NonNull String sectionName) {
        trackScreenInternal(activity, "Category_detail", sectionName);
    }

    public void trackScreenChangeEmail(android.app.Activity activity, @NonNull String sectionName) {
        trackScreenInternal(activity, "Change_email", sectionName);
    }

    /**
     * The screen name comes from the caller, as in trackScreenAuthorDetail.
     */
    public void trackScreenCompleteProfile(android.app.Activity activity, @NonNull String screenName, @NonNull String sectionName) {
        trackScreenInternal(activity, screenName, sectionName);
    }

    public void trackScreenCreateAccount(android.app.Activity activity, @NonNull String sectionName) {
        trackScreenInternal(activity, "Create_account", sectionName);
    }

    public void trackScreenDiscover(android.app.Activity activity, @NonNull String sectionName) {
        trackScreenInternal(activity, "Discover", sectionName);
    }

    public void trackScreenDiscussionDetails(android.app.Activity activity, @NonNull String sectionName) {
        trackScreenInternal(activity, "Discussion_detail", sectionName);
    }

    public void trackScreenDiscussionsPostedIn(android.app.Activity activity, @NonNull String sectionName) {
        trackScreenInternal(activity, "Discussions_posted_in", sectionName);
    }

    public void trackScreenEnterCode(android.app.Activity activity, @NonNull String sectionName) {
        trackScreenInternal(activity, "Enter_code", sectionName);
    }

    public void trackScreenGetCode(android.app.Activity activity, @NonNull String sectionName) {
        trackScreenInternal(activity, "Get_code", sectionName);
    }

    public void trackScreenGroupDetails(android.app.Activity activity, @NonNull String sectionName) {
        trackScreenInternal(activity, "Group_detail", sectionName);
    }

    public void trackScreenLogin(android.app.Activity activity, @NonNull String sectionName) {
        trackScreenInternal(activity, "Login", sectionName);
    }

    public void trackScreenMyBookmarks(android.app.Activity activity, @NonNull String sectionName) {
        trackScreenInternal(activity, "My_bookmarks", sectionName);
    }

    /**
     * Recorded under the screen name My_pregnancy_summary.
     */
    public void trackScreenMyPregnancy(android.app.Activity activity, @NonNull String sectionName) {
        trackScreenInternal(activity, "My_pregnancy_summary", sectionName);
    }

    public void trackScreenNativeArticle(android.app.Activity activity, @NonNull String sectionName) {
        trackScreenInternal(activity, "Native_article", sectionName);
    }

    public void trackScreenReportLoss(android.app.Activity activity, @NonNull String sectionName) {
        trackScreenInternal(activity, "Report_Loss", sectionName);
    }

    public void trackScreenSearch(android.app.Activity activity, @NonNull String sectionName) {
        trackScreenInternal(activity, "Search", sectionName);
    }

    public void trackScreenSettings(android.app.Activity activity, @NonNull String sectionName) {
        trackScreenInternal(activity, "Settings", sectionName);
    }

    /**
     * Recorded under the screen name Parenting_feed.
     */
    public void trackScreenToday(android.app.Activity activity, @NonNull String sectionName) {
        trackScreenInternal(activity, "Parenting_feed", sectionName);
    }

    public void trackScreenTools(android.app.Activity activity, @NonNull String sectionName) {
        trackScreenInternal(activity, "Tools", sectionName);
    }

    public void trackScreenUpdatePassword(android.app.Activity activity, @NonNull String sectionName) {
        trackScreenInternal(activity, "Update_password", sectionName);
    }

    /**
     * Empty implementation of the DFP banner tracker.
     */
    public static class NoOpBannerTracker implements BannerTracker {

        /**
         * Every method of this banner tracker has an empty body.
         */
        @Override
        public void destroy() {

        }

        @Override
        public void onAdLoaded() {
        }
    }

    /**
     * Every method here has an empty body, so clicks and appearances are not recorded.
     */
    public static class NoOpNativeAdsTracker implements NativeAdsTracker {

        @Override
        public void click(@NonNull View view) {
        }

        @Override
        public void trackAppear() {
        }

        @Override
        public void destroy() {
        }
    }

    /**
     * Its one method has an empty body and does nothing with the AdsManager.
     */
    public static class NoOpImaTracker implements ImaTracker {

        @Override
        public void onAdsManagerLoaded(@NonNull AdsManager adsManager, @NonNull ViewGroup adContainer) {
        }
    }

    /*
     * Gets the app session identifier, or an empty string if no session provider is available.
     */
    @AnyThread
    @NonNull
    public String getAppSessionUid() {
        // The field is copied into a local before the null check, so a concurrent change cannot
        // make it null between the check and the call.
        AppSessionProvider provider = this.appSessionProvider;
        return provider != null
                ? provider.getAppSessionUid()
                : "";
    }

    /**
     * Per-provider video ad hook; buildImaTracker wraps one per provider in a CompositeImaTracker,
     * which is what callers receive.
     */
    public interface ImaTracker {

        /**
         * Applies a video ad tracking procedure to the AdsManager.
         *
         * @param adsManager video ad manager.
         */
        void onAdsManagerLoaded(@NonNull AdsManager adsManager,
                                @NonNull ViewGroup adContainer);
    }

    /**
     * Returned by buildBannerAdsTracker as a composite; callers call onAdLoaded when the banner
     * loads and destroy when done.
     */
    public interface BannerTracker {

        /**
         * Starts a banner ad tracking.
         */
        void onAdLoaded();

        /***
         * Destroys the ad.
         */
        void destroy();
    }

    /**
     * Returned by buildNativeAdsTracker as a composite over one tracker per ads provider.
     */
    public interface NativeAdsTracker {

        /**
         * Tracks a click on an ad.
         *
         * @param view the ad view, target
         */
        void click(@NonNull View view);

        /**
         * Tracks ad view event.
         */
        void trackAppear();

        /**
         * Destroys the view.
         */
        void destroy();
    }

    /**
     * The set of breastfeeding timer type supported by TrackingManager
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface BreastfeedingTimerType {
    }
}
