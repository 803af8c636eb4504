/*
 * Pager adapter that turns each SearchActivity.Info into one page. Titles are resolved from the
 * infos' string resources once in the constructor, the page count is the number of titles, and
 * each fragment is built by reflection from the info's class and given the info's arguments.
 */
package com.zennezo.ui.adapter;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.zennezo.ui.SearchActivity;
import com.zennezo.utils.log.Log;

import java.util.List;

public class CommunityGlobalSearchAdapter extends FragmentStateAdapter {

    public final List<SearchActivity.Info> infos;
    public final String[] titles;

    public CommunityGlobalSearchAdapter(
            @NonNull Context context,
            @NonNull FragmentManager fragmentManager,
            @NonNull Lifecycle lifecycle,
            @NonNull List<SearchActivity.Info> infos
    ) {
        super(fragmentManager, lifecycle);
        // Titles are looked up eagerly with the given context, so getPageTitle needs no context
        // later; the list itself is kept by reference.
        final int size = infos.size();
        titles = new String[size];
        this.infos = infos;
        for (int index = 0; index < size; index++) {
            titles[index] = context.getString(infos.get(index).getTitleResId());
        }
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        final SearchActivity.Info info = infos.get(position);
        final Fragment fragment;
        final String tag = "CommunityGlobalSearchAdapter";

        try {
            // Reflective creation needs an accessible no-argument constructor on the fragment
            // class.
            fragment = (Fragment) info.getFragmentClass().newInstance();
        } catch (IllegalAccessException | InstantiationException e) {
            Log.crashlytics(tag, "Unable to create fragment", e);
            return null;
        }

        fragment.setArguments(info.getArgs());

        return fragment;
    }

    @Override
    public int getItemCount() {
        return titles.length;
    }

    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
