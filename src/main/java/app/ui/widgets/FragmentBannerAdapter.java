/*
 * A banner ads adapter built from a fragment callback with mode 1
 * (BannerSlotIndexHelper.DEFAULT_MODE), placing its slot by the banner rule.
 */
package app.ui.widgets;

import com.zennezo.ui.fragment.ProfileLoaderCallbacks2;
import com.zennezo.ui.view.AdsLinearLayout;

public class FragmentBannerAdapter extends BannerAdsAdapter {

    public FragmentBannerAdapter(ProfileLoaderCallbacks2 fragment) {
        super(fragment, BannerSlotIndexHelper.DEFAULT_MODE);
    }

    /**
     * Final, so subclasses keep the banner placement; childCount is ignored.
     */
    @Override
    public final int findPosition(AdsLinearLayout container, int index, int childCount) {
        return BannerSlotIndexHelper.findBannerSlotIndex(container, index);
    }
}
