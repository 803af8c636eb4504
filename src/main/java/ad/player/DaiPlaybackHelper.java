package ad.player;

import app.bridge.PlayerBridge;

import android.support.v4.media.session.i_2;

import com.google.ads.interactivemedia.v3.api.Ad;
import com.google.ads.interactivemedia.v3.api.AdPodInfo;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

import java.util.HashMap;
import java.util.Locale;

/**
 * Reporter used for stream ads. It labels every payload it builds and places ad pods relative to
 * content duration.
 */
public final class DaiPlaybackHelper extends i_2 {
    public boolean resumed;
    public boolean started;

    public DaiPlaybackHelper(PlayerBridge composeView) {
        super(composeView);
    }

    @Override
    public String buildEventJson(Ad ad, HashMap attrs) {
        // Set on every call so each payload built through this helper carries this source label.
        source = "IMA_DAI";
        return super.buildEventJson(ad, attrs);
    }

    // Position of the ad pod within the stream: pre, mid or post
    @Override
    public String adPosition(AdPodInfo adPodInfo) {
        String result;
        double timeOffset = adPodInfo.getTimeOffset();
        // An offset of 0 is "pre". A pod ending at or after the content duration, or an offset of
        // -1, is "post". For example, offset 600 plus maximum 30 against a 620-second duration
        // gives "post". The duration comes from the stored progress.
        if (timeOffset == 0.0) {
            result = "PRE";
        } else if ((timeOffset + adPodInfo.getMaxDuration()) >= progress.getDuration() || timeOffset == -1.0) {
            result = "POST";
        } else {
            result = "MID";
        }
        return result.toLowerCase(Locale.US);
    }
}
