/*
 * Shows a list of stages, read from the fragment arguments, under a collapsing toolbar tinted with
 * two colours by CollapsingToolbarTinter, and reports screen views to tracking. onCreate reads the
 * stage array, tracking data and stage index. onCreateView inflates the layout and hands the
 * toolbar to the host's ActionBarHelper, and onViewCreated wires up the tinter, the adapter and
 * the item decorations. The tinter is added as an app bar offset listener in onViewCreated and
 * removed in onDestroyView, so those two calls must stay paired.
 */
package com.zennezo.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.zennezo.R;
import com.zennezo.ad.AdManager;
import com.zennezo.ui.ActionBarHelper;
import com.zennezo.ui.ContentMarker;
import com.zennezo.ui.RowDecoration;
import com.zennezo.ui.ScrollOffsetProvider;
import com.zennezo.utils.CommonUtils;

import app.adapter2.MixedContentAdapter2;
import app.decor.SpacingItemDecoration;
import app.feed.ui.ScrollListener;
import app.helpers.AppHelpers;
import app.imageloader.ImageLoader;
import app.imageloader.BitmapShaders;
import app.view.insets.EdgeToEdgeKt;
import app.consent.util.IntentActions;
import app.ads2.WeekItem;
import com.zennezo.tracking.NativeArticleTrackingData;
import app.tracking4.TrackingManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class StageDetailFragment extends BaseCallbackFragment implements ContentMarker, ScrollOffsetProvider {

    public static final String DATA_KEY = StageDetailFragment.class.getName() + ".DATA";
    public static final String TRACKING_DATA_KEY = StageDetailFragment.class.getName() + ".TRACKING_DATA";

    public CollapsingToolbarTinter appBarHelper;
    public WeekItem[] stages;
    public int stageIndex;
    public RecyclerView recyclerView;
    public NativeArticleTrackingData pregnancyData;
    public ActionBarHelper actionBarHelper;
    public AppBarLayout appBarLayout;
    /**
     * Holds the decorations added in onViewCreated. It is cleared there each time the view is
     * recreated, so it never collects copies from earlier views.
     */
    public final ArrayList decorations = new ArrayList();

    @Override
    public final boolean isScreenTrackable() {
        // Without parsed tracking data the screen is never reported, whatever the base class
        // allows.
        return super.isScreenTrackable() && pregnancyData != null;
    }

    @Override
    public final int getScrollOffset() {
        return ContextCompat.getColor(requireContext(), R.color.wte_purple_200);
    }

    @Override
    public final String getSubtitle() {
        return "Baby_science";
    }

    @Override
    public final void onFirstScreenView() {
        TrackingManager tm = getTracker();
        NativeArticleTrackingData trackingData = pregnancyData;
        // The Content_view event is sent only when isMissingOrInactive returns true for the
        // tracking data; the screen view below is sent in either case.
        if (TrackingManager.isMissingOrInactive(trackingData)) {
            tm.dispatchEvent(null, "Content_view",
                    tm.buildContentParams("My_pregnancy", "Baby_science", null, trackingData));
        }
        getTracker().trackScreenView(requireActivity(), "Baby_science", "My_pregnancy", null);
    }

    @Override
    public final void onScreenTracked() {
        TrackingManager tm = getTracker();
        String pageId = pregnancyData.pageId;
        String stageName = AdManager.buildContentStagePregnancyNoTrimester(stageIndex);
        // The page id and the stage name derived from stageIndex go into an insertion-ordered map,
        // together with the common page fields, and are sent as one Snowplow event.
        LinkedHashMap map = new LinkedHashMap<>();
        map.put("internal_page_id", pageId);
        map.put("internal_content_stage_name", stageName);
        TrackingManager.putPageFields(map, this);
        tm.sendSnowplowEvent("snowplow_stage_detail_baby_science_screen_view", map, null);
    }

    @Override
    public final String getDescription() {
        return "My_pregnancy";
    }

    @Override
    public final String getLabel() {
        return "stage_detail";
    }

    @Override
    public final boolean isDisplayable() {
        return TrackingManager.isMissingOrInactive(pregnancyData);
    }

    @Override
    public final String getImageUrl() {
        return "bbd89e28100948d388b270c63871f6f2";
    }

    @Override
    public final String getLink() {
        return "highlights";
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // The helper is fetched here because onAttach runs before onCreateView, which uses it to
        // set up the toolbar.
        actionBarHelper = CommonUtils.requireCallbackHost(this, ActionBarHelper.class);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments must be present, since getInt is called on them directly. The three values
        // read here feed the adapter, the tracking calls and the stage name.
        Bundle args = getArguments();
        stages = (WeekItem[]) CommonUtils.getParcelableArraySafe(args, DATA_KEY, WeekItem[].class);
        pregnancyData = AppHelpers.getParcelableCompat(args,
                TRACKING_DATA_KEY, NativeArticleTrackingData.class
        );
        stageIndex = args.getInt(IntentActions.EXTRA_STAGE_INDEX);
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.stage_detail, container, false);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        this.actionBarHelper.setupToolbar(toolbar);
        return view;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        appBarLayout.removeOnOffsetChangedListener(appBarHelper);
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Context context = view.getContext();

        CollapsingToolbarLayout ctl = view.findViewById(R.id.collapsing_bar);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        appBarHelper = CollapsingToolbarTinter.attach(requireActivity(), ctl, toolbar,
                ContextCompat.getColor(context, R.color.wte_racing_pink),
                ContextCompat.getColor(context, R.color.wte_white));
        // Apply a pending title colour for the current collapse state
        if (appBarHelper.titleDirty) {
            appBarHelper.titleDirty = false;
            int titleColor = appBarHelper.collapsed
                    ? appBarHelper.collapsedColor : appBarHelper.expandedColor;
            appBarHelper.toolbar.setTitleTextColor(titleColor);
        }

        appBarLayout = view.findViewById(R.id.app_bar);
        // The same tinter instance is kept in the field so that onDestroyView removes exactly this
        // listener.
        appBarLayout.addOnOffsetChangedListener(appBarHelper);

        TextView titleView = view.findViewById(R.id.title);
        titleView.setText(R.string.stage_detail_title);

        recyclerView = view.findViewById(android.R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        ImageLoader imageLoader = BitmapShaders.getImageLoader(this);
        // The adapter uses the stages array read in onCreate.
        recyclerView.setAdapter(new MixedContentAdapter2(context, imageLoader, stages));
        recyclerView.addItemDecoration(new SpacingItemDecoration(view.getResources()
                        .getDimensionPixelSize(R.dimen.article_block_spacing)
                )
        );

        ArrayList decorations = this.decorations;
        decorations.clear();
        decorations.add(new BottomLineDecoration(context));
        decorations.add(new RowDecoration(context));
        // The raw list is cast back for the loop; only ItemDecoration objects are added to it
        // above.
        for (RecyclerView.ItemDecoration d : (ArrayList<RecyclerView.ItemDecoration>) decorations) {
            recyclerView.addItemDecoration(d);
        }

        EdgeToEdgeKt.setupRecyclerInsets(recyclerView);

        recyclerView.addOnScrollListener(new ScrollListener(this, 7));

        registerBackButton(new FragmentCallbackHolder(this, 0));
    }
}
