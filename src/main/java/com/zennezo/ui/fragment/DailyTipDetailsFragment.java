/*
 * Shows one daily tip with its date badge, header image, article body and one ad slot. onCreate
 * reads the tip and ad parameters from the arguments. onCreateView builds the layout and ad slot,
 * and onViewCreated works out the personalization state and starts the content loader, whose HTML
 * result renderContent turns into views. Two ad paths exist: a banner holder or a native ad
 * controller, picked once per view by setupAds, which must run before reloadAds restarts the
 * matching loader. Lifecycle events go through lifecycleObserver to ad view holders that register
 * via lifecycleProvider.
 */
package com.zennezo.ui.fragment;

import com.zennezo.ad.Ad;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.util.ObjectsCompat;
import androidx.core.widget.NestedScrollView;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.squareup.picasso.Picasso;
import com.zennezo.abtest.RemoteConfigReader;
import com.zennezo.ad.AdManager;
import com.zennezo.ad.AdOptions;
import com.zennezo.ad.AdUtils;
import com.zennezo.ad.BannerAdRequest;
import com.zennezo.ad.Correlator;
import com.zennezo.ad.CorrelatorProvider;
import com.zennezo.ad.DisplayAdRequestsLoader;
import com.zennezo.ad.NativeAdController;
import com.zennezo.ad.NativeAdFactory;
import com.zennezo.ad.NativeAdLoader;
import com.zennezo.ad.viewholders.BannerAdsViewHolder;
import com.zennezo.ad.viewholders.BannerNativeDesignAdsViewHolder;
import com.zennezo.ad.viewholders.NativeAdViewHolder;
import com.zennezo.ad.viewholders.strategy.NativeAdStrategy;
import com.zennezo.ad.viewholders.strategy.NativeAdStrategyProvider;
import com.zennezo.auth.AccountInfo;
import com.zennezo.content.loaders.HtmlContentLoader;
import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.content.model.community.UserDataCache;
import com.zennezo.tracking.TrackingManager2;
import com.zennezo.tracking.TrackingPageParams;
import com.zennezo.ui.ActionBarCreator;
import com.zennezo.ui.ChildToolbarHandler;
import com.zennezo.ui.CommunityPhotosActivity;
import com.zennezo.ui.DeepDailyTipsActivity;
import com.zennezo.ui.LoaderUtils;
import com.zennezo.ui.adapter.articles.ArticleImageListener;
import com.zennezo.ui.adapter.articles.BaseArticleBuilder;
import com.zennezo.ui.adapter.articles.BuilderFactory;
import com.zennezo.ui.adapter.viewholder.PersonalizationState;
import com.zennezo.ui.view.AdsLinearLayout;
import com.zennezo.utils.CallbackUtils;
import com.zennezo.utils.ClickableSpanCallback;
import com.zennezo.utils.FragmentUtils;
import com.zennezo.utils.LoaderResponse;
import com.zennezo.utils.LocationProvider;
import com.zennezo.utils.LocationProviderFragment;
import com.zennezo.utils.UIUtils;
import com.zennezo.utils.UriOpenHelper;
import com.zennezo.utils.personalization.BabyTextPersonalizationUtils;
import com.qualalia.view.R;

import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * The tip, ad and tracking fields are set in onCreate, the views and ad slot in onCreateView, and
 * personalization and loaders in onViewCreated; later steps depend on earlier ones.
 */
public class DailyTipDetailsFragment extends BaseAccountFragment implements ActionBarCreator, TrackingPageParams {
    /**
     * Each argument key is prefixed with this class's tag, so keys from other classes sharing a
     * bundle can't collide.
     */
    private static final String TAG = FragmentUtils.getTag(DailyTipDetailsFragment.class);
    private static final String ARG_ITEM = TAG + ".ITEM";
    private static final String ARG_AD_CONTENT_URL = TAG + ".AD_CONTENT_URL";
    private static final String ARG_AD_EXTRA_PARAMS = TAG + ".AD_EXTRA_PARAMS";
    private static final String ARG_TIP_PUBLISH_DATE = TAG + ".TIP_PUBLISH_DATE";
    private static final String ARG_TIP_PAGE_ID = TAG + ".TIP_PAGE_ID";
    private static final String ARG_TIP_CONTENT_STAGE = TAG + ".TIP_CONTENT_STAGE";

