/*
 * Shared base for the feeding tracker screens. It builds the history and unsaved-changes dialogs
 * and the history intent, and it binds the recommended-reading, other-topics and promo views in
 * onViewCreated. When the host TrackerActivity has a target child, loadWidgets works out the
 * child's month (0 to 35) and the session type, picks widget ids from them and starts loader 4
 * plus either loader 3 or loader 5. A selected item reaches onItemSelected, which may record it
 * for a signed-in user and then opens its subtitle as a link through startArticleActivity.
 */
package com.zennezo.ui.feeding;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.loader.app.LoaderManager;

import app.activity.Activity2;
import app.ads2.Child;
import app.consent2.ArgsBuilder;
import app.breastfeeding.SessionAdapter;
import app.ui.bridge.DispatchingCallback;
import app.deeplink.DeepLinkHandler;
import app.dialog2.BaseDialogFragment;
import app.imageloader.BitmapShaders;
import app.feed.model.AccountSettings;
import app.preferences.PreferencesAccess;
import supplier.AccountSupplier;
import app.sync2.History;
import app.feed.ui.ChipsHolder;
import app.feed.ui.HorizontalListViewHolder;
import app.consent.util.IntentActions;
import app.consent.util.SharedHelper;
import app.util2.AppUtils;
import com.zennezo.abtest.RemoteConfigReader;
import com.zennezo.content.commands.AddToBookmarksCommand;
import com.zennezo.utils.ObserverRegistry;
import com.zennezo.utils.PhotoTransform;
import com.zennezo.utils.PregnancyTimeline;

/**
 * Common code for the feeding related fragments.
 */
