/*
 * Runs the Discover screen's display-ad request loader under id 7. Options come from the
 * fragment's createAdOptions, with the fragment's adPositions as expected banner positions and one
 * slot-parameter bundle per position, matched by index. Results go to setAdItems, and an outcome
 * carrying an exception also destroys the loader. A reset of id 7 clears the ad items.
 */
package app.community2;

import com.zennezo.ui.fragment.discover.CommunityDiscoverFragment;
import android.os.Bundle;

import app.taskloader.Loader;

import com.zennezo.ad.AdManager;
import com.zennezo.ad.AdOptions;
import com.zennezo.ad.DisplayAdRequestsLoader;
import com.zennezo.ui.NavigationUtils;
import com.zennezo.utils.Outcome;

import java.util.List;

import loader2.LoaderCallbacks;
import loader2.LoaderManager;

public final class DisplayAdLoaderCallbacks implements LoaderCallbacks {

    public final CommunityDiscoverFragment fragment;

    public DisplayAdLoaderCallbacks(CommunityDiscoverFragment host) {
        this.fragment = host;
    }

    @Override
    public final Loader onCreateLoader(int id, Bundle args) {
        if (id == 7) {
            CommunityDiscoverFragment host = this.fragment;
            AdOptions.Builder builder = CommunityDiscoverFragment.createAdOptions(host);
            // set expected positions.
            builder.setBannerNativeDesignExpectedPositions(host.adPositions);
            // set extra params.
            for (int i = 0; i < host.adPositions.length; i++) {
                Bundle extra = AdManager.buildCommunityDiscoveryNativeAdPositionSlotParameters(host.adPositions[i]);
                builder.setExtraParams(i, extra);
            }
            return new DisplayAdRequestsLoader(host.requireContext(), builder.build());
        }
        return null;
    }

    @Override
    public final void onLoadFinished(Loader loader, Object data) {
        Outcome outcome = (Outcome) data;
        int loaderId = loader.getId();
        if (loaderId == 7) {
            List items = (List) outcome.getValue();
            CommunityDiscoverFragment host = this.fragment;
            // The value is passed on even when the outcome carries an exception, so it may be null
            // then.
            host.setAdItems(items);
            if (outcome.getException() != null) {
                // After an error the loader is destroyed, so a later init starts a new request. No
                // attach check is made here, unlike NativeAdLoaderCallbacks.
                NavigationUtils.destroyLoader(LoaderManager.create(host), loaderId);
            }
        }
    }

    @Override
    public final void onLoaderReset(Loader loader) {
        if (loader.getId() == 7) {
            this.fragment.setAdItems(null);
        }
    }
}