    /**
     * These keys belong to the bundle that createContentArgs hands to the content loader, not to
     * the fragment arguments.
     */
    private static final String ARG_CONTENT = TAG + ".CONTENT";
    private static final String ARG_PERSONALIZATION_ENABLED = TAG + ".PERSONALIZATION_ENABLED";
    private static final String ARG_PERSONALIZATION_GENDER = TAG + ".PERSONALIZATION_GENDER";

    /**
     * Each loader kind needs its own id in this fragment's LoaderManager, because restartLoader
     * and destroyLoader pick the loader by id.
     */
    private static final int LOADER_ID_CONTENT = 0;
    private static final int LOADER_ID_DISPLAY_AD = 1;
    private static final int LOADER_ID_BANNER_AD = 2;

    /**
     * Set in onCreate from the entry. It selects the ad unit, the kind of personalization state,
     * the title personalization and the tracking names.
     */
    private boolean isPregnancyTip;
    protected AdsLinearLayout contentContainer;
    private NestedScrollView scrollContainer;

    private NativeAdController nativeAdController;
    @Nullable
    private ChildToolbarHandler toolbarHandler;
    /**
     * Created here and again in onCreateView, because onDestroyView sets it to null after
     * notifying and removing its listeners.
     */
    private LifecycleListenerObserver lifecycleObserver = new LifecycleListenerObserver();
    /**
     * "d" gives the day of month without a leading zero, such as 5, and "MMM" gives the short
     * month name. Both use the default locale as it was when the fragment was constructed.
     */
    private final SimpleDateFormat dayFormat = new SimpleDateFormat("d", Locale.getDefault());
    private final SimpleDateFormat monthFormat = new SimpleDateFormat("MMM", Locale.getDefault());
    private Bundle extraParams;
    private PregnancyFeed.Entry entry;
    /**
     * Long.MIN_VALUE means no date was supplied, and onCreateView then shows fallback strings
     * instead of a formatted date.
     */
    private long publishDate;
    private String contentUrl;
    private String pageId;
    private String contentStage;
    private CorrelatorProvider correlatorProvider;
    /**
     * Holds the content last rendered. renderContent compares array identity against it, and
     * onDestroyView clears it so a new view gets rebuilt.
     */
    private Spannable[] spannables;
    private boolean coverMediaEnabled;
    /**
     * Filled by renderContent. onExpandImage uses it as the gallery, so every inline image can be
     * browsed, not only the tapped one.
     */
    private String[] inlineImageUrls;

    // Personalization
    private PersonalizationState personalizationState;
    /**
     * Assigned in onViewCreated before reloadAds, because buildAdOptions reads the location from
     * it.
     */
    private LocationProvider locationProvider;

    /**
     * Read from remote config in setupAds. It decides which of the two ad loaders runs and which
     * view shows the ad.
     */
    private boolean bannerNativeDesignEnabled;
    private BannerNativeDesignAdsViewHolder bannerNativeDesignViewHolder;
    private BannerAdsViewHolder.StatePool statePool;
    /**
     * The banner requests last bound. updateBannerAd compares against it to skip rebinding when
     * nothing changed.
     */
    private List<BannerAdRequest> bannerAdRequests;
    /**
     * Generated once per view in setupAds. Both ad loaders use it, as per-index slot parameters
     * and as expected or banner positions.
     */
    private int[] adPositions;

    public DailyTipDetailsFragment() {
        // Required empty public constructor
    }

    /**
     * @param extraParams extra parameters
     * @param contentUrl  content URL used for ad requests.
     * @param publishDate content publishing date
     * @return a new instance of fragment.
     */
    public static DailyTipDetailsFragment getInstance(@NonNull final PregnancyFeed.Entry entry,
                                                      @Nullable final Bundle extraParams,
                                                      @Nullable final String contentUrl,
                                                      final long publishDate,
                                                      final String pageId, final String contentStage) {
        final Bundle args = new Bundle(9);
        // The publish date is stored as a long. onCreate reads it back with Long.MIN_VALUE as the
        // default, so a missing date falls back to the placeholder text.
        args.putParcelable(ARG_ITEM, entry);
        args.putBundle(ARG_AD_EXTRA_PARAMS, extraParams);
        args.putString(ARG_AD_CONTENT_URL, contentUrl);
        args.putLong(ARG_TIP_PUBLISH_DATE, publishDate);
        args.putString(ARG_TIP_CONTENT_STAGE, contentStage);
        args.putString(ARG_TIP_PAGE_ID, pageId);

        DailyTipDetailsFragment res = new DailyTipDetailsFragment();
        res.setArguments(args);
        return res;
    }

