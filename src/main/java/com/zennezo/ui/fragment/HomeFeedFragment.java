/*
 * Shows a feed list under a collapsing toolbar, its behaviour picked by an AdPlacement mode read
 * from the arguments. onCreate reads the child id, mode, title and displayable flag. onViewCreated
 * builds the toolbar, title, adapter and list decorations, then starts loader 0 through
 * loaderCallbacks with the same arguments. The mode also drives tracking: getTrackingInfo derives
 * tactic, section and content stage, using the profile's due date for modes 0 and 1. getSubtitle
 * and getDescription pick the screen names. refreshHandler is created in onViewCreated and later
 * resumed and cleared by onResume and onDestroyView.
 */
package com.zennezo.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.zennezo.R;
import com.zennezo.ad.AdManager;
import com.zennezo.ui.ActionBarHelper;
import com.zennezo.ui.ContentMarker;
import com.zennezo.ui.feeding.FeedCallbacks;
import com.zennezo.ui.feeding.FragmentCallbackHolder;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.CalendarUtils;
import com.zennezo.utils.PhotoTransform;
import com.zennezo.utils.PregnancyProgress;
import com.zennezo.utils.PregnancyTimeline;
import com.zennezo.utils.PregnancyWeek;
import app.account.AccountUtil;
import app.adapter2.FeedAdapter5;
import content.articles.Article;
import app.decor.ItemSpacingDecoration;
import app.decor.SpacingItemDecoration;
import app.consent.util.IntentActions;
import app.feed.ui.StatusViews;
import app.imageloader.BitmapShaders;
import app.imageloader.ImageLoader;
import app.view.insets.EdgeToEdgeKt;
import app.ads2.AdPlacement;
import app.tracking4.ScreenSourceContext;

public class HomeFeedFragment extends BaseFragment implements ContentMarker {

    /**
     * Argument keys are prefixed with the class's simple name.
     */
    public static final String PREGNANCY_PASSED_DAYS_KEY =
            HomeFeedFragment.class.getSimpleName() + ".PREGNANCY_PASSED_DAYS";
    public static final String FEED_MODE_KEY = HomeFeedFragment.class.getSimpleName() + ".FEED_MODE";
    public static final String AD_EXTRA_PARAMS_KEY = HomeFeedFragment.class.getSimpleName() + ".AD_EXTRA_PARAMS";
    public static final String TITLE_KEY = HomeFeedFragment.class.getSimpleName() + ".TITLE";
    public static final String SECTION_NAME_KEY = HomeFeedFragment.class.getSimpleName() + ".SECTION_NAME";
    public static final String FEED_TYPE_KEY = HomeFeedFragment.class.getSimpleName() + ".FEED_TYPE";
    public static final String SUBLANDING_LINK_KEY = HomeFeedFragment.class.getSimpleName() + ".SUBLANDING_LINK";
    public static final String VIDEO_CONFIG_KEY = HomeFeedFragment.class.getSimpleName() + ".VIDEO_CONFIG";

    public long childId;
    public ActionBarHelper hostCallbacks;
    public RecyclerView recyclerView;
    public View progressView;
    public AdPlacement feedMode;
    public String feedTitle;
    public FeedAdapter5 adapter;
    public String sectionName;
    public FragmentMessageHandler refreshHandler;
    public Article trackingHelper;
    public boolean displayable;
    
