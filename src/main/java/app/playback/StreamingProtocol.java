/*
 * The two adaptive streaming formats that a video source can declare.
 */
package app.playback;

public enum StreamingProtocol {
    HLS,
    DASH;
}
