/*
 * Mutable builder for VideoFormat whose fields start at -1 with a null label; fill it field by
 * field or copy an existing format, where null keeps the defaults.
 */
package app.stats;

public final class FormatBuilder {

    public int trackIndex = -1;
    public int groupIndex = -1;
    public int bitrate = -1;
    public int height = -1;
    public int codecIndex = -1;
    public String label;

    public FormatBuilder() {
    }

    public FormatBuilder(VideoFormat format) {
        if (format == null) {
            return;
        }
        trackIndex = format.trackIndex;
        groupIndex = format.groupIndex;
        bitrate = format.bitrate;
        height = format.height;
        codecIndex = format.codecIndex;
        label = format.label;
    }
}
