// Stand-in for the Prebid Mobile SDK (org.prebid.mobile, not served; internal names renamed in the app): the outcome of
// a bid request. The app's Prebid bidder reports no bid, so none is ever made.
package org.prebid.mobile.api.data;

public final class BidInfo {
    private BidInfo() {
    }
}
