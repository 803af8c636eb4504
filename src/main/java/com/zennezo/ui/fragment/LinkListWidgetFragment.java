/*
 * Shows a list of links loaded for a widget id, or skips the list and opens a link directly when
 * there is nothing to choose between. Callers fill a Bundle with putWidgetExtras and
 * putTrackingParams and pass it to getInstance. onCreate reads the fallback link and tracking
 * values from that Bundle, and onViewCreated sets up the RecyclerView and starts loader 0 with the
 * same Bundle. The loader callbacks build a GlobalLinkListWidgetLoader from the widget id and the
 * current account, hide the progress view when the load ends, and pass the result to showWidget.
 * With zero links the fallback link opens, with one link that link opens, and in both cases the
 * hosting activity finishes; with two or more the action bar title becomes the widget header and
 * the adapter receives the data.
 */
package com.zennezo.ui.fragment;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.ZenneZoConfig;
import com.zennezo.content.model.articles.LinkListWidget;
import com.zennezo.content.model.articles.WidgetLinkItem;
import com.zennezo.net.loaders.GlobalLinkListWidgetLoader;
import com.zennezo.tracking.TrackingManager2Helper;
import com.zennezo.ui.LoaderUtils;
import com.zennezo.ui.adapter.EntryClickListener;
import com.zennezo.ui.adapter.LinkListWidgetAdapter;
import com.zennezo.ui.decoration.FirstLastItemPaddingDecoration;
import com.zennezo.ui.decoration.GroupsItemDividerDecoration;
import com.zennezo.ui.decoration.MaxWidthDecoration;
import com.zennezo.utils.LoaderResponse;
import com.zennezo.utils.UriOpenHelper;
import com.qualalia.view.R;

public class LinkListWidgetFragment extends BaseAccountFragment {

    /**
     * Key for the widget id in the arguments Bundle; onCreateLoader reads it back through
     * getWidgetIdKey.
     */
    public static final String EXTRA_WIDGET_ID =
            "GlobalWidgetFragment".concat(".WIDGET_ID");

    /**
     * Key for the link that showWidget opens when the loaded widget has no links at all.
     */
    public static final String EXTRA_FALLBACK_LINK =
            "GlobalWidgetFragment".concat(".FALLBACK_LINK");

