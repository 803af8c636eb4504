/*
 * Supplies a lazily evaluated "still active" flag for a bidder: action 0 asks the Amazon helper, 1
 * the Prebid helper and any other value the Nimbus helper, so the action must match the bidder's
 * concrete type or the cast fails.
 */
package com.zennezo.ad;

import kotlin.jvm.functions.Function0;

public final class BidderFunction implements Function0 {

  public final int action;
  public final Bidder bidder;

  public BidderFunction(Bidder bidder, int action) {
    this.action = action;
    this.bidder = bidder;
  }

  @Override
  public final Object invoke() {
    Object result;
    switch (action) {
      case 0:
        result = AmazonAdsRequestHelper.isActive((AmazonAdsRequestHelper) bidder);
        break;
      case 1:
        result = PrebidAdsRequestHelper.isActive((PrebidAdsRequestHelper) this.bidder);
        break;
      default:
        result = NimbusAdsRequestHelper.isActive((NimbusAdsRequestHelper) this.bidder);
    }
    return result;
  }
}
