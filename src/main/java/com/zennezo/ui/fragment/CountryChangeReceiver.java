package com.zennezo.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.adapter2.ModuleAdapter;

/**
 * Re-reads the daily deals feed state of the current user when it changes
 * (IntentActions.ACTION_DAILY_DEALS_STATE_CHANGED, registered by ParentingFeedFragment while its
 * view exists), as the fragment reads it in onViewCreated. Its one creator passes kind 1 with a
 * ParentingFeedFragment owner.
 */
public final class CountryChangeReceiver extends BroadcastReceiver {

    public final ParentingFeedFragment owner;
    public final int kind;

    public CountryChangeReceiver(ParentingFeedFragment owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        ParentingFeedFragment fragment = owner;
        // The state object exists from onViewCreated to onDestroyView, the span the receiver is
        // registered for.
        boolean stale = fragment.countryProvider.isStale(fragment.presenter.getAuthState().userId);
        fragment.countrySupported = stale;
        ModuleAdapter adapter = fragment.feedAdapter;
        // The list is rebuilt only when the flag actually changed.
        if (adapter != null && adapter.promoEnabled != stale) {
            adapter.promoEnabled = stale;
            adapter.rebuildItems();
        }
    }
}
