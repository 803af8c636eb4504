package ads.ima;

import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.BaseManager;

/**
 * Posted to the bridge handler. Action 0 discards the break, 1 destroys, and any other value
 * skips; the bridge posts 2 for skip.
 */
public final class AdCommandTask implements Runnable {

    public final int action;
    public final ImaJsBridge bridge;

    public AdCommandTask(ImaJsBridge bridge, int action) {
        this.action = action;
        this.bridge = bridge;
    }

    @Override
    public void run() {
        switch (action) {
            case 0:
                discard();
                break;
            case 1:
                destroy();
                break;
            default:
                skip();
                break;

        }
    }

    /**
     * This is a no-op while there is no controller or no ads manager.
     */
    private void discard() {
        AdsController request = bridge.adSession;
        if (request != null) {
            AdsManager mgr = request.adsManager;
            if (mgr != null) {
                mgr.discardAdBreak();
            }
        }
    }

    private void skip() {
        AdsController request = bridge.adSession;
        if (request != null) {
            AdsManager mgr = request.adsManager;
            if (mgr != null) {
                mgr.skip();
            }
        }
    }

    /**
     * Order: destroy and clear the manager, detach the tracked WebView, release the loader, then
     * drop the controller. The ad player is reset even when no controller exists.
     */
    private void destroy() {
        final ImaJsBridge jsb = this.bridge;
        AdsController request = jsb.adSession;
        if (request != null) {
            BaseManager mgr = request.adsManager;
            if (mgr != null) {
                mgr.destroy();
                // With the manager cleared, later discard and skip tasks do nothing.
                request.adsManager = null;
            }
            WebViewTracker wv = request.webViewHolder;
            if (wv != null && wv.webView != null) {
                wv.container.removeView(wv.webView);
            }
            request.releaseLoader();
            jsb.adSession = null;
        }
        ImaVideoAdPlayer player = jsb.adPlayer;
        if (player != null) {
            player.reset();
            jsb.adPlayer = null;
        }
    }
}