    @NonNull
    private AdOptions.Builder buildAdOptions(@NonNull Bundle args) {
        AdOptions.Builder builder = new AdOptions.Builder(
                (isPregnancyTip
                        ? Ad.PREGNANCY_TIP_AD_UNIT
                        : Ad.PARENTING_TIP_AD_UNIT))
                .setExtraParams(extraParams)
                .setLocation(locationProvider.getLocation())
                .setContentUrl(contentUrl)
                .setCorrelator(getAdsCorrelator())
                .setTrackingAllowed(isTrackingAllowed());

        // Each index i gets its own slot parameters, built from the position value stored at that
        // index in adPositions.
        final int[] adPositions = this.adPositions;
        for (int i = 0; i < adPositions.length; i++) {
            builder.setExtraParams(i, AdManager.buildNativeAdPositionSlotParameters(
                    adPositions[i]));
        }
        return builder;
    }

    /**
     * Turns the tip description into spannables off the main thread. The args here always come
     * from createContentArgs, because both initLoader and restartLoader pass it.
     */
    private final LoaderManager.LoaderCallbacks<Spannable[]> contentLoaderCallbacks =
            new LoaderManager.LoaderCallbacks<Spannable[]>() {
                @NonNull
                @Override
                public Loader<Spannable[]> onCreateLoader(int id, @Nullable Bundle args) {
                    String content = args.getString(ARG_CONTENT);
                    boolean personalizationEnabled =
                            args.getBoolean(ARG_PERSONALIZATION_ENABLED);
                    String gender = args.getString(ARG_PERSONALIZATION_GENDER);
                    return new HtmlContentLoader(requireContext(), content, personalizationEnabled,
                            gender);
                }

                @Override
                public void onLoadFinished(@NonNull Loader<Spannable[]> loader,
                                           Spannable[] content) {
                    // renderContent returns early when the same array instance arrives again, so a
                    // redelivered result doesn't rebuild the views.
                    renderContent(content);
                }

                // Nothing is released here. The rendered views stay until the next render or until
                // onDestroyView.
                @Override
                public void onLoaderReset(@NonNull Loader<Spannable[]> loader) {

                }
            };

    /**
     * Callbacks for the native ad loader, used only when the banner native design is off.
     */
    private final LoaderManager.LoaderCallbacks<LoaderResponse<List<PregnancyFeed.DFPAdEntry>>> adLoaderCallbacks = new LoaderManager.LoaderCallbacks<LoaderResponse<List<PregnancyFeed.DFPAdEntry>>>() {
        @SuppressLint("RestrictedApi")
        @Override
        public void onLoadFinished(
                Loader<LoaderResponse<List<PregnancyFeed.DFPAdEntry>>> loader,
                LoaderResponse<List<PregnancyFeed.DFPAdEntry>> adEntriesLoaderResponse) {
            final int id = loader.getId();
            // The getHost check skips results that arrive after the fragment has left its host.
            // Only the first entry is passed on; a null or empty list sends null to the
            // controller, together with the current menu visibility.
            if (id == LOADER_ID_DISPLAY_AD && getHost() != null) {
                List<PregnancyFeed.DFPAdEntry> data = adEntriesLoaderResponse.getData();
                final PregnancyFeed.DFPAdEntry entity = data == null || data.isEmpty() ? null : data.get(0);
                nativeAdController.onLoadFinished(entity, isMenuVisible());

                // The controller receives the data before the loader is destroyed, so whatever
                // arrived with the failure is still handled.
                final Exception e = adEntriesLoaderResponse.getException();
                if (e != null) {
                    // Destroy the loader in case any exception happened.
                    LoaderUtils.destroyLoader(LoaderManager.getInstance(DailyTipDetailsFragment.this),
                            id);
                }
            }
        }

        @NonNull
        @Override
        public Loader<LoaderResponse<List<PregnancyFeed.DFPAdEntry>>> onCreateLoader(int id, Bundle args) {
            // Adds the native-only options to the shared ones: the expected positions, an ad
            // choices position looked up from the context, and the positions where cover media is
            // enabled.
            final AdOptions.Builder builder = buildAdOptions(args)
                    .setExpectedPositions(adPositions)
                    .setAdChoicesPosition(AdUtils.getAdChoices(requireContext()))
                    .setCoverMediaEnabledPositions(
                            Ad.FIRST_AD_POSITIONS);
            return new NativeAdLoader(getContext(), builder.build());
        }

        @Override
        public void onLoaderReset(Loader<LoaderResponse<List<PregnancyFeed.DFPAdEntry>>> loader) {
            // The null check covers banner mode, where setupAds never creates the controller.
            if (loader.getId() == LOADER_ID_DISPLAY_AD && nativeAdController != null) {
                nativeAdController.onLoaderReset();
            }
        }
    };

