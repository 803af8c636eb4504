/*
 * Hosts a ViewPager2 of tabs whose TabLayout is placed in the host's app bar instead of in this
 * fragment's layout. onAttach resolves the AppBarProvider host and creates the custom-tabs
 * observer. onCreateView adds the tab strip to the app bar and returns the pager layout as the
 * view. onViewCreated connects the adapter, a TabLayoutMediator and a binder to the pager.
 * onDestroyView removes the tabs from the app bar and detaches the binder, and onDetach drops the
 * host. User swiping between pages is disabled.
 */
package com.zennezo.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.lansano.otpublishers.headless.UI.TVUI.datautils.a_2;
import com.zennezo.R;
import com.zennezo.ui.AppBarProvider;
import com.zennezo.ui.ScrollOffsetProvider;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.CustomTabsLifecycleObserver;
import com.zennezo.utils.CustomTabsProvider;

import app.adapter2.TabPagerAdapter;
import cache.KeyValueStore;
import cache.StoreProvider;
import app.view.insets.EdgeToEdgeKt;
import app.tracking4.ContentItem;
import app.tracking4.ContentSource;
import app.tracking4.NullSafeContentItem;
import app.util2.AppUtils;

public class TabbedFragment extends BaseFragment implements CustomTabsProvider,
        StoreProvider, ScrollOffsetProvider, ContentSource {
    public static final int DEFAULT_TAB_INDEX = 0;

    public AppBarProvider host;
    public TabPagerAdapter pagerAdapter;
    public ViewPager2 pager;
    public TabLayout tabs;

    /**
     * getContent returns this object, and onViewCreated hands it to the binder.
     */
    public final NullSafeContentItem pageState = new NullSafeContentItem();

    public KeyValueStore analyticsHelper;
    public CustomTabsLifecycleObserver viewHelper;
    public a_2 tabLayoutBinder;

    @NonNull
    @Override
    public final ContentItem getContent() {
        return pageState;
    }

    /**
     * Returns a color resource value as the offset.
     */
    @Override
    public final int getScrollOffset() {
        return ContextCompat.getColor(requireContext(),
                R.color.scroll_to_top_threshold_color);
    }

    @NonNull
    @Override
    public final KeyValueStore getStore() {
        // Obtained on the first getStore call and reused afterwards.
        if (analyticsHelper == null) {
            analyticsHelper = AppUtils.obtainViewModel(this);
        }
        return analyticsHelper;
    }

    @Override
    public final CustomTabsLifecycleObserver getCustomTabsConnector() {
        return viewHelper;
    }

    @Override
    public final void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Created at attach time from the activity. getCustomTabsConnector returns null until this
        // runs.
        viewHelper = new CustomTabsLifecycleObserver(requireActivity());
        host = CommonUtils.requireCallbackHost(this,
            AppBarProvider.class);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        final Context context = getContext();
        LayoutInflater tabInflater = inflater.cloneInContext(context);
        ViewGroup appBar = host.getAppBarLayout();
        // With attachToRoot false, the TabLayout is inflated with layout params from the app bar
        // and added explicitly on the next line.
        tabs = (TabLayout) tabInflater.inflate(R.layout.tabbed_header, appBar, false);
        appBar.addView(tabs);

        EdgeToEdgeKt.setupTabInsets(tabs);

        View rootView = inflater.inflate(R.layout.fragment_view_pager, container, false);
        return rootView;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // onCreateView adds a new TabLayout to the app bar each time. Removing it here keeps tab
        // strips from piling up when the view is recreated.
        host.getAppBarLayout().removeView(tabs);

        // Detach the tab binder from the pager
        a_2 binder = tabLayoutBinder;
        if (binder != null && binder.a) {
            binder.a = false;
            ViewPager2 pager = (ViewPager2) binder.b;
            pager.unregisterOnPageChangeCallback((ViewPager2.OnPageChangeCallback) binder.e);
            ((NullSafeContentItem) binder.d).delegate = null;
        }
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        // onCreateView and onDestroyView use host, so it is valid only between onAttach and this
        // point.
        host = null;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentManager fm = getChildFragmentManager();
        // Pager pages are child fragments, tied to this fragment's lifecycle rather than its view
        // lifecycle.
        pagerAdapter = new TabPagerAdapter(view.getContext(), fm, getLifecycle(),
            0);

        ViewPager2 pager = this.pager = view.findViewById(R.id.view_pager);
        pager.setAdapter(pagerAdapter);

        // Users cannot swipe between pages. Selecting a tab still changes the page through the
        // mediator.
        pager.setUserInputEnabled(false);

        // attach() must come after setAdapter, because TabLayoutMediator throws if the pager has
        // no adapter when it attaches.
        new TabLayoutMediator(tabs, pager, new LinearDuration(this, 2)).attach();

        tabLayoutBinder = new a_2(pager, fm, pageState);
        tabLayoutBinder.f();
    }
}
