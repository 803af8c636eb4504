// Stand-in for the Prebid Mobile SDK (org.prebid.mobile, not served; internal names renamed in the app): the start-up
// state, under renamed members: a is the app's listener (a dispatcher holding the AdManager and the
// latch it waits on), b whether the SDK has started, c whether a start is running.
package org.prebid.mobile.rendering.sdk;

import app.dispatch6.CallbackDispatcher;

public final class InitializationNotifier {
    public static volatile boolean b;
    public static volatile boolean c;

    public CallbackDispatcher a;

    public InitializationNotifier(CallbackDispatcher listener) {
        this.a = listener;
        c = true;
    }
}
