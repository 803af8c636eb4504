package app.audio;

/**
 * One audio track as the web player's menu knows it: its label, language, group (the app puts the
 * mime type without its "audio/" prefix there) and the default / auto-select flags. Written to the
 * page by WebBridgeHelper.toJsonObject and read back from its "tracks" events by
 * PlayerEventParser, under the same keys (name, language, groupid, defaulttrack, autoselect).
 */
public final class TrackInfo {
    public final String name;
    public final String language;
    public final String groupId;
    public final boolean defaultTrack;
    public final boolean autoSelect;

    public TrackInfo(String name, String language, String groupId, boolean defaultTrack, boolean autoSelect) {
        this.name = name;
        this.language = language;
        this.groupId = groupId;
        this.defaultTrack = defaultTrack;
        this.autoSelect = autoSelect;
    }
}
