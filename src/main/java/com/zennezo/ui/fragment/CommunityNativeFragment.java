/*
 * Hosts the native community home screen as swipeable pages. It puts a tab strip into the app bar
 * supplied by the host and fills a ViewPager2 from CommunityHomePageAdapter. TabLayoutMediator
 * links the two, so tab titles come from the adapter's page titles. The app bar provider and
 * custom tabs helper are obtained in onAttach, and the tab strip is added in onCreateView and
 * removed in onDestroyView. initUI runs from onViewCreated, after the tab strip exists, and
 * storage is created lazily on first request.
 */
package com.zennezo.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.zennezo.ui.AppBarProvider;
import com.zennezo.ui.adapter.CommunityHomePageAdapter;
import com.zennezo.ui.storage.Storage;
import com.zennezo.ui.storage.StorageFactory;
import com.zennezo.ui.storage.StorageOwner;
import com.zennezo.utils.CallbackUtils;
import com.zennezo.utils.ChromeCustomTabs;
import com.zennezo.utils.FragmentUtils;
import com.qualalia.view.R;

/**
 * Fragment adapted to handle native community screen inside view pager tabs
 */
public class CommunityNativeFragment
        extends Fragment
        implements ChromeCustomTabs.ChromeCustomTabsProvider, StorageOwner {
    public static final String TAG = FragmentUtils.getTag(CommunityNativeFragment.class);

    public ChromeCustomTabs customTabs;
    public AppBarProvider appBarProvider;

    public CommunityHomePageAdapter homePageAdapter;

    public ViewPager2 viewPager;
    public TabLayout tabLayout;

    public Storage storage;

    @NonNull
    @Override
    public Storage getStorage() {
        // Created on the first call and reused afterwards, so every caller gets the same instance.
        if (storage == null) {
            storage = StorageFactory.getInstance(this);
        }
        return storage;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        customTabs = new ChromeCustomTabs(requireActivity());
        appBarProvider = CallbackUtils.getCallback(this, AppBarProvider.class);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Context context = getContext();
        // The inflater is cloned in the fragment's own context, so the tab strip picks up that
        // context's theme rather than the one the incoming inflater carries.
        LayoutInflater themedInflater = inflater.cloneInContext(context);

        ViewGroup toolbarLayout = appBarProvider.getAppBarLayout();
        // attachToRoot is false, so inflate returns the TabLayout itself for the cast, and the
        // strip is then added to the app bar explicitly.
        tabLayout = (TabLayout) themedInflater.inflate(R.layout.action_bar_tabs, toolbarLayout, false);

        toolbarLayout.addView(tabLayout);

        return inflater.inflate(R.layout.fragment_community_home, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This pairs with the addView in onCreateView, so recreating the view does not stack a
        // second tab strip in the app bar.
        appBarProvider.getAppBarLayout().removeView(tabLayout);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        appBarProvider = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI(view);
    }

    @Nullable
    @Override
    public ChromeCustomTabs getCustomTabs() {
        return customTabs;
    }

    public final void initUI(@NonNull View v) {
        homePageAdapter = new CommunityHomePageAdapter(v.getContext(), getChildFragmentManager(), getLifecycle());

        viewPager = v.findViewById(R.id.viewpager);
        viewPager.setAdapter(homePageAdapter);

        // Relies on the tabLayout created in onCreateView, and the mediator asks setTabTitle for
        // each position's label.
        new TabLayoutMediator(tabLayout, viewPager,
                (tab, position) -> setTabTitle(tab, position))
                .attach();
    }

    private void setTabTitle(TabLayout.Tab tab, int position) {
        tab.setText(homePageAdapter.getPageTitle(position));
    }

    public static CommunityNativeFragment getInstance() {
        return new CommunityNativeFragment();
    }
}
