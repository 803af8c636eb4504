package ads.ima;

import android.util.Log;

import com.google.ads.interactivemedia.v3.api.AdErrorEvent;

/**
 * Forwards IMA ad errors to the current session, if one exists.
 */
public final class AdErrorHandler2 implements AdErrorEvent.AdErrorListener {
    public final ImaJsBridge bridge;

    public AdErrorHandler2(ImaJsBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public void onAdError(AdErrorEvent adErrorEvent) {
        Log.e("IMADBG", "Ad Error: " + adErrorEvent.getError()
                .getMessage());

        ImaAdSession sess = bridge.currentSession;
        if (sess != null) {
            sess.f(adErrorEvent);
        }
        // Content in the page is unblocked on every ad error, even with no current session.
        bridge.playerHost.runScript("playerInstance.plugins.imaPluginSdk.unblockContent();", true);
    }
}
