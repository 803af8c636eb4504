// Stand-in for the JW Player SDK's groups of player controls (com.jwplayer; the SDK is not served).
package com.jwplayer.pub.api;

public enum UiGroup {
    /** The player's own error screen. */
    ERROR
}
