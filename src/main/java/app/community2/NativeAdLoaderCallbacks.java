/*
 * Runs the Discover screen's native-ad loader under id 8. Its AdOptions carry the fragment's
 * adPositions as expected positions, the ad-choices placement for this context and one
 * slot-parameter bundle per position. When the ad strategy supports covers, cover media is also
 * enabled on all those positions. A result without an exception goes to setCommunityItems, while
 * an exception clears the items and destroys the loader if the fragment is attached. Any reset
 * clears the items too.
 */
package app.community2;

import com.zennezo.ui.fragment.discover.CommunityDiscoverFragment;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import app.taskloader.Loader;

import com.zennezo.ad.AdManager;
import com.zennezo.ad.AdOptions;
import com.zennezo.ad.AdUtils;
import com.zennezo.ad.NativeAdLoader;
import com.zennezo.ui.NavigationUtils;
import com.zennezo.utils.Outcome;

import java.util.List;

import loader2.LoaderCallbacks;
import loader2.LoaderManager;

public final class NativeAdLoaderCallbacks implements LoaderCallbacks {

    public final CommunityDiscoverFragment fragment;

    public NativeAdLoaderCallbacks(@NonNull CommunityDiscoverFragment host) {
        this.fragment = host;
    }

    @Override
    public final Loader onCreateLoader(int id, Bundle args) {
        if (id == 8) {
            CommunityDiscoverFragment host = this.fragment;
            // getContext() returns null when the fragment is not attached, while the
            // requireContext() call below throws in that case.
            Context context = host.getContext();
            AdOptions.Builder builder = CommunityDiscoverFragment.createAdOptions(host);
            // set expected positions.
            int[] adPositions = host.adPositions;
            builder.setExpectedPositions(adPositions);
            // set ad choices position.
            builder.setAdChoicesPosition(AdUtils.getAdChoices(host.requireContext()));
            // set extra params.
            for (int i = 0; i < host.adPositions.length; i++) {
                Bundle extra = AdManager.buildCommunityDiscoveryNativeAdPositionSlotParameters(host.adPositions[i]);
                builder.setExtraParams(i, extra);
            }
            // native ads covers
            if (host.adStrategy.isCoverSupported()) {
                // Covers use the same array as the expected positions, so cover media is enabled
                // for every expected slot.
                builder.setCoverMediaEnabledPositions(adPositions);
            }
            return new NativeAdLoader(context, builder.build());
        }
        return null;
    }

    @Override
    public final void onLoadFinished(Loader loader, Object data) {
        Outcome outcome = (Outcome) data;
        int loaderId = loader.getId();
        if (loaderId == 8) {
            Exception ex = outcome.getException();
            CommunityDiscoverFragment host = this.fragment;
            // Items are taken only from outcomes without an exception; otherwise the value is
            // ignored and null is set.
            if (ex == null) {
                host.setCommunityItems((List) outcome.getValue());
            } else {
                host.setCommunityItems(null);
                // The host check keeps a LoaderManager from being created for a detached fragment.
                if (host.getHost() != null) {
                    NavigationUtils.destroyLoader(LoaderManager.create(host), loaderId);
                }
            }
        }
    }

    @Override
    public final void onLoaderReset(Loader loader) {
        // Unlike DisplayAdLoaderCallbacks, this does not check the loader id.
        fragment.setCommunityItems(null);
    }
}
