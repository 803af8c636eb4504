// Stand-in for the JW Player SDK's listener marker (com.jwplayer; the SDK is not served): what
// JWPlayer.addListeners takes; the object implements the listener of each event type it is added for.
package com.jwplayer.pub.api.events.listeners;

public interface EventListener {
}