    private final LoaderManager.LoaderCallbacks<LoaderResponse<List<BannerAdRequest>>> bannerAdLoaderCallbacks =
            new LoaderManager.LoaderCallbacks<LoaderResponse<List<BannerAdRequest>>>() {
                @NonNull
                @Override
                public Loader<LoaderResponse<List<BannerAdRequest>>> onCreateLoader(int id, Bundle args) {
                    // Only the banner id is handled; these callbacks are registered only under
                    // LOADER_ID_BANNER_AD by reloadAds.
                    if (id == LOADER_ID_BANNER_AD) {
                        final AdOptions.Builder builder = buildAdOptions(args)
                                .setBannerNativeDesignPositions(adPositions);
                        return new DisplayAdRequestsLoader(requireContext(), builder.build());
                    }
                    return null;
                }

                @Override
                public void onLoadFinished(Loader<LoaderResponse<List<BannerAdRequest>>> loader,
                                           LoaderResponse<List<BannerAdRequest>> adsDataLoaderResponse) {
                    final int id = loader.getId();
                    if (id == LOADER_ID_BANNER_AD) {
                        // The data may be null. updateBannerAd then recycles the state pool and
                        // leaves the holder unbound.
                        updateBannerAd(adsDataLoaderResponse.getData());

                        final Exception e = adsDataLoaderResponse.getException();
                        if (e != null) {
                            // Destroy the loader in case any exception happened.
                            LoaderUtils.destroyLoader(LoaderManager.getInstance(DailyTipDetailsFragment.this),
                                    id);
                        }
                    }
                }

                @Override
                public void onLoaderReset(Loader<LoaderResponse<List<BannerAdRequest>>> loader) {
                    // Passing null on reset clears the stored requests and recycles the pool,
                    // unless no requests were stored before.
                    if (loader.getId() == LOADER_ID_BANNER_AD) {
                        updateBannerAd(null);
                    }
                }
            };

    /**
     * Ad view holders register lifecycle listeners here, and calls are forwarded to
     * lifecycleObserver. Between onDestroyView and the next onCreateView the observer is null, so
     * registrations made then are dropped.
     */
    private final ViewLifecycleProvider lifecycleProvider = new ViewLifecycleProvider() {
        @Override
        public void registerLifecycleListener(ViewLifecycleProvider.Listener listener) {
            if (lifecycleObserver != null) {
                lifecycleObserver.addObserver(listener);
            }
        }

        @Override
        public void unregisterLifecycleListener(ViewLifecycleProvider.Listener listener) {
            if (lifecycleObserver != null) {
                lifecycleObserver.deleteObserver(listener);
            }
        }
    };

