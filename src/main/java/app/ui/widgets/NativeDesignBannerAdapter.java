/*
 * A banner ads adapter that inflates the native-design banner layout, requests ad sizes built with
 * AdSize.FLUID and places its slot right after the last non-ad child.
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
import com.zennezo.ui.view.AdsLinearLayout;

public final class NativeDesignBannerAdapter extends BannerAdsAdapter {

    public NativeDesignBannerAdapter(ItemCallback callback, int adHolderState) {
        super(callback, adHolderState);
    }

    /**
     * For index 0 returns one past the last non-ad child; childCount is ignored.
     */
    @Override
    public int findPosition(AdsLinearLayout container, int index, int childCount) {
        return SlotIndexHelper.findSlotIndex(container, index);
    }

    /**
     * The cast holds because createHolder always builds a BannerNativeDesignAdsViewHolder;
     * statePool comes from the base adapter.
     */
    @Override
    public void bindHolder(BannerAdsViewHolder holder, BannerAdRequest adRequest) {
        ((BannerNativeDesignAdsViewHolder) holder).bindView(adRequest, statePool);
    }

    @Override
    public AdSize[] getAdSizes(int trimester) {
        return AdUtils.generateAdSizes(trimester, AdSize.FLUID);
    }

    @Override
    public View createView(AdsLinearLayout container) {
        return getInflater(container).inflate(R.layout.ad_banner_native_design_layout, container, false);
    }

    @Override
    public BannerAdsViewHolder createHolder(View v, ItemCallback callback) {
        return new BannerNativeDesignAdsViewHolder(v, callback);
    }
}
