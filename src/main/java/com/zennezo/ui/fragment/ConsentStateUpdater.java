package com.zennezo.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.adapter2.PregnancyModeAdapter;

/**
 * Re-reads the daily deals feed state of the current user when it changes
 * (IntentActions.ACTION_DAILY_DEALS_STATE_CHANGED, registered by PregnancySummaryFragment), as the
 * fragment reads it when it starts. Its one creator passes type 0 with a PregnancySummaryFragment
 * owner.
 */
public final class ConsentStateUpdater extends BroadcastReceiver {

    public final int type;
    public final BaseCallbackFragment owner;

    public ConsentStateUpdater(BaseCallbackFragment owner, int type) {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        PregnancySummaryFragment fragment = (PregnancySummaryFragment) owner;
        // Needs a current account, because the user id is read without a null check.
        boolean stale = fragment.getDailyDealsFeedState().isStale(fragment.presenter.getAuthState().userId);
        fragment.setDailyDealsStale(stale);
        PregnancyModeAdapter adapter = fragment.adapter;
        // The list is rebuilt only when the flag actually changed. With no adapter, only the
        // fragment field is updated.
        if (adapter != null && adapter.promoFlag != stale) {
            adapter.promoFlag = stale;
            adapter.rebuildItems();
        }
    }
}
