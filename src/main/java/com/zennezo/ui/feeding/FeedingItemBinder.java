/*
 * Click listener that saves a session on the breastfeeding panel fragment, using the entry and
 * events captured at construction. The fragment is held through WeakClickListener and comes back
 * as the click's object, which is cast to the panel fragment before saving.
 */
package com.zennezo.ui.feeding;

import android.view.View;

import app.activity.BreastEntry;
import app.breastfeeding.Event;
import com.zennezo.ui.WeakClickListener;

public final class FeedingItemBinder extends WeakClickListener {
    public final BreastEntry adapterItem;
    public final Event[] items;

    public FeedingItemBinder(BreastFeedingPanelFragment breastFeedingPanelFragment, BreastEntry breastEntry, Event[] eventArr) {
        super(breastFeedingPanelFragment);
        this.adapterItem = breastEntry;
        this.items = eventArr;
    }

    @Override // com.zennezo.ui.WeakClickListener
    public final void onViewClicked(View view, Object obj) {
        BreastFeedingPanelFragment breastFeedingPanelFragment = (BreastFeedingPanelFragment) obj;
        String str = BreastFeedingPanelFragment.LOG_TAG;
        breastFeedingPanelFragment.saveSession(this.adapterItem, this.items);
    }
}
