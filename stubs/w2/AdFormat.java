// Stand-in for the Amazon Publisher Services SDK under its renamed name w2.AdFormat (not served):
// the formats of an ad slot.
package w2;

public enum AdFormat {
    BANNER,
    MREC,
    LEADERBOARD,
    INTERSTITIAL,
    REWARDED_VIDEO,
    INSTREAM_VIDEO
}