    /**
     * Strips one leading '#' and searches the direct children of contentContainer for the first
     * whose anchor tag equals the rest; for example "#tips" matches the tag "tips". An empty or
     * null link, or no match, leaves the scroll unchanged.
     */
    private void scrollToAnchor(@Nullable String link) {
        if (TextUtils.isEmpty(link)) {
            return;
        }

        if (link.startsWith("#")) {
            link = link.substring(1);
        }

        final String anchor = link;

        for (int i = 0; i < contentContainer.getChildCount(); i++) {
            View itemView = contentContainer.getChildAt(i);
            if (itemView == null) {
                continue;
            }

            Object value = itemView.getTag(R.id.native_article_view_anchor);
            if (value != null && TextUtils.equals(value.toString(), anchor)) {
                // Scroll to view with needed anchor.
                int topScroll = (int) itemView.getY();
                if (itemView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    topScroll -=
                            ((ViewGroup.MarginLayoutParams) itemView.getLayoutParams()).topMargin;
                }
                scrollContainer.smoothScrollTo(0, topScroll);
                break;
            }
        }
    }

    /**
     * Reads the remote config flags again for each new view. It then puts either a banner holder
     * or a native ad controller into native_ad_parent. It must run before reloadAds, because it
     * sets adPositions, statePool and nativeAdController.
     */
    private void setupAds(@NonNull View root) {
        Context context = root.getContext();
        coverMediaEnabled = RemoteConfigReader.getProvider(context).isNativeAdsCoverMediaEnabled();
        bannerNativeDesignEnabled = RemoteConfigReader.isSetting49Enabled(context);
        adPositions = AdUtils.generatePositions(1);

        ViewGroup container = root.findViewById(R.id.native_ad_parent);
        if (bannerNativeDesignEnabled) {
            // The pool is tied to lifecycleProvider. updateBannerAd and onDestroyView both recycle
            // it.
            statePool = BannerAdsViewHolder.StatePool.getInstance(lifecycleProvider);
            LayoutInflater inflater = LayoutInflater.from(context);
            View itemView = inflater.inflate(
                    R.layout.view_banner_ad_fluid_native_design_card,
                    container, false);
            bannerNativeDesignViewHolder = new BannerNativeDesignAdsViewHolder(itemView,
                    lifecycleProvider);
            container.addView(bannerNativeDesignViewHolder.itemView);
        } else {
            // The factory chooses the view holder layout, the strategy and the close handling for
            // each native ad the controller shows.
            this.nativeAdController = NativeAdController.getInstance(container, null, new NativeAdController.Factory() {
                @NonNull
                @Override
                public NativeAdViewHolder getNativeAdViewHolder(@NonNull LayoutInflater inflater,
                                                                PregnancyFeed.AbstractAdEntry<?> ad,
                                                                @NonNull ViewGroup parent,
                                                                @NonNull NativeAdStrategy nativeAdStrategy) {
                    // Cover media is requested when either the remote config flag or the strategy
                    // allows it.
                    int viewType = NativeAdFactory.getViewType(
                            ad, nativeAdStrategy.getLayoutType(),
                            coverMediaEnabled || nativeAdStrategy.isCoverSupported());
                    return NativeAdFactory.createNativeAdViewHolder(inflater, viewType, parent);
                }

                @NonNull
                @Override
                public NativeAdStrategy getNativeAdStrategy() {
                    return NativeAdStrategyProvider.getABTestVersion(requireContext());
                }

                @Override
                public void onCloseAd(@NonNull PregnancyFeed.AbstractAdEntry<?> ad) {
                    // A hidden ad is tracked only when the entry allows tracking.
                    if (isTrackingAllowed()) {
                        getTrackingManager().trackTapHideAd(getSection(), getScreen());
                    }
                }
            });
        }
    }

    /**
     * restartLoader drops any previous loader and its result, so new options are used, such as a
     * new location, a new correlator or a changed account. Only the loader that matches the mode
     * chosen in setupAds is started.
     */
    private void reloadAds() {
        final LoaderManager lm = LoaderManager.getInstance(this);
        if (bannerNativeDesignEnabled) {
            lm.restartLoader(LOADER_ID_BANNER_AD, null, bannerAdLoaderCallbacks);
        } else {
            lm.restartLoader(LOADER_ID_DISPLAY_AD, null, adLoaderCallbacks);
        }
    }

