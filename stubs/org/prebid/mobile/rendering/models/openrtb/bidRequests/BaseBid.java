// Stand-in for the Prebid Mobile SDK (org.prebid.mobile, not served; internal names renamed in the app): the base of the
// OpenRTB bid request's parts.
package org.prebid.mobile.rendering.models.openrtb.bidRequests;

public abstract class BaseBid {
}