    /**
     * Handed to initLoader for loader 0 in onViewCreated.
     */
    public final MultiCallbacks loaderCallbacks = new MultiCallbacks(this, 4);
    /**
     * Set as the adapter's listener. onFirstScreenView also reads its fragment to get the
     * subtitle.
     */
    public final FeedCallbacks adapterHelper = new FeedCallbacks(this, 3);
    public final com.lansano.otpublishers.headless.UI.fragment.d_2 consentListener =
            new com.lansano.otpublishers.headless.UI.fragment.d_2(this, 21);
    public final FragmentCallbackHolder itemClickListener = new FragmentCallbackHolder(this, 9);

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        hostCallbacks = CommonUtils.requireCallbackHost(this, ActionBarHelper.class);
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = requireArguments();
        childId = args.getLong(IntentActions.EXTRA_CHILD_ID);
        args.getBundle(AD_EXTRA_PARAMS_KEY);
        // Enum.valueOf throws NullPointerException when the mode argument is missing, and
        // IllegalArgumentException when the name matches no AdPlacement constant.
        feedMode = AdPlacement.valueOf(args.getString(FEED_MODE_KEY));
        feedTitle = args.getString(IntentActions.EXTRA_TITLE);
        // Defaults to true when the argument is absent.
        displayable = args.getBoolean(IntentActions.EXTRA_DISPLAYABLE, true);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.content_feed_fragment, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Drops pending messages with what 0 so none are handled after the view is gone.
        refreshHandler.removeMessages(0);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Relies on onViewCreated having created refreshHandler, which the fragment lifecycle runs
        // before onResume.
        refreshHandler.resume();
    }

    @Override
    public final void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Context context = view.getContext();
        final CollapsingToolbarLayout collapsingToolbar =
                view.findViewById(R.id.collapsing_toolbar);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        final AppBarLayout toolbarHolder = view.findViewById(R.id.toolbar_holder);
        toolbarHolder.addOnOffsetChangedListener(
                new ToolbarOffsetListener(context, collapsingToolbar, toolbar));
        hostCallbacks.setupToolbar(toolbar);

        String titleLabel = requireArguments().getString(TITLE_KEY);
        // A missing or empty title falls back to the default feed title string.
        if (TextUtils.isEmpty(titleLabel)) {
            titleLabel = getString(R.string.content_feed_title);
        }
        final TextView titleView = view.findViewById(R.id.title);
        titleView.setText(titleLabel);
        progressView = view.findViewById(android.R.id.progress);

        ImageLoader loader = BitmapShaders.with(this);
        // The adapter's feed index is derived from the mode.
        adapter = new FeedAdapter5(
                context,
                loader,
                StatusViews.toFeedIndex(feedMode));
        recyclerView = view.findViewById(android.R.id.list);
        com.lansano.otpublishers.headless.Internal.Helper.b_2.v(recyclerView);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(
                new SpacingItemDecoration(context.getResources().getDimensionPixelSize(R.dimen.long_icon_text_spacing)));
        recyclerView.addItemDecoration(new ItemSpacingDecoration(context));
        EdgeToEdgeKt.setupRecyclerInsets(recyclerView);

        adapter.listener = adapterHelper;
        refreshHandler = new FragmentMessageHandler(this, 2);

        Bundle args = requireArguments();
        // Loader 0 receives the full arguments bundle read in onCreate.
        androidx.loader.app.LoaderManager.getInstance(this)
                .initLoader(0, args, loaderCallbacks);
    }

    @Override
    public final ScreenSourceContext getTrackingInfo() {
        // The page type is more_reads in every mode; only the other fields vary.
        String pageType = "more_reads";
        String tactic;
        String section;
        String contentStage = null;
        switch (feedMode.ordinal()) {
            case 0: {
                long profileDueDate = AccountUtil.getProfile(requireContext()).getDueDate();
                long currentTime = System.currentTimeMillis();
                // The default timeline object is used when the due date equals Long.MIN_VALUE.
                PregnancyProgress pregnancyTimeline = PhotoTransform.TYPE_ONE;
                if (profileDueDate != Long.MIN_VALUE) {
                    pregnancyTimeline = new PregnancyTimeline(profileDueDate, currentTime);
                }

                // Whole weeks by integer division of the days since the last period, then clamped.
                // For example, 90 days gives week 12.
                int week = PregnancyWeek.clampWeek(pregnancyTimeline.getCurrentWeek() / 7);
                // The clamped week is turned into a stage string with no trimester part.
                contentStage = AdManager.buildContentStagePregnancyNoTrimester(week);

                tactic = "preg_daily_reads";
                section = "preg";
                break;
            }

            case 1: {
                long profileDueDate = AccountUtil.getProfile(requireContext()).getDueDate();
                long currentTime = System.currentTimeMillis();
                // The same due-date fallback applies here.
                PregnancyProgress pregnancyTimeline = PhotoTransform.TYPE_ONE;
                if (profileDueDate != Long.MIN_VALUE) {
                    pregnancyTimeline = new PregnancyTimeline(profileDueDate, currentTime);
                }
                // month in the high 16 bits, week in the low 16 bits
                int weeks = CalendarUtils.UNSET;
                // A month outside 0..35 leaves weeks at CalendarUtils.UNSET. From month 2 on, only
                // the month is packed. Below month 2, more than 7 whole weeks since the due date
                // pack as month 2. Otherwise month 0 with that week count is packed, with 0 raised
                // to 1. For example, 63 days gives 9, which packs as month 2, while 3 days gives
                // 0, which becomes week 1.
                int month = pregnancyTimeline.getCurrentMonth();
                if (month >= 0 && month <= 35) {
                    if (month >= 2) {
                        weeks = CalendarUtils.pack(month, 0);
                    } else {
                        // Integer division of the days since the due date, so this holds whole
                        // weeks despite its name. For example, 45 days gives 6.
                        int days = pregnancyTimeline.getWeeksSinceDueDate() / 7;
                        if (days > 7) {
                            weeks = CalendarUtils.pack(2, 0);
                        } else {
                            // report at least week 1
                            if (days == 0) {
                                days = 1;
                            }
                            weeks = CalendarUtils.pack(0, days);
                        }
                    }
                }
                // The arithmetic shift recovers the month from the high half. The short cast takes
                // the low half as a signed week.
                contentStage = AdManager.buildContentStageBabyJustMonth(
                        weeks >> 16,
                        (short)weeks);
                tactic = "baby_daily_reads";
                section = "baby";
                break;

            }

            // Mode 2 uses the same string for section and content stage; mode 4 below does the
            // same.
            case 2:
                contentStage = "healing";
                tactic = "healing_daily_reads";
                section = contentStage;
                break;

            case 4:
                contentStage = "ttc";
                tactic = "ttc_daily_reads";
                section = contentStage;
                break;

            // Mode 3 and any other ordinal leave tactic, section and content stage all null.
            default:
                tactic = null;
                section = null;
                break;
        }
        
        // Starts from the parent's tracking info, then overwrites these fields; subSource is
        // always homescreen.
        ScreenSourceContext result = new ScreenSourceContext(getParentTrackingInfo());
        result.subSource = "homescreen";
        result.tactic = tactic;
        result.section = section;
        result.pageType = pageType;
        result.contentStage = contentStage;

        return result;
    }

    @Override
    public final String getSubtitle() {
        // Modes 2 and 4 share Content_Feed and mode 3 is Native_article; modes 0, 1 and any other
        // get Daily_reads.
        switch (feedMode.ordinal()) {
            case 2:
            case 4:
                return "Content_Feed";
            case 3:
                return "Native_article";
            default:
                return "Daily_reads";
        }
    }

    @Override
    public final void onFirstScreenView() {
        // Reads the subtitle through adapterHelper's fragment, which must be a HomeFeedFragment
        // for the cast to succeed.
        getTracker().trackScreenView(requireActivity(), ((HomeFeedFragment) adapterHelper.fragment).getSubtitle(), getDescription(), null);
    }

    @Override
    public final void onScreenTracked() {
        getTracker().trackScreenViewPage(this);
    }

    @Override
    public final String getDescription() {
        switch (feedMode.ordinal()) {
            case 0: return "My_pregnancy";
            case 1: return "Parenting";
            case 2: return "Healing";
            case 4: return "TTC";
            // Mode 3 and any other ordinal use the title from the arguments, which can be null.
            default: return feedTitle;
        }
    }

    @Override
    public final String getImageUrl() {
        return "homescreen";
    }

    @Override
    public final boolean isDisplayable() {
        return displayable;
    }

    @Override
    public final String getLabel() {
        return "29da54c0c9d94b68864f608496df27d1";
    }

    @Override
    public final String getLink() {
        return "more_reads";
    }
}
