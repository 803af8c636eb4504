/*
 * Kinds of stream: live, DVR, on-demand, ads or unknown.
 */
package app.player.model;

public enum StreamType {
    LIVE,
    DVR,
    VOD,
    ADS,
    UNKNOWN;
}
