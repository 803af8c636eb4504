package app.ui.widgets;

import com.google.android.gms.ads.AdSize;

/**
 * Both native-design adapters return AdUtils sizes for the trimester with AdSize.FLUID.
 */
public interface BannerAdSlotCallbacks extends AdSlotCallbacks {

    /**
     * Request ad sizes prior to work with the views.
     */
    AdSize[] getAdSizes(int trimester);

}
