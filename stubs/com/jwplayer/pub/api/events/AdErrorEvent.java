// Stand-in for the JW Player SDK's event: an ad request or ad failed (com.jwplayer; the SDK is not served).
package com.jwplayer.pub.api.events;

import com.jwplayer.pub.api.JWPlayer;

public final class AdErrorEvent extends Event {

    private final int adErrorCode;
    private final String message;

    public AdErrorEvent(JWPlayer player, int adErrorCode, String message) {
        super(player);
        this.adErrorCode = adErrorCode;
        this.message = message;
    }

    public int getAdErrorCode() {
        return adErrorCode;
    }

    public String getMessage() {
        return message;
    }
}
