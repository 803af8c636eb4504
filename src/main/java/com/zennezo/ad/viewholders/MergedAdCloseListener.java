package com.zennezo.ad.viewholders;

/**
 * Callback for entity which receives close action.
 */
public interface MergedAdCloseListener extends OnBannerAdCloseListener,OnNativeAdCloseListener {
}
