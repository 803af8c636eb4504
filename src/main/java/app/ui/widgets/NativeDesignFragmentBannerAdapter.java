/*
 * Uses the same native-design layout, holder and FLUID ad sizes as NativeDesignBannerAdapter, but
 * is built from a fragment callback in mode 1 and keeps the inherited final banner placement.
 */
package app.ui.widgets;

import android.view.View;

import com.google.android.gms.ads.AdSize;
import com.zennezo.R;
import com.zennezo.ad.AdUtils;
import com.zennezo.ad.BannerAdRequest;
import com.zennezo.ad.viewholders.BannerAdsViewHolder;
import com.zennezo.ad.viewholders.BannerNativeDesignAdsViewHolder;
import com.zennezo.ui.fragment.ItemCallback;
import com.zennezo.ui.fragment.ProfileLoaderCallbacks2;
import com.zennezo.ui.view.AdsLinearLayout;

public final class NativeDesignFragmentBannerAdapter extends FragmentBannerAdapter {

    public NativeDesignFragmentBannerAdapter(ProfileLoaderCallbacks2 fragment) {
        super(fragment);
    }

    /**
     * The cast relies on createHolder below always building a BannerNativeDesignAdsViewHolder.
     */
    @Override
    public void bindHolder(BannerAdsViewHolder holder, BannerAdRequest adRequest) {
        ((BannerNativeDesignAdsViewHolder) holder).bindView(adRequest, statePool);
    }

    @Override
    public AdSize[] getAdSizes(int trimester) {
        return AdUtils.generateAdSizes(trimester, AdSize.FLUID);
    }

    /**
     * The container serves only for layout parameters; getInflater(container) supplies the
     * inflater.
     */
    @Override
    public View createView(AdsLinearLayout container) {
        return getInflater(container).inflate(R.layout.ad_banner_native_design_layout, container, false);
    }

    @Override
    public BannerAdsViewHolder createHolder(View v, ItemCallback callback) {
        return new BannerNativeDesignAdsViewHolder(v, callback);
    }
}
