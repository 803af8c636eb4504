package com.zennezo.ui.fragment;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.zennezo.utils.DataLoader;

import java.util.List;

import app.adapter2.ModuleAdapter;
import app.helpers.ConfigHelpers;
import schedule.ScheduleMatcher;
import schedule.StringScheduleModule;

/**
 * Loader 9 of ParentingFeedFragment, run for the period of the child's age only: the promo module
 * schedule (DataLoader kind 1). The first scheduled module the parenting feed's chain accepts goes
 * to the fragment's loadPromoWidget, which loads its widget (loader 8); without one the promo row is
 * cleared. The pregnancy summary does the same with its loader 18, the older TodayFragment with its
 * promo module loader (also id 9).
 */
public final class PromoScheduleLoaderCallbacks implements LoaderManager.LoaderCallbacks<Object> {

    public final ParentingFeedFragment fragment;

    public PromoScheduleLoaderCallbacks(@NonNull ParentingFeedFragment fragment) {
        this.fragment = fragment;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        if (id != 9) {
            throw new IllegalArgumentException("Unsupported loader id=" + id);
        }
        return (Loader<Object>) (Loader<?>) new DataLoader(fragment.requireContext(), 1);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Object> loader, Object data) {
        final ParentingFeedFragment fragment = this.fragment;
        // Results arriving after the fragment left its host are dropped.
        if (loader.getId() != 9 || fragment.getHost() == null) {
            return;
        }
        List<?> modules = (List<?>) data;
        // The parenting feed's chain has no week limit: any module in its date range whose widget
        // is set qualifies.
        ScheduleMatcher matcher = ConfigHelpers.buildDefaultChain(fragment.requireContext());
        StringScheduleModule schedule = modules != null
                ? (StringScheduleModule) matcher.select(modules) : null;
        if (schedule != null) {
            fragment.loadPromoWidget(schedule);
            return;
        }
        ModuleAdapter adapter = fragment.feedAdapter;
        if (adapter != null && adapter.videoCarousel != null) {
            adapter.videoCarousel = null;
            adapter.rebuildItems();
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Object> loader) {
    }
}
