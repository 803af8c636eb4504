/*
 * Shows a vertical list of mixed content for one widget and reports tracking labels that depend on
 * the widget id. onCreate reads the widget id, fallback link and enabled flag from the fragment
 * arguments. onViewCreated builds the RecyclerView with its adapter and decorations, shows the
 * progress indicator and starts loader 0 with the same arguments through the FeedingDispatcher
 * callbacks. The label, link and page-view getters give their special values only when onCreate
 * has stored the id "Baby_product_tool"; every other id falls back to empty strings or no page
 * event.
 */
package com.zennezo.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter2.MixedContentAdapter;
import com.zennezo.R;
import com.zennezo.ui.feeding.FeedingDispatcher;
import app.consent.util.IntentActions;
import app.feed.ui.SpacingItemDecoration;
import app.imageloader.BitmapShaders;
import app.imageloader.ImageLoader;
import app.view.insets.EdgeToEdgeKt;
import app.tracking4.ScreenSourceContext;
import app.tracking4.TrackingManager;

public class GlobalWidgetFragment extends BaseCallbackFragment {

    public static final String WIDGET_ID_KEY
            = "GlobalWidgetFragment" + ".WIDGET_ID";
    /**
     * Argument key under which onCreate reads fallbackLink.
     */
    public static final String FALLBACK_LINK_KEY
            = "GlobalWidgetFragment" + ".FALLBACK_LINK";

    /**
     * Set in onViewCreated and made visible just before loader 0 is started.
     */
    public View progressView;
    public String fallbackLink;
    public String widgetId;

    public MixedContentAdapter adapter;

    /**
     * Returned by isDisplayable; it is true when the arguments carry no enabled flag.
     */
    public boolean enabled;

    /**
     * Created as a field initialiser, so the callbacks already exist when onViewCreated passes
     * them to initLoader.
     */
    public final FeedingDispatcher loaderCallbacks = new FeedingDispatcher(this, 10);
    /**
     * Handed to the adapter in onViewCreated, so every item click in the list goes through it.
     */
    public final LinearDuration itemClickListener = new LinearDuration(this, 11);

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws IllegalStateException when the fragment was created without
        // arguments, so callers must always supply a bundle.
        Bundle args = requireArguments();
        fallbackLink = args.getString(FALLBACK_LINK_KEY);
        widgetId = args.getString(IntentActions.INTENT_EXTRA_WIDGET_ID);
        // A missing flag defaults to true, so the fragment is displayable unless the caller
        // explicitly passes false.
        enabled = args.getBoolean(IntentActions.INTENT_EXTRA_ENABLED, true);
    }

    @NonNull
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                                   @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bridge_container_fragment, container, false);
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progressView = view.findViewById(R.id.progress_indicator);

        RecyclerView recyclerView = view.findViewById(R.id.list);
        Context context = requireContext();

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        ImageLoader imageLoader = BitmapShaders.get(this);

        adapter = new MixedContentAdapter(context, imageLoader, itemClickListener);
        recyclerView.setAdapter(adapter);
        // The three decorations are applied in the order they are added, both for item offsets and
        // for drawing.
        recyclerView.addItemDecoration(new SpacingItemDecoration(context));
        recyclerView.addItemDecoration(new TextAlignedDividerDecoration(context, adapter));
        recyclerView.addItemDecoration(new app.dailydeals.SpacingItemDecoration(context, 7));
        EdgeToEdgeKt.setupRecyclerInsets(recyclerView);

        LoaderManager loaderManager = LoaderManager.getInstance(this);
        // The indicator is shown before initLoader, because an existing loader 0 (for example
        // after a configuration change) is reused and may deliver its last result immediately.
        progressView.setVisibility(View.VISIBLE);
        // The full fragment arguments become the loader arguments, so the loader sees the same
        // widget id and flags that onCreate read.
        loaderManager.initLoader(0, getArguments(), loaderCallbacks);
    }

    @Override
    public final boolean isDisplayable() {
        return enabled;
    }

    @NonNull
    @Override
    public final String getLabel() {
        // equals is called on the literal, so a null widgetId gives false and an empty label
        // rather than throwing.
        return "Baby_product_tool".equals(widgetId)
                ? "3637e7deff874aa6a58b1b5a390abe53"
                : "";
    }

    @NonNull
    @Override
    public final String getDescription() {
        return "Tools";
    }

    @NonNull
    @Override
    public final String getLink() {
        return "Baby_product_tool".equals(widgetId) ? "product_categories" : "";
    }

    @Nullable
    @Override
    public final String getSubtitle() {
        return widgetId;
    }

    @Nullable
    @Override
    public final String getImageUrl() {
        return "tools";
    }

    @Override
    public final void onFirstScreenView() {
        getTracker().trackScreenView(requireActivity(), widgetId,
                "Tools", null);
    }

    @Override
    public final void onScreenTracked() {
        // Only the "Baby_product_tool" widget sends the extra page-level screen view; other ids
        // send nothing here.
        if ("Baby_product_tool".equals(widgetId)) {
            getTracker().trackScreenViewPage(this);
        }
    }

    @Override
    @NonNull
    public final ScreenSourceContext getTrackingInfo() {
        // The section comes from the current request's mode, so getCurrentRequest must return a
        // request whenever tracking info is built.
        ScreenSourceContext context = new ScreenSourceContext(getParentTrackingInfo());
        context.subSource = "tools";
        context.section = TrackingManager.modeName(getCurrentRequest().getMode());
        context.pageType = "baby_products";
        return context;
    }
}
