/*
 * Shows one tip's detail screen together with its ads. onCreate reads the tip, ad parameters,
 * publish date, page id and content stage from the arguments. onCreateView inflates the layout,
 * fills in the date and builds either a banner-design view holder or a native ad controller,
 * depending on a remote setting. onViewCreated builds the stage info and starts loader 0 for stage
 * content and loader 1 or 2 for ads. Account and retry callbacks restart these loaders, lifecycle
 * callbacks forward to requestActions, and onDestroyView releases the ad views and the state pool.
 */
package com.zennezo.ui.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;

import com.lansano.otpublishers.headless.UI.fragment.d_2;
import com.zennezo.R;
import com.zennezo.abtest.RemoteConfigReader;
import com.zennezo.ad.Ad;
import com.zennezo.ad.AdManager;
import com.zennezo.ad.AdOptions;
import com.zennezo.ad.AdUtils;
import com.zennezo.ad.BannerAdRequest;
import com.zennezo.ad.CorrelatorProvider;
import com.zennezo.ad.NativeAdController;
import com.zennezo.ad.viewholders.BannerAdsViewHolder;
import com.zennezo.ad.viewholders.BannerNativeDesignAdsViewHolder;
import com.zennezo.ui.ActionBarHelper;
import com.zennezo.ui.ContentMarker;
import com.zennezo.ui.DeepDailyTipsActivity;
import com.zennezo.ui.feeding.FeedingDispatcher;
import com.zennezo.ui.view.AdsLinearLayout;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.PhotoTransform;
import app.account.AccountProfile;
import app.ads2.ContentEntry;
import app.feed.model.AccountSettings;
import app.feed.ui.LinkClickHandler;
import app.feed.ui.ProfileInfo;
import app.helpers.AppHelpers;
import app.imageloader.BitmapShaders;
import app.imageloader.ImageLoader;
import app.tracking4.Trackable;
import app.tracking4.TrackingManager;
import androidx.loader.app.LoaderManager;

