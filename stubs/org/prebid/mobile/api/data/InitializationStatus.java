// Stand-in for the Prebid Mobile SDK (org.prebid.mobile, not served; internal names renamed in the app): how the SDK's
// start went.
package org.prebid.mobile.api.data;

public enum InitializationStatus {
    SUCCEEDED,
    SERVER_STATUS_WARNING,
    FAILED
}