    /**
     * Called only from the banner callbacks, where statePool is set. When the list changes, the
     * pool is recycled first and then the first request is bound. A null or empty list leaves the
     * holder unbound.
     */
    private void updateBannerAd(@Nullable List<BannerAdRequest> bannerAdRequests) {
        if (!ObjectsCompat.equals(this.bannerAdRequests, bannerAdRequests)) {
            this.bannerAdRequests = bannerAdRequests;
            statePool.recycle();
            if (bannerAdRequests != null && !bannerAdRequests.isEmpty()) {
                bannerNativeDesignViewHolder.bindView(bannerAdRequests.get(0), statePool);
            }
        }
    }

    /**
     * Recycles the holder and detaches its view from the old container, so the holder releases its
     * view and the next setupAds can add a new one.
     */
    private void recycleBannerAd() {
        BannerNativeDesignAdsViewHolder bannerAdViewHolder = this.bannerNativeDesignViewHolder;
        if (bannerAdViewHolder != null) {
            bannerAdViewHolder.recycle();
            ViewParent parent = bannerAdViewHolder.itemView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(bannerAdViewHolder.itemView);
            }
        }
    }

    /**
     * Rebuilds the personalization state for the current account. The content loader is restarted
     * only when the new state differs by equals, so account updates that don't change gender or
     * the enabled flag don't parse the content again.
     */
    private void updatePersonalization(@NonNull AccountInfo accountInfo) {
        LoaderManager lm = LoaderManager.getInstance(this);
        final Context context = requireContext();
        PersonalizationState state = (isPregnancyTip ?
                PersonalizationState.getPregnancyInstance(context, accountInfo) :
                PersonalizationState.getChildInstance(context, accountInfo));
        if (!state.equals(personalizationState)) {
            personalizationState = state;
            lm.restartLoader(LOADER_ID_CONTENT, createContentArgs(), contentLoaderCallbacks);
        }
    }

    /**
     * An account change refreshes both the content and the ads. A data-only change below refreshes
     * just the personalization.
     */
    @Override
    public void onAccountChanged(@NonNull AccountInfo accountInfo,
                                 @NonNull UserDataCache userDataCache) {
        super.onAccountChanged(accountInfo, userDataCache);
        updatePersonalization(accountInfo);
        reloadAds();
    }

    @Override
    public void onAccountDataChanged(@NonNull AccountInfo accountInfo) {
        super.onAccountDataChanged(accountInfo);
        updatePersonalization(accountInfo);
    }

    /**
     * Skips an array it has already rendered. It removes the old views only when earlier content
     * exists, personalizes the title's gender for baby tips only, and collects the inline image
     * URLs before the builder adds the new views to contentContainer.
     */
    private void renderContent(Spannable[] content) {
        if (spannables == content) {
            return;
        }
        // Clear all previous views
        if (spannables != null) {
            contentContainer.removeAllViews();
        }
        spannables = content;
        final Context context = requireContext();

        String title = entry.getTitle();
        if (personalizationState.isPersonalizationEnabled() && !isPregnancyTip) {
            title = String.valueOf(BabyTextPersonalizationUtils.personalizeTextGender(entry.getTitle(),
                    personalizationState.getBabyGender()));
        }

        final BaseArticleBuilder builder =
                BuilderFactory.getDailyTipContentBuilder(context, title, content,
                        linkClickCallback, imageListener, lifecycleProvider, isTrackingAllowed());
        builder.setContainer(contentContainer);

        final List<String> imageUrls = new LinkedList<>();
        BaseNativeArticleFragment.readInlineImageUrls(spannables, imageUrls);

        // Converted to an array because onExpandImage hands an array of URLs to the photo viewer.
        inlineImageUrls = imageUrls.toArray(new String[imageUrls.size()]);
        builder.build();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Everything read here comes from getInstance's bundle, and a missing publish date becomes
        // Long.MIN_VALUE.
        final Bundle args = requireArguments();
        entry = args.getParcelable(ARG_ITEM);
        extraParams = args.getBundle(ARG_AD_EXTRA_PARAMS);
        // Derived from the entry right after it is read, since every later step that branches on
        // tip type depends on it.
        isPregnancyTip = DeepDailyTipsActivity.isPregnancyDailyTip(entry);
        contentUrl = args.getString(ARG_AD_CONTENT_URL);
        publishDate = args.getLong(ARG_TIP_PUBLISH_DATE, Long.MIN_VALUE);
        pageId = args.getString(ARG_TIP_PAGE_ID);
        contentStage = args.getString(ARG_TIP_CONTENT_STAGE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onCreateView calls attachToolbar on this handler without a null check.
        toolbarHandler = CallbackUtils.getCallback(this, ChildToolbarHandler.class);
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_daily_tips_details, container, false);

        scrollContainer = root.findViewById(R.id.scroll_container);
        AdUtils.fixFocus(scrollContainer);
        contentContainer = scrollContainer.findViewById(R.id.content_container);
        TextView day = root.findViewById(R.id.tv_day);
        TextView month = root.findViewById(R.id.tv_month);

        final Context context = root.getContext();
        // Must come before setupAds, whose banner holder registers listeners through
        // lifecycleProvider.
        if (lifecycleObserver == null) {
            lifecycleObserver = new LifecycleListenerObserver();
        }
        setupAds(root);

        Toolbar toolbar = root.findViewById(R.id.toolbar);
        toolbarHandler.attachToolbar(toolbar);

        Picasso imageLoader = UIUtils.getImageLoader(context);
        ImageView imageView = root.findViewById(R.id.action_bar_header_image_background);

        // A target width of 0 lets Picasso keep the aspect ratio from the given height, and
        // onlyScaleDown stops a smaller image from being enlarged.
        imageLoader.load(R.drawable.daily_tips_header_background)
                .resize(0, context.getResources()
                        .getDimensionPixelSize(R.dimen.daily_tips_details_header_background_image_height))
                .centerCrop()
                .onlyScaleDown()
                .into(imageView);

        // With no date, the badge reads the "tip" and "daily" strings; otherwise it shows the day
        // number and short month name.
        if (publishDate == Long.MIN_VALUE) {
            day.setText(R.string.tip);
        } else {
            day.setText(dayFormat.format(publishDate));
        }

        if (publishDate == Long.MIN_VALUE) {
            month.setText(R.string.daily);
        } else {
            month.setText(monthFormat.format(publishDate));
        }
        return root;
    }

    /**
     * The controller is recycled and listeners are told of the destroy before they are removed.
     * Clearing spannables lets renderContent rebuild into the next view even when initLoader
     * redelivers the same array. The banner holder is detached and its pool recycled.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (nativeAdController != null) {
            nativeAdController.recycle();
        }

        if (lifecycleObserver != null) {
            lifecycleObserver.notifyDestroy();
            lifecycleObserver.deleteObservers();
            lifecycleObserver = null;
        }

        spannables = null;
        recycleBannerAd();

        if (statePool != null) {
            statePool.recycle();
        }
    }

    /**
     * A due date change reloads only the ads; the tip content stays as it is.
     */
    @Override
    public void onDueDateChanged(long previousDueDate, boolean pregnancySwitched) {
        super.onDueDateChanged(previousDueDate, pregnancySwitched);
        reloadAds();
    }

    @Override
    public void onPause() {
        super.onPause();
        // onPause and the following lifecycle callbacks forward each event to the registered ad
        // listeners.
        lifecycleObserver.notifyPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        lifecycleObserver.notifyResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        lifecycleObserver.notifyStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        lifecycleObserver.notifyStop();
    }

    @Override
    public void onTrackPage() {
        // Tracks the screen and content view, then a tap event. The tap event is labelled "preg"
        // or "baby" and carries the page id and content stage from the arguments.
        getTrackingManager().trackScreen(requireActivity(), getScreen(), getTrackingSection());
        getTrackingManager().trackDailyTipContentView(getSection(), getScreen(), entry);
        if (isPregnancyTip) {
            getTrackingManager().trackDailyTipTapSnowplow(getTrackingScreen(), getTrackingSection(),
                    "preg", pageId,contentStage);
        } else {
            getTrackingManager().trackDailyTipTapSnowplow(getTrackingScreen(), getTrackingSection(),
                    "baby", pageId,contentStage);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Context context = view.getContext();
        // The personalization state must exist before createContentArgs reads it, and the location
        // provider before reloadAds builds ad options. After the view is recreated, initLoader
        // reuses the existing content loader and delivers its last result again.
        personalizationState = (isPregnancyTip ?
                PersonalizationState.getPregnancyInstance(context, getAccountInfo()) :
                PersonalizationState.getChildInstance(context, getAccountInfo()));
        locationProvider = LocationProviderFragment.get(this);
        LoaderManager.getInstance(this)
                .initLoader(LOADER_ID_CONTENT, createContentArgs(), contentLoaderCallbacks);
        reloadAds();
    }

    private Bundle createContentArgs() {
        // Packs the description and the current personalization gender and flag, so
        // HtmlContentLoader produces text that matches the account.
        final Bundle args = new Bundle(3);
        args.putString(ARG_CONTENT, entry.getDescription());
        args.putString(ARG_PERSONALIZATION_GENDER, personalizationState.getBabyGender());
        args.putBoolean(ARG_PERSONALIZATION_ENABLED, personalizationState.isPersonalizationEnabled());
        return args;
    }

    @Nullable
    @Override
    public String getTrackingScreen() {
        // The screen and section names depend only on tip type. getScreen and getSection delegate
        // here, so both tracking paths report the same names.
        return isPregnancyTip
                ? "Daily_tip"
                : "Parenting_tip_detail";
    }

    @Override
    public String getScreen() {
        return getTrackingScreen();
    }

    @Nullable
    @Override
    public String getTrackingSection() {
        return isPregnancyTip
                ? "My_pregnancy"
                : "Parenting";
    }

    @Override
    public String getSection() {
        return getTrackingSection();
    }

    /**
     * Every link tapped in the rendered content goes through openLink.
     */
    private final ClickableSpanCallback linkClickCallback = (view, link) -> openLink(link);

    public void openLink(@NonNull String url) {
        // A link with no scheme that starts with "#", such as "#section2", scrolls within the
        // page. Any other link is turned into an intent by UriOpenHelper with this fragment as
        // tracking provider, and nothing starts when it returns null.
        Uri uri = Uri.parse(url);
        if ((uri.getScheme() == null) && url.startsWith("#")) {
            scrollToAnchor(url);
        } else {
            Intent intent = UriOpenHelper.getInstance()
                    .uri(uri)
                    .trackingProvider(this)
                    .build(requireContext());
            if (intent != null) {
                startActivity(intent);
            }
        }
    }

    private final ArticleImageListener imageListener = new ArticleImageListener() {

        // Linear search by equals. It returns -1 when the URL isn't in the list.
        private int indexOfUrl(String[] urls, String url) {
            for (int i = 0, n = urls.length; i < n; ++i) {
                if (urls[i].equals(url)) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public void onExpandImage(@NonNull View source, @NonNull String url) {
            // The title comes from the support action bar. The gallery is all the inline images,
            // with the tapped one as the start index; with none collected it is just the tapped
            // URL at index 0. A URL that isn't found passes -1 as the index.
            CharSequence title =
                    UIUtils.getSupportActionBar(getActivity()).getTitle();
            String[] urls;
            int index = 0;

            if (inlineImageUrls != null && inlineImageUrls.length > 0) {
                urls = inlineImageUrls;
                index = indexOfUrl(urls, url);
            } else {
                urls = new String[] { url };
            }

            Intent expandImageIntent = new Intent(source.getContext(), CommunityPhotosActivity.class);
            Bundle args = new Bundle(3);
            CommunityPhotosActivity.prepareArgs(args, title != null ? title.toString() : null, index, urls);

            expandImageIntent.putExtras(args);

            startActivity(expandImageIntent);
        }
    };

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        // The controller's visibility follows menu visibility, the same flag passed with each
        // native ad result.
        super.setMenuVisibility(menuVisible);
        if (nativeAdController != null) {
            nativeAdController.setVisibleToUser(menuVisible);
        }
    }

    @Override
    public boolean isTrackingAllowed() {
        // Tracking permission depends on the entry alone. It gates ad tracking options, close-ad
        // tracking and the article builder.
        return TrackingManager2.isTrackingAllowed(entry);
    }

    @NonNull
    private Correlator getAdsCorrelator() {
        // The provider is created once and reused; a correlator is taken from it each time ad
        // options are built.
        if (correlatorProvider == null) {
            correlatorProvider = AdUtils.getCorrelatorProvider(this);
        }
        return correlatorProvider.get();
    }

}