import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class TipDetailFragment extends BaseCallbackFragment implements ContentMarker, Trackable {

    /**
     * Argument keys read in onCreate, each prefixed with the fully qualified class name.
     */
    public static final String ITEM_KEY = TipDetailFragment.class.getName() + ".ITEM";
    public static final String AD_CONTENT_URL_KEY = TipDetailFragment.class.getName() + ".AD_CONTENT_URL";
    public static final String TIP_PUBLISH_DATE_KEY = TipDetailFragment.class.getName() + ".TIP_PUBLISH_DATE";
    public static final String TIP_CONTENT_STAGE_KEY = TipDetailFragment.class.getName() + ".TIP_CONTENT_STAGE";
    public static final String TIP_PAGE_ID_KEY = TipDetailFragment.class.getName() + ".TIP_PAGE_ID";
    public static final String AD_EXTRA_PARAMS_KEY = TipDetailFragment.class.getName() + ".AD_EXTRA_PARAMS";
    public static final String AD_PREBID_REQUEST_ID_KEY = TipDetailFragment.class.getName() + ".AD_PREBID_REQUEST_ID";

    /**
     * Keys of the loader-0 argument bundle that buildLoaderArgs writes.
     */
    public static final String CONTENT_KEY = TipDetailFragment.class.getName() + ".CONTENT";
    public static final String PERSONALIZATION_ENABLED_KEY =
            TipDetailFragment.class.getName() + ".PERSONALIZATION_ENABLED";

    public static final String PERSONALIZATION_GENDER_KEY =
            TipDetailFragment.class.getName() + ".PERSONALIZATION_GENDER";

    /**
     * Receives every lifecycle forward below; onDestroyView calls runRetry and then unregisterAll
     * on it.
     */
    public final RequestActionsFragment requestActions = new RequestActionsFragment();

    @Nullable
    public ActionBarHelper toolbarHelper;

    @Nullable
    public NestedScrollView scrollView;

    @Nullable
    public AdsLinearLayout adsLayout;

    /**
     * Both formats take the default locale at construction. Passing a long boxes it to a Long,
     * which DateFormat reads as epoch milliseconds.
     */
    public final SimpleDateFormat dayFormat = new SimpleDateFormat("d", Locale.getDefault());
    public final SimpleDateFormat monthFormat = new SimpleDateFormat("MMM", Locale.getDefault());

    /**
     * Callbacks for loader id 0 (stage content), id 1 (native tip ads) and id 2 (banner-design tip
     * ads).
     */
    public final FeedingDispatcher stageLoaderCallbacks = new FeedingDispatcher(this, 9);
    public final NativeAdLoaderCallbacks2 tipLoaderCallbacks = new NativeAdLoaderCallbacks2(this);

    public final DisplayAdCallbacks bannerTipLoaderCallbacks = new DisplayAdCallbacks(this);
    public final MultiCallbacks bannerAdListener = new MultiCallbacks(this, 5);

    public final LinkClickHandler trackingListener = new LinkClickHandler(this, 5);

    public final d_2 consentListener = new d_2(this, 22);

    /**
     * Compared with equals in updateStage, so loader 0 is restarted only when the profile-derived
     * info really changes.
     */
    public ProfileInfo stageInfo;
    public ContentEntry tip;
    public boolean isPregnancy;
    public String adContentUrl;
    public Bundle adExtraParams;
    public String prebidRequestId;
    public NativeAdController nativeAdController;
    public PhotoTransform screenType;
    /**
     * Set in onCreateView; buildAdOptions loops over it, so it must run after the view is created.
     */
    public int[] adPositions;
    public boolean isAdTestVariant;
    public boolean useBannerDesign;
    public BannerNativeDesignAdsViewHolder bannerDesignHolder;
    /**
     * Last list passed to setBannerRequests; null means nothing is bound to the current holder.
     */
    public List<BannerAdRequest> bannerRequests;
    public ImageLoader eventTracker;
    public BannerAdsViewHolder.StatePool statePool;
    public CorrelatorProvider correlatorProvider;
    /**
     * Long.MIN_VALUE when the argument is absent; onCreateView then shows the default day and
     * month strings.
     */
    public long publishDate;
    public String pageId;
    public String contentStage;

    @Nullable
    public String[] labels;

    @Nullable
    public Spannable[] spannableLabels;

    /**
     * Chooses the ad unit from isPregnancy, copies the fragment's ad parameters and tracking state
     * into the builder, then adds one extra-parameter set per ad slot. Slot index i gets the
     * parameters built for adPositions[i].
     */
    public static AdOptions.Builder buildAdOptions(TipDetailFragment host) {
        String adUnitId;
        if (host.isPregnancy) {
            adUnitId = Ad.PREGNANCY_TIP_AD_UNIT;
        } else {
            adUnitId = Ad.PARENTING_TIP_AD_UNIT;
        }

        AdOptions.Builder builder = new AdOptions.Builder(adUnitId)
                .setExtraParams(host.adExtraParams)
                .setLocation(null)
                .setContentUrl(host.adContentUrl);

        // Created once and cached on the host, so later requests reuse the same provider.
        if (host.correlatorProvider == null) {
            host.correlatorProvider = AdUtils.getCorrelatorProvider(host);
        }

        // Tracking is allowed by the same isMissingOrInactive(tip) check that isDisplayable
        // returns; the label and screen view id go in as tracking info.
        builder = builder.setCorrelator(host.correlatorProvider.get())
                .setTrackingAllowed(TrackingManager.isMissingOrInactive(host.tip))
                .setTrackingInfo(host.getLabel(), host.getScreenViewId())
                .setPrebidRequestId(host.prebidRequestId);

        final int[] positions = host.adPositions;
        for (int i = 0; i < positions.length; i++) {
            builder.setExtraParams(i, AdManager.buildNativeAdPositionSlotParameters(positions[i]));
        }

        return builder;
    }

    /**
     * Does nothing when the new list equals the bound one, including null versus null. On a change
     * it recycles the state pool and binds only the first request. A null or empty list leaves the
     * holder unbound. statePool and bannerDesignHolder are set only in the banner-design branch of
     * onCreateView.
     */
    public static void setBannerRequests(TipDetailFragment host, List<BannerAdRequest> result) {
        if (!Objects.equals(host.bannerRequests, result)) {
            host.bannerRequests = result;
            host.statePool.recycle();
            if (result != null && !result.isEmpty()) {
                host.bannerDesignHolder.bindView(result.get(0), host.statePool);
            }
        }
    }

    /**
     * requireContext throws when the fragment is not attached, and its result is unused. The new
     * ProfileInfo replaces stageInfo before buildLoaderArgs reads it.
     */
    public final void updateStage(@Nullable AccountProfile profile) {
        LoaderManager loaderManager = LoaderManager.getInstance(this);
        requireContext();
        ProfileInfo newStageInfo = ProfileInfo.create(profile);
        if (!newStageInfo.equals(stageInfo)) {
            stageInfo = newStageInfo;
            loaderManager.restartLoader(
                    0,
                    buildLoaderArgs(),
                    stageLoaderCallbacks);
        }
    }

    /**
     * Reads tip.description and stageInfo, so both must be set. The stage goes under
     * PERSONALIZATION_GENDER_KEY and hasDueDate under PERSONALIZATION_ENABLED_KEY. The capacity of
     * 3 matches the three entries.
     */
    public final Bundle buildLoaderArgs() {
        Bundle args = new Bundle(3);
        args.putString(CONTENT_KEY, tip.description);
        args.putString(PERSONALIZATION_GENDER_KEY, stageInfo.stage);
        args.putBoolean(PERSONALIZATION_ENABLED_KEY, stageInfo.hasDueDate);
        return args;
    }

    /**
     * Only one ad loader runs per view: id 2 with the banner callbacks when useBannerDesign is
     * set, otherwise id 1. Restarting discards any earlier result, so ads load again.
     */
    public final void restartLoader() {
        LoaderManager loaderManager = LoaderManager.getInstance(this);
        if (useBannerDesign) {
            loaderManager.restartLoader(2, null, bannerTipLoaderCallbacks);
            return;
        }
        loaderManager.restartLoader(1, null, tipLoaderCallbacks);
    }

    /**
     * Validation refreshes both the stage content and the ads, readiness only the stage, and a
     * scheduled retry only the ads.
     */
    @Override
    public final void onAccountValidated(AccountProfile account, AccountSettings accountSettings) {
        updateStage(account);
        restartLoader();
    }

    @Override
    public final void onAccountReady(AccountProfile account) {
        updateStage(account);
    }

    @Override
    public final void onRetryScheduled(long when, boolean showProgress) {
        restartLoader();
    }

    @Override
    public final String getSubtitle() {
        return isPregnancy ? "Daily_tip" : "Parenting_tip_detail";
    }

    /**
     * Always tracks the screen view. The Content_view event is sent only when
     * isMissingOrInactive(tip) returns true, the same condition used for isDisplayable.
     */
    @Override
    public final void onFirstScreenView() {
        String subtitle = getSubtitle();
        getTracker().trackScreenView(requireActivity(), subtitle, getDescription(), null);
        TrackingManager trackingManager = getTracker();
        String description = getDescription();
        ContentEntry entry = tip;
        if (!TrackingManager.isMissingOrInactive(entry)) {
            return;
        }
        trackingManager.dispatchEvent(null, "Content_view",
                trackingManager.buildContentParams(description, subtitle, null, entry));
    }

    @Override
    public final void onScreenTracked() {
        // Uses the same pregnancy or parenting split as getSubtitle and getDescription.
        String internalSection = isPregnancy ? "preg" : "baby";
        TrackingManager trackingManager = getTracker();
        String pageID = pageId;
        String contentStageName = contentStage;

        // Insertion-ordered, so the three internal fields come before the fields putPageFields
        // adds.
        LinkedHashMap map = new LinkedHashMap<>();
        map.put("internal_section", internalSection);
        map.put("internal_page_id", pageID);
        map.put("internal_content_stage_name", contentStageName);
        TrackingManager.putPageFields(map, this);
        trackingManager.sendSnowplowEvent("snowplow_stage_detail_daily_tip_screen_view", map, null);
    }

    @Override
    public final boolean isDisplayable() {
        return TrackingManager.isMissingOrInactive(tip);
    }

    @Override
    public final String getDescription() {
        return isPregnancy ? "My_pregnancy" : "Parenting";
    }

    @Override
    public final String getLabel() {
        return "bbba8b3873144ffa8ed9018672959a88";
    }

    @Override
    public final String getLink() {
        return "daily_tip";
    }

    @Override
    public final String getImageUrl() {
        return "stage_detail";
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // Resolves the host that onCreateView later uses to set up the toolbar.
        toolbarHelper = CommonUtils.requireCallbackHost(this, ActionBarHelper.class);
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws when no arguments were supplied; the tip under ITEM_KEY must be
        // present, because its url is parsed right away.
        final Bundle args = requireArguments();
        this.tip = (ContentEntry) (Parcelable) AppHelpers.getParcelableCompat(args, ITEM_KEY, ContentEntry.class);
        this.adExtraParams = args.getBundle(AD_EXTRA_PARAMS_KEY);
        this.prebidRequestId = args.getString(AD_PREBID_REQUEST_ID_KEY);
        final ContentEntry tip = this.tip;
        int urlType = DeepDailyTipsActivity.resolveUriType(Uri.parse(tip.url));
        // URL types 0 and 1 mark a pregnancy tip, which drives the ad unit, subtitle, description
        // and tracking section.
        this.isPregnancy = urlType == 0 || urlType == 1;
        this.adContentUrl = args.getString(AD_CONTENT_URL_KEY);
        this.publishDate = args.getLong(TIP_PUBLISH_DATE_KEY, Long.MIN_VALUE);
        this.pageId = args.getString(TIP_PAGE_ID_KEY);
        this.contentStage = args.getString(TIP_CONTENT_STAGE_KEY);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tip_detail, container, false);
        // The ads placeholder is looked up inside the scroll view rather than the whole layout.
        NestedScrollView sv = scrollView = v.findViewById(R.id.scroll_view);
        AdUtils.fixFocus(sv);
        adsLayout = sv.findViewById(R.id.ads_placeholder);
        TextView dayView = v.findViewById(R.id.day_text);
        TextView monthView = v.findViewById(R.id.month_text);

        eventTracker = BitmapShaders.forFragment(this);

        Context context = v.getContext();

        // Read again on every view creation, so one view may use banner ads and a later one native
        // ads.
        isAdTestVariant = RemoteConfigReader.getProvider(context).isAdTestEnabled();
        useBannerDesign = RemoteConfigReader.isSetting49Enabled(context);
        adPositions = AdUtils.generatePositions(1);

        final ViewGroup adContainer = v.findViewById(R.id.ads_container);

        if (useBannerDesign) {
            final MultiCallbacks listener = bannerAdListener;
            // The pool is obtained for the banner listener and recycled by setBannerRequests and
            // onDestroyView.
            final BannerAdsViewHolder.StatePool statePool = BannerAdsViewHolder.StatePool.getInstance(listener);
            this.statePool = statePool;

            // Init view holder
            BannerNativeDesignAdsViewHolder holder = new BannerNativeDesignAdsViewHolder(
                    LayoutInflater.from(context).inflate(R.layout.ad_favorite_banner_2, adContainer, false),
                    listener
            );
            // Attached here and detached from its parent in onDestroyView.
            adContainer.addView(holder.itemView);
            bannerDesignHolder = holder;
            // The new holder starts unbound, so the next delivered list must be bound again.
            bannerRequests = null;
        } else {
            nativeAdController = NativeAdController.getInstance(adContainer, null, new HomeNativeAdFactory(this));
        }

        Toolbar toolbar = v.findViewById(R.id.toolbar);
        toolbarHelper.setupToolbar(toolbar);

        // Date
        if (publishDate == Long.MIN_VALUE) {
            dayView.setText(R.string.tip_detail_screen_default_day);
        } else {
            dayView.setText(dayFormat.format(publishDate));
        }

        if (publishDate == Long.MIN_VALUE) {
            monthView.setText(R.string.tip_detail_screen_default_month);
        } else {
            monthView.setText(monthFormat.format(publishDate));
        }

        return v;
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Context context = view.getContext();
        // stageInfo must be set before initLoader, because buildLoaderArgs reads it. Only
        // pregnancy tips pass the context when creating it.
        if (isPregnancy) {
            stageInfo = ProfileInfo.createWithContext(getCurrentRequest(), context);
        } else {
            stageInfo = ProfileInfo.create(getCurrentRequest());
        }

        screenType = PhotoTransform.TYPE_ZERO;

        LoaderManager loaderManager = LoaderManager.getInstance(this);
        // initLoader keeps an existing loader 0 and its data. The following restartLoader always
        // reloads the ads.
        loaderManager.initLoader(
                0,
                buildLoaderArgs(),
                stageLoaderCallbacks);
        restartLoader();
    }

    @Override
    public final void onDestroyView() {
        // Releases the native controller, the request actions, the banner holder and the state
        // pool, whichever were created for this view.
        super.onDestroyView();
        NativeAdController controller = nativeAdController;
        if (controller != null) {
            controller.recycle();
        }

        requestActions.runRetry();
        requestActions.unregisterAll();

        BannerNativeDesignAdsViewHolder holder = bannerDesignHolder;
        if (holder != null) {
            // The holder is recycled and its view removed from the container; onCreateView builds
            // a fresh holder next time.
            holder.recycle();
            View adView = holder.itemView;
            ViewParent parent = adView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(adView);
            }
        }
        BannerAdsViewHolder.StatePool statePool = this.statePool;
        if (statePool != null) {
            statePool.recycle();
        }
    }

    @Override
    public final void onPause() {
        // Each lifecycle callback calls its superclass method first, then one requestActions
        // method.
        super.onPause();
        requestActions.runRetryAlt();
    }

    @Override
    public final void onResume() {
        super.onResume();
        requestActions.runReload();
    }

    @Override
    public final void onStart() {
        super.onStart();
        requestActions.runRefresh();
    }

    @Override
    public final void onStop() {
        super.onStop();
        requestActions.runPrivacy();
    }

    @Override
    public final void setMenuVisibility(boolean menuVisible) {
        // Forwards visibility to the native ad controller; this does nothing while no controller
        // has been created.
        super.setMenuVisibility(menuVisible);
        final NativeAdController controller = nativeAdController;
        if (controller != null) {
            controller.setVisibleToUser(menuVisible);
        }
    }
}
