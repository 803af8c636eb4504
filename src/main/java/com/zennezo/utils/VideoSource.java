/*
 * Immutable description of one video rendition: dimensions normalised to short and long side, a
 * bit rate checked against the decoder, frame rate, total bitrate in Kbps for bandwidth matching,
 * and URL.
 */
package com.zennezo.utils;

public final class VideoSource {

    public final int shortSide;
    public final int longSide;
    public final int bitRate;
    public final double frameRate;
    public final int totalBitrateKbps;
    public final String url;

    public VideoSource(
            int w,
            int h,
            int bitRate,
            double frameRate,
            int bitRateKbps,
            String url) {
        // Orientation is dropped: 1920x1080 and 1080x1920 both give shortSide 1080 and longSide
        // 1920.
        this.shortSide = Math.min(w, h);
        this.longSide = Math.max(w, h);
        this.bitRate = bitRate;
        this.frameRate = frameRate;
        this.totalBitrateKbps = bitRateKbps;
        this.url = url;
    }

    @Override
    public String toString() {
        return "Video{" +
                "bw=" + longSide +
                ", sw=" + shortSide +
                ", bitRate=" + bitRate +
                ", frameRate=" + frameRate +
                ", totalBitrateKbps=" + totalBitrateKbps +
                ", url='" + url + '\'' +
                '}';
    }
}
