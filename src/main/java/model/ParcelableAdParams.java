package model;

/**
 * The IMA SDK settings a media source's advertising carries to the web player (the page's
 * "imaSdkSettings" object): read by MediaSupport.fromJson, written back by MediaSupport.toJson, and
 * copied from the SDK's own ImaSdkSettings by WebPlayerController. Strings may be null (left out of
 * the JSON).
 */
public final class ParcelableAdParams {
    public final String sessionId;
    public final String ppid;
    public final int maxRedirects;
    public final String language;
    public final boolean doesRestrictToCustomPlayer;
    public final String playerType;
    public final String playerVersion;
    public final boolean autoPlayAdBreaks;
    public final boolean isDebugMode;

    public ParcelableAdParams(String sessionId, String ppid, int maxRedirects, String language,
                              boolean doesRestrictToCustomPlayer, String playerType, String playerVersion,
                              boolean autoPlayAdBreaks, boolean isDebugMode) {
        this.sessionId = sessionId;
        this.ppid = ppid;
        this.maxRedirects = maxRedirects;
        this.language = language;
        this.doesRestrictToCustomPlayer = doesRestrictToCustomPlayer;
        this.playerType = playerType;
        this.playerVersion = playerVersion;
        this.autoPlayAdBreaks = autoPlayAdBreaks;
        this.isDebugMode = isDebugMode;
    }
}
