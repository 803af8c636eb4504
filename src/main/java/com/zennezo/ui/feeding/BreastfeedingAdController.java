/*
 * Connects the feeding native-ad logic to the breastfeeding panel. Ad loading and display go
 * through the superclass with the second fragment and the fixed int 1, while closing an ad calls
 * back into the first fragment kept here.
 */
package com.zennezo.ui.feeding;

import com.zennezo.ad.CorrelatorProvider;
import app.imageloader.ImageLoader;

public final class BreastfeedingAdController extends FeedingAdController {
    /**
     * Fragment told when an ad closes; it may differ from the fragment given to the superclass.
     */
    public final BreastFeedingPanelFragment panelFragment;

    public BreastfeedingAdController(BreastFeedingPanelFragment breastFeedingPanelFragment, BreastFeedingPanelFragment breastFeedingPanelFragment2, CorrelatorProvider correlatorProvider, ImageLoader imageLoader) {
        super(breastFeedingPanelFragment2, 1, correlatorProvider, imageLoader);
        this.panelFragment = breastFeedingPanelFragment;
    }

    @Override // com.zennezo.ui.feeding.FeedingAdController
    public final void onAdClosed() {
        BreastFeedingPanelFragment breastFeedingPanelFragment = this.panelFragment;
        // The screen is tracked again once the ad is closed (as TrackerRefreshTask does).
        breastFeedingPanelFragment.onFirstScreenView();
    }
}