public abstract class AbstractFeedingFragment<T extends Activity2>
        extends BaseFeedingEditFragment<T, FeedingScreenListener> {

    /**
     * Extras keys are prefixed with the class name so they cannot collide with other keys placed
     * in the same loader bundle.
     */
    public static final String RECOMMENDED_READING_WIDGET_ID_KEY
            = AbstractFeedingFragment.class.getName() + ".RECOMMENDED_READING_WIDGET_ID";
    public static final String OTHER_TOPICS_WIDGET_ID_KEY
            = AbstractFeedingFragment.class.getName() + ".OTHER_TOPICS_WIDGET_ID";

    /**
     * Each widget holder gets its own TrackerCallbacks instance; both point back at this fragment.
     */
    public final TrackerCallbacks recommendedListener = new TrackerCallbacks(this);
    public final TrackerCallbacks otherTopicsListener = new TrackerCallbacks(this);

    /**
     * primaryLoaderCallback serves loader 5, secondaryLoaderCallback loader 3 and
     * tertiaryLoaderCallback loader 4 in loadWidgets.
     */
    public final DispatchingCallback primaryLoaderCallback = new DispatchingCallback(this, 25);
    /**
     * promoListener is handed to the promo module, and widgetListener is shared by both content
     * widgets.
     */
    public final WidgetPromoPresenter promoListener = new WidgetPromoPresenter(this);
    public final WidgetPromoPresenter widgetListener = new WidgetPromoPresenter(this);
    /**
     * Registered with the host activity's fragmentTargets in onViewCreated.
     */
    public final FragmentTarget activityListener2 = new FragmentTarget(this, 0);
    public final com.lansano.otpublishers.headless.UI.fragment.d_2 tertiaryLoaderCallback
            = new com.lansano.otpublishers.headless.UI.fragment.d_2(this, 13);
    public final androidx.appcompat.view.menu.n_2 secondaryLoaderCallback = new androidx.appcompat.view.menu.n_2(this, 21);
    /**
     * The view fields stay null on screens where isSingleFeedingScreen is false, and
     * promoModuleHolder stays null when the layout has no promo view.
     */
    public HorizontalListViewHolder recommendedReadingWidget;
    public ChipsHolder otherTopicsWidget;
    public View contentView;
    public TrackerDataListener tipsController;
    public PromoViewHolder promoModuleHolder;

    /**
     * Returns a new TrackerCallbacks on every call rather than reusing the listener fields.
     */
    @Override
    public final AccountSupplier createTimeSource() {
        return new TrackerCallbacks(this);
    }

    @Override
    public final BaseDialogFragment createHistoryDialog() {
        ArgsBuilder dialogArgs = SharedHelper.createDialogBundle(
                0,
                requireContext()
        );
        BaseDialogFragment dialog = new BaseDialogFragment();
        // The bundle built by SharedHelper becomes the dialog's whole argument set.
        dialog.setArguments((Bundle) dialogArgs.bundle);
        return dialog;
    }

    @Override
    public final BaseDialogFragment createUnsavedDialog(Bundle args) {
        ArgsBuilder dialogArgs = AppUtils.createDialogArgs(
                0,
                requireContext()
        );
        Bundle arguments = (Bundle) dialogArgs.bundle;
        // The caller's bundle is nested under the right-button key so the dialog can pass it back
        // when that button is pressed.
        arguments.putBundle(BaseDialogFragment.RIGHT_BUTTON_EXTRAS_KEY, args);
        BaseDialogFragment dialog = new BaseDialogFragment();
        dialog.setArguments(arguments);
        return dialog;
    }

    @Override
    public final void setButtonsEnabled(boolean enabled) {
        // Buttons can only be enabled while the host TrackerActivity has a target child; with no
        // target the result is false whatever the caller asked.
        enabled &= ((TrackerActivity) host).target != null;
        super.setButtonsEnabled(enabled);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The promo may have been dismissed while another screen was shown, so its visibility is
        // checked again on every resume.
        PromoViewHolder holder = promoModuleHolder;
        if (holder != null) {
            holder.hideIfDismissed();
        }
    }

    /**
     * Starts or restarts the content loaders for the given child; restart true discards existing
     * loader results, false reuses loaders that already exist for the same ids.
     */
    public final void loadWidgets(Child cursor, boolean restart) {
        com.lansano.otpublishers.headless.UI.fragment.d_2 tertiaryLoaderCallback
                = this.tertiaryLoaderCallback;
        DispatchingCallback primaryLoaderCallback = this.primaryLoaderCallback;
        androidx.appcompat.view.menu.n_2 secondaryLoaderCallback = this.secondaryLoaderCallback;

        LoaderManager loaderManager = LoaderManager.getInstance(this);
        // Long.MIN_VALUE marks a child with no birthday, which falls back to the month reported by
        // PhotoTransform.TYPE_ONE.
        final long birthday = cursor.birthday;
        int currentMonth;
        if (birthday != Long.MIN_VALUE) {
            PregnancyTimeline timeline = new PregnancyTimeline(birthday, System.currentTimeMillis());
            currentMonth = timeline.getCurrentMonth();
        } else {
            currentMonth = PhotoTransform.TYPE_ONE.getCurrentMonth();
        }

        // The month is clamped to 0..35, so a birthday in the future gives 0 and a 50-month-old
        // child gives 35.
        if (currentMonth < 0) {
            currentMonth = 0;
        }
        if (currentMonth > 35) {
            currentMonth = 35;
        }
        // 4138 is kept when no RelatedContentSlot matches.
        int defaultWidgetId = 4138;
        final int sessionType = getSessionType();

        FeedingRelatedContent.RelatedContentSlot[] widgets = FeedingRelatedContent.RelatedContentSlot.values();
        for (int i = 0, size = widgets.length; i < size; i++) {
            FeedingRelatedContent.RelatedContentSlot id = widgets[i];
            // The first slot whose type equals the session type and whose half-open range
            // [minPosition, maxPosition) holds the month wins; for example a month of 5 matches a
            // range 3..6 but not 0..5.
            if (sessionType == id.type
                    && currentMonth >= id.minPosition
                    && currentMonth < id.maxPosition) {
                defaultWidgetId = id.contentId;
                break;
            }
        }

        int ssWidgetId;
        // Months whose OtherTopicsFactory age is below 4 get id 4129, every other month gets 4131.
        if (new FeedingRelatedContent.OtherTopicsFactory(currentMonth).age < 4) {
            ssWidgetId = 4129;
        } else {
            ssWidgetId = 4131;
        }

        AccountSettings accountSettings = presenter.getAuthState();

        // All loaders receive the same extras: both widget ids, the account and its last-updated
        // time, the child's server id and birthday, and tracker mode set to true.
        Bundle extras = new Bundle();
        extras.putString(RECOMMENDED_READING_WIDGET_ID_KEY, String.valueOf(defaultWidgetId));
        extras.putString(OTHER_TOPICS_WIDGET_ID_KEY, String.valueOf(ssWidgetId));
        extras.putParcelable(IntentActions.EXTRA_ACCOUNT, accountSettings.account);
        extras.putLong(IntentActions.EXTRA_LAST_UPDATED, accountSettings.lastUpdated);
        extras.putLong(IntentActions.EXTRA_CHILD_ID, cursor.serverId);
        extras.putLong(IntentActions.EXTRA_BIRTHDAY, cursor.birthday);
        extras.putBoolean(IntentActions.EXTRA_TRACKER_MODE, true);

        // restartLoader runs again with the new extras, while initLoader keeps an existing loader
        // with the same id and ignores the new bundle, so restart is needed whenever the child or
        // month has changed.
        if (restart) {
            // Loader 3 is used only for children under 3 months when
            // RemoteConfigReader.isNotCategoryOne is true; every other case uses loader 5, and
            // loader 4 is always started.
            if (currentMonth < 3 && RemoteConfigReader.isNotCategoryOne(requireContext())) {
                loaderManager.restartLoader(3, extras, secondaryLoaderCallback);
            } else {
                loaderManager.restartLoader(5, extras, primaryLoaderCallback);
            }
            loaderManager.restartLoader(4, extras, tertiaryLoaderCallback);
        } else {
            if (currentMonth < 3 && RemoteConfigReader.isNotCategoryOne(requireContext())) {
                loaderManager.initLoader(3, extras, secondaryLoaderCallback);
            } else {
                loaderManager.initLoader(5, extras, primaryLoaderCallback);
            }
            loaderManager.initLoader(4, extras, tertiaryLoaderCallback);
        }
    }

    /**
     * Every subclass except DiaperEntryFragment counts as a single feeding screen and gets the
     * content widgets.
     */
    public boolean isSingleFeedingScreen() {
        return !(this instanceof DiaperEntryFragment);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Widgets, the tips controller and the first widget load exist only on single feeding
        // screens.
        if (isSingleFeedingScreen()) {
            View item = view.findViewById(2131429127);
            // adConfig is created lazily once and then reused, so a recreated view keeps the same
            // instance.
            if (adConfig == null) {
                adConfig = BitmapShaders.create(this);
            }
            recommendedReadingWidget = new HorizontalListViewHolder(
                    item,
                    recommendedListener,
                    adConfig,
                    widgetListener
            );
            otherTopicsWidget = new ChipsHolder(
                    view.findViewById(2131428958),
                    otherTopicsListener,
                    widgetListener
            );
            contentView = view.findViewById(2131429137);

            LoaderManager loaderManager = LoaderManager.getInstance(this);
            tipsController = new TrackerDataListener(this, requireContext(), loaderManager);

            // With no target child yet, no loaders start here; setButtonsEnabled also stays off in
            // that state.
            Child cursor = ((TrackerActivity) host).target;
            if (cursor != null) {
                loadWidgets(cursor, false);
            }
        }
        // The promo module is optional; layouts without this view skip it.
        View promo = view.findViewById(2131427693);
        if (promo != null) {
            PromoViewHolder promoViewHolder
                    = promoModuleHolder = new PromoViewHolder(
                    promo,
                    promoListener
            );
            // The enabled flag is read from preferences under the same key passed to bindPromo and
            // defaults to true when it was never stored.
            boolean enabled = PreferencesAccess.getPreferences(promoViewHolder.itemView.getContext())
                    .getBoolean("brt_widget_promo_module_enabled", true);
            promoViewHolder.bindPromo(
                    "brt_widget_promo_module_enabled",
                            2132017314,
                            2132017313,
                    enabled
            );
        }

        TrackerActivity activity = (TrackerActivity) host;
        ObserverRegistry observerRegistry = activity.fragmentTargets;
        // Unregistering first means a second onViewCreated for this fragment does not add
        // activityListener2 again on top of its earlier registration.
        observerRegistry.unregister(activityListener2);
        observerRegistry.register(activityListener2);
    }

    @Override
    public final SessionAdapter createSessionAdapter(Activity2 activity) {
        return new SessionAdapter(
                0,
                0
        );
    }

    /**
     * Builds a TrackerActivity intent with screen type 16 for the range start..end and passes time
     * as an extra.
     */
    @Override
    public final Intent createHistoryIntent(long start, long end, long time) {
        TrackerIntentBuilder builder = new TrackerIntentBuilder();
        TrackerIntentBuilder.setRange(builder.data, start, end);
        builder.setScreenType(16);
        builder.extras.putLong(TrackerActivity.EXTRA_TIME, time);
        return builder.buildIntent(requireContext());
    }

    @Override
    public final String getDescription() {
        return "Feeding Tracker";
    }

    @Override
    public final String getImageUrl() {
        return "tool";
    }

    @Override
    public final Class getHostClass() {
        return FeedingScreenListener.class;
    }

    /**
     * No activity is started when DeepLinkHandler cannot build a view intent for the URL.
     */
    public final void startArticleActivity(String url) {
        DeepLinkHandler deepLinkHandler = new DeepLinkHandler();
        deepLinkHandler.setUrl(url);
        deepLinkHandler.setProviderData(this);
        deepLinkHandler.setCustomTabConfig(callbacks2.getCustomTabsConnector());
        Intent intent = deepLinkHandler.buildViewIntent(requireContext());
        if (intent != null) {
            startActivity(intent);
        }
    }

    public final void onItemSelected(FeedingItem item) {
        // Only type 0 items are RelatedContentItem, and only those are recorded.
        if (item.getType() == 0) {
            final RelatedContentItem item1 = (RelatedContentItem) item;
            long userId = presenter.getAuthState().userId;
            // A userId of 0 or below means no signed-in user, so nothing is written and the link
            // still opens.
            if (userId > 0) {
                Uri contentUri = History.CONTENT_URI;
                new AddToBookmarksCommand(contentUri, userId, item1.content).execute(requireContext(), null);
            }
        }
        // The item's subtitle is used as the link to open, for every item type.
        startArticleActivity(item.getSubtitle());
    }
}
