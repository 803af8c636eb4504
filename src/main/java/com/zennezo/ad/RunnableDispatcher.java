package com.zennezo.ad;

import app.callback.AdResultCallback;

/**
 * One Runnable type for several posted actions. The action picks the target, and arg must be that
 * target's type or the cast throws ClassCastException.
 */
public final class RunnableDispatcher implements Runnable {
  static final int HEADER_BIDDING_AUCTION_ACTION = 0;
  static final int DISPLAY_AD_LOADER_REFRESH_ACTION = 1;
  static final int INTERSTITIAL_AD_LOADER_TIMEOUT_ACTION = 2;
  static final int NATIVE_AD_LOADER_TIMEOUT_ACTION = 3;

  public final Object arg;
  public final int action;

  public RunnableDispatcher(Object arg, int action) {
    this.action = action;
    this.arg = arg;
  }

  @Override
  public final void run() {
    switch (action) {
      case HEADER_BIDDING_AUCTION_ACTION:
        AdUtils.notifyEmptyAuction((AdResultCallback) arg);
        break;
      case DISPLAY_AD_LOADER_REFRESH_ACTION:
        DisplayAdRequestsLoader.runRefresh((DisplayAdRequestsLoader) arg);
        break;
      case INTERSTITIAL_AD_LOADER_TIMEOUT_ACTION:
        InterstitialAdRequestsLoader.dispatchContentChanged((InterstitialAdRequestsLoader) arg);
        break;
      // Every action other than 0–2 lands here, not only NATIVE_AD_LOADER_TIMEOUT_ACTION.
      default:
        NativeAdLoader.handleTimeout((NativeAdLoader)arg);
        break;
    }
  }
}
