/*
 * Adapts banner ad work to a single-argument callback, and the constructor used fixes the action,
 * so what each field holds depends on it. Action 0 passes a bidder list, with the builder and the
 * downstream callback, to the request's bidder resolution. Action 1 loads the finished ad request
 * into the view holder's ad view.
 */
package com.zennezo.ad;

import app.callback.AdResultCallback;

import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.zennezo.ad.viewholders.BannerAdsViewHolder;

import java.util.List;

public final class BannerAdConsumer implements AdResultCallback {

  public final int action;
  public final Object arg;
  public final Object arg2;
  public final BannerAdRequest arg3;

  public BannerAdConsumer(BannerAdRequest request, AdManagerAdRequest.Builder builder, AdResultCallback callback) {
    this.action = 0;
    this.arg3 = request;
    this.arg2 = builder;
    this.arg = callback;
  }

  public BannerAdConsumer(BannerAdsViewHolder viewHolder, BannerAdsViewHolder.State state, BannerAdRequest request) {
    this.action = 1;
    this.arg2 = viewHolder;
    this.arg = state;
    this.arg3 = request;
  }

  @Override
  public final void accept(Object object) {
    switch (action) {
      case 0:
        this.arg3.resolveBidders((AdManagerAdRequest.Builder) this.arg2, (AdResultCallback) this.arg, (List) object);
        break;
      default:
        // Skips the load when the holder state has been recycled, so a request that finishes after
        // recycling never reaches that ad view.
        if (!((BannerAdsViewHolder.State) this.arg).isRecycled()) {
          ((BannerAdsViewHolder.State) this.arg).getAdView().loadAd((AdManagerAdRequest) object);
        }
    }
  }
}
