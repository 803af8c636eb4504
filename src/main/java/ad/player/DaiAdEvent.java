/*
 * Wraps an event type and its controller as an IMA AdEvent, so the controller can pass pause and
 * resume events through its own onAdEvent.
 */
package ad.player;

import com.google.ads.interactivemedia.v3.api.Ad;
import com.google.ads.interactivemedia.v3.api.AdEvent;

import java.util.Map;

public final class DaiAdEvent implements AdEvent {

    public final DaiAdsController owner;
    public final AdEventType type;

    public DaiAdEvent(DaiAdsController owner, AdEventType type) {
        this.owner = owner;
        this.type = type;
    }

    @Override
    public Ad getAd() {
        // Looked up on each call from the controller's current stream manager.
        return owner.streamManager.getCurrentAd();
    }

    @Override
    public Map getAdData() {
        return null;
    }

    @Override
    public AdEventType getType() {
        return type;
    }
}
