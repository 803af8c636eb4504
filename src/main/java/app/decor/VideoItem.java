/*
 * Exposes the two identifiers a video row supplies to VideoOverlayDecoration.
 */
package app.decor;

public interface VideoItem {
    String getVideoId();

    String getContentId();
}