    /**
     * Draws a divider under every row except the last one, judged only by the adapter's total item
     * count.
     */
    public static class LinkListDividerDecoration
            extends GroupsItemDividerDecoration<LinkListWidgetAdapter> {

        public LinkListDividerDecoration(@NonNull Context context,
                                         @NonNull LinkListWidgetAdapter adapter) {
            super(context, adapter);
        }

        @Override
        public boolean applyDivider(LinkListWidgetAdapter adapter, int groupIndex, int childIndex) {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean applyDivider(int groupIndex, int childIndex) {
            // Rows run from 0 to getItemCount() - 1, so with 3 items rows 0 and 1 get a divider
            // and row 2 does not; the group index plays no part.
            return childIndex < mAdapter.getItemCount() - 1;
        }
    }

    /**
     * Bound once, so the adapter created in onViewCreated always gets the same listener instance.
     */
    public final @NonNull EntryClickListener<WidgetLinkItem> itemClickListener =
            this::onItemClicked;

    /**
     * Read from the arguments in onCreate; it is null when the caller never put
     * EXTRA_FALLBACK_LINK.
     */
    public String fallbackLink;
    public String trackingScreen;

    /**
     * Defaults to true when the arguments carry no value, the same default onCreateLoader uses.
     */
    public boolean trackingAllowed;

    public LinkListWidgetAdapter adapter;

    /**
     * Set in onViewCreated. loadWidget shows it and the loader callbacks hide it, so both need the
     * view to exist first.
     */
    public View progressView;

    public final LoaderManager.LoaderCallbacks<LoaderResponse<LinkListWidget>> loaderCallbacks = new LoaderManager.LoaderCallbacks<LoaderResponse<LinkListWidget>>() {

        @Override
        @NonNull
        public Loader<LoaderResponse<LinkListWidget>> onCreateLoader(int id, @Nullable Bundle args) {
            // The Bundle here is the one loadWidget passes to initLoader, which is the fragment's
            // arguments.
            String widgetId = args.getString(getWidgetIdKey());
            Account account = getAccountInfo().account;
            boolean trackingAllowed = args.getBoolean(ZenneZoConfig.Intent.EXTRA_TRACKING_ALLOWED, true);
            return new GlobalLinkListWidgetLoader(requireContext(), account, widgetId, trackingAllowed);
        }

        @Override
        public void onLoadFinished(@NonNull Loader<LoaderResponse<LinkListWidget>> loader,
                                   LoaderResponse<LinkListWidget> data) {
            // Progress is hidden before showWidget runs, because showWidget may finish the
            // activity.
            getProgressView(LinkListWidgetFragment.this).setVisibility(View.GONE);
            // getData() may give null; showWidget counts a null widget as zero links and opens the
            // fallback link.
            deliverWidget(LinkListWidgetFragment.this, data.getData());
        }

        @Override
        public void onLoaderReset(@NonNull Loader<LoaderResponse<LinkListWidget>> loader) {
            getProgressView(LinkListWidgetFragment.this).setVisibility(View.GONE);
        }
    };


    /**
     * The extras Bundle becomes the arguments as it is; onCreate and the loader later read the
     * keys written by putWidgetExtras and putTrackingParams.
     */
    public static @NonNull Fragment getInstance(@Nullable Bundle extras) {
        Fragment fragment = new LinkListWidgetFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    /**
     * Writes the three values that onCreate and onCreateLoader read back under the same keys.
     */
    public static void putWidgetExtras(@NonNull Bundle to,
                                       @NonNull String widgetId,
                                       @NonNull String fallbackLink,
                                       boolean trackingAllowed) {
        to.putString(EXTRA_WIDGET_ID, widgetId);
        to.putString(EXTRA_FALLBACK_LINK, fallbackLink);
        to.putBoolean(ZenneZoConfig.Intent.EXTRA_TRACKING_ALLOWED, trackingAllowed);
    }

    public static void putTrackingParams(@NonNull Bundle to, @NonNull String trackingScreen) {
        to.putString(ZenneZoConfig.Intent.EXTRA_TRACKING_SCREEN, trackingScreen);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_link_list_widget, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view,
                              @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressView = view.findViewById(R.id.progress);
        RecyclerView recyclerView = view.findViewById(R.id.recycler);
        // Decorations act in the order they are added: width limit first, then dividers, then
        // extra padding on the first and last items.
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        adapter = new LinkListWidgetAdapter(requireContext(), itemClickListener);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new MaxWidthDecoration(requireContext()));
        recyclerView.addItemDecoration(new LinkListDividerDecoration(requireContext(), adapter));
        recyclerView.addItemDecoration(new FirstLastItemPaddingDecoration(requireContext(), R.dimen.default_vertical_margin_between_fields2_small));

        // With restart false, initLoader reuses an existing loader 0 and its result after
        // recreation instead of fetching again.
        loadWidget(false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle arguments = requireArguments();
        fallbackLink = arguments.getString(EXTRA_FALLBACK_LINK);
        trackingScreen = arguments.getString(ZenneZoConfig.Intent.EXTRA_TRACKING_SCREEN);
        trackingAllowed = arguments.getBoolean(ZenneZoConfig.Intent.EXTRA_TRACKING_ALLOWED, true);
    }

    @Override
    @Nullable
    public String getTrackingSection() {
        return "Tools";
    }

    @Override
    @Nullable
    public String getTrackingScreen() {
        return trackingScreen;
    }

    @Override
    public boolean isTrackingAllowed() {
        return trackingAllowed;
    }

    @Override
    public void onTrackPage() {
        getTrackingManager().trackScreen(requireActivity(), getTrackingScreen(), getTrackingSection());
    }

    public final void showWidget(@Nullable LinkListWidget data) {
        // A null widget counts as zero links, so data is only dereferenced in case 1 and the
        // default case, where it cannot be null.
        int itemsCount = data == null ? 0 : data.getLinks().size();
        switch (itemsCount) {
            case 0: {
                // show nothing, open fallback link
                openLinkAndFinish(fallbackLink);
            }
            break;

            case 1: {
                // show nothing, open the only link
                openLinkAndFinish(data.getLinks().get(0).getAnchorLink());
            }
            break;

            // Two or more links: with 3 links, for example, the header becomes the title and all 3
            // rows go to the adapter.
            default: {
                ActionBar actionBar = ((AppCompatActivity) requireActivity()).getSupportActionBar();
                if (actionBar != null) {
                    actionBar.setDisplayShowTitleEnabled(true);
                    actionBar.setTitle(data.getHeader());
                }
                this.adapter.setLinksListWidget(data);
            }
        }
    }

    public final void loadWidget(boolean restart) {
        LoaderManager lm = LoaderManager.getInstance(this);
        if (restart) {
            // Destroying loader 0 first makes the following initLoader build a new loader and
            // fetch again rather than hand back the cached result.
            LoaderUtils.destroyLoader(lm, 0);
        }
        progressView.setVisibility(View.VISIBLE);
        lm.initLoader(0, getArguments(), loaderCallbacks);
    }

    /**
     * The activity finishes right after the intent starts, even when openLink found no intent to
     * start.
     */
    public final void openLinkAndFinish(String link) {
        openLink(link);
        requireActivity().finish();
    }

    /**
     * When UriOpenHelper builds no intent for the link, nothing opens and no error is reported.
     */
    public final void openLink(@NonNull String link) {
        Intent intent = UriOpenHelper.getInstance()
                .uri(link)
                .trackingProvider(this)
                .build(requireContext());
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Opens the tapped link; the tap is reported only when tracking is allowed, using the screen
     * name and a title prepared by TrackingManager2Helper.
     */
    private void onItemClicked(View view, WidgetLinkItem item) {
        openLink(item.getAnchorLink());
        if (isTrackingAllowed()) {
            getTrackingManager()
                    .trackToolCategoryTap(
                            getTrackingScreen(), TrackingManager2Helper.prepareTrackingTitle(item.getTitle()));
        }
    }

    /**
     * Static helpers like this one let the anonymous loader callbacks reach the fragment's
     * members.
     */
    public static void deliverWidget(LinkListWidgetFragment target, LinkListWidget data) {
        target.showWidget(data);
    }

    public static String getWidgetIdKey() {
        return EXTRA_WIDGET_ID;
    }

    public static View getProgressView(LinkListWidgetFragment target) {
        return target.progressView;
    }
}
