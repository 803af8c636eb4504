package v4;

import app.events2.EventListener;
import app.events2.WidthEvent;

/** Listener for the player event: an ad is muted. The player's dispatchers call it. */
public interface AdMuteListener extends EventListener {

    void onAdMute(WidthEvent event);
}
