package android.support.v4.media.session;

import app.bridge.PlayerBridge;

import com.google.ads.interactivemedia.v3.api.Ad;
import com.google.ads.interactivemedia.v3.api.AdError;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdPodInfo;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The player's ad-event reporter (IMA: ImaAdSession; stream ads: DaiPlaybackHelper): describes an
 * ad as JSON and triggers the matching ad event in the player's page through the bridge.
 * Subclasses set the source label before each payload and place the ad's pod (pre, mid, post).
 */
public abstract class i_2 {
    /** The page the events go to. */
    public final PlayerBridge bridge;
    /** The ad client's label in every payload, e.g. "GOOGIMA_SDKS" or "IMA_DAI". */
    public String source;
    /** The last progress the subclass stored (IMA: the ad's, DAI: the stream's). */
    public VideoProgressUpdate progress;
    /** The ad tag the ads were requested with. */
    public String adTag;

    protected i_2(PlayerBridge bridge) {
        this.bridge = bridge;
    }

    /** Position of the ad's pod: "pre", "mid" or "post" (or the subclass's own name). */
    public abstract String adPosition(AdPodInfo podInfo);

    /**
     * The ad as the page's ad events carry it. A null ad gives only the client, the tag and the
     * progress. Entries of extras are added last and replace fields of the same name.
     */
    public String buildEventJson(Ad ad, HashMap extras) {
        JSONObject json = new JSONObject();
        try {
            json.put("client", source);
            json.put("tag", adTag);
            if (ad != null) {
                json.put("adId", ad.getAdId());
                json.put("creativeAdId", ad.getCreativeAdId());
                json.put("adsystem", ad.getAdSystem());
                json.put("adtitle", ad.getTitle());
                json.put("linear", ad.isLinear() ? "linear" : "nonlinear");
                json.put("duration", ad.getDuration());
                json.put("skipoffset", ad.getSkipTimeOffset());
                AdPodInfo podInfo = ad.getAdPodInfo();
                if (podInfo != null) {
                    json.put("sequence", podInfo.getAdPosition());
                    json.put("podcount", podInfo.getTotalAds());
                    json.put("adposition", adPosition(podInfo));
                }
            }
            if (progress != null) {
                json.put("position", progress.getCurrentTime());
            }
            if (extras != null) {
                for (Object entry : extras.entrySet()) {
                    Map.Entry e = (Map.Entry) entry;
                    json.put(String.valueOf(e.getKey()), e.getValue());
                }
            }
        } catch (JSONException e) {
            // put only fails on a non-finite number; the field is left out.
        }
        return json.toString();
    }

    /** The reason a play or pause carries: 3 is the ad's own click-through, 1 the viewer's. */
    private static HashMap<String, String> reason(String key, int state) {
        HashMap<String, String> extras = new HashMap<>();
        extras.put(key, state == 3 ? "clickthrough" : "interaction");
        return extras;
    }

    /** The ad's time: position and duration in seconds. */
    public void reportTime(double position, double duration) {
        HashMap<String, Object> extras = new HashMap<>();
        extras.put("position", position);
        extras.put("duration", duration);
        bridge.onAdTime(buildEventJson(null, extras));
    }

    /** The ad started showing: its impression. */
    public void reportStart(Ad ad) {
        bridge.onAdImpression(buildEventJson(ad, null));
    }

    public void reportPlay(Ad ad, int state) {
        bridge.onAdPlay(buildEventJson(ad, reason("playReason", state)));
    }

    public void reportPause(Ad ad, int state) {
        bridge.onAdPause(buildEventJson(ad, reason("pauseReason", state)));
    }

    public void reportError(AdErrorEvent event) {
        AdError error = event.getError();
        HashMap<String, Object> extras = new HashMap<>();
        extras.put("message", error.getMessage());
        extras.put("code", error.getErrorCodeNumber());
        bridge.onAdError(buildEventJson(null, extras));
    }
}
