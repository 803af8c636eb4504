/*
 * Plain mutable holder for a media item's name, URL, type, format, autoplay and muted flags, and a
 * count.
 */
package app.player.metrics;

public final class MediaInfo {
	public String name;
	public String url;
	public String type;
	public String format;
	public boolean autoplay, muted;
	public int count;
}
