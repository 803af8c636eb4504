// Stand-in for the JW Player SDK's player states (com.jwplayer; the SDK is not served).
package com.jwplayer.pub.api;

public enum PlayerState {
    IDLE,
    BUFFERING,
    PLAYING,
    PAUSED,
    COMPLETE,
    ERROR
}
