/*
 * Routes one asynchronous ad result to one of two static handlers, chosen by the int given at
 * construction: 0 applies a bid list to a DFP native ad request, and any other value releases a
 * latch with the finished ad request.
 */
package com.zennezo.ad;

import app.callback.AdResultCallback;

import com.google.android.gms.ads.admanager.AdManagerAdRequest;

import java.util.List;
import java.util.concurrent.CountDownLatch;

public final class AdRequestConsumer implements AdResultCallback {

  public final int action;
  public final Object arg;

  public AdRequestConsumer(Object object, int size) {
    this.action = size;
    this.arg = object;
  }

  @Override
  public final void accept(Object object) {
    switch (action) {
      case 0:
        DFPNativeAdsCommand.AdRequest.applyBidResults((DFPNativeAdsCommand.AdRequest) this.arg, (List) object);
        break;
      default:
        DisplayAdRequestsLoader.releaseLatch((CountDownLatch) this.arg, (AdManagerAdRequest) object);
    }
  }
}
