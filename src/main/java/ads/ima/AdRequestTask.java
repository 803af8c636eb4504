package ads.ima;

import app.ad.webbridge.AppUiHelper;
import app.adbreak.AdBreak;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The ad-break JSON is parsed on the handler thread. A null string passes a null list to
 * requestAds.
 */
public final class AdRequestTask implements Runnable {
    public final String json;
    public final boolean autoPlay;
    public final ImaJsBridge bridge;

    public AdRequestTask(ImaJsBridge bridge, String json, boolean autoPlay) {
        this.bridge = bridge;
        this.json = json;
        this.autoPlay = autoPlay;
    }

    @Override
    public void run() {
        boolean autoPlay = this.autoPlay;
        ImaJsBridge bridge = this.bridge;
        String json = this.json;

        try {
            ArrayList<AdBreak> list =
                    json == null ? null : AppUiHelper.parseAdsList(new JSONArray(json));

            // currentSession is read after requestAds, so it reflects the request just made.
            // Malformed JSON is only logged and changes neither.
            bridge.adSession.requestAds(list, false, autoPlay);
            bridge.currentSession = bridge.adSession.adsRequestState;

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
