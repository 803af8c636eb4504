// Stand-in for the Prebid Mobile SDK (org.prebid.mobile, not served; internal names renamed in the app): the start-up task
// that finds the device's user agent, sent with bid requests.
package org.prebid.mobile.rendering.sdk;

public final class UserAgentFetcherTask implements Runnable {
    static volatile String userAgent;

    @Override
    public void run() {
        userAgent = System.getProperty("http.agent", "");
    }
}
