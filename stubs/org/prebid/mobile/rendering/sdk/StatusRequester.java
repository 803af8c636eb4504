// Stand-in for the Prebid Mobile SDK (org.prebid.mobile, not served; internal names renamed in the app): the start-up
// check of the bid server's status. The bid server is not part of this project and the app asks it
// for no bid, so the check has nothing to report: it answers null, which means "status fine".
package org.prebid.mobile.rendering.sdk;

import java.util.concurrent.Callable;

public final class StatusRequester implements Callable<String> {
    @Override
    public String call() {
        return null;
    }
}
