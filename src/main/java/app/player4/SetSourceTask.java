/*
 * Applies a new source from JsBridge.setSource on the handler's thread. It maps the URL,
 * classifies the stream by MIME type and decides whether an ad should start. It also stores the
 * speed and start position, parses the metadata JSON and keeps only caption tracks of kind 1, with
 * mapped file URLs, as subtitles.
 */
package app.player4;

import config.AdRequestConfig;
import builders.CaptionTrackBuilder;
import captions.CaptionTrack;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class SetSourceTask implements Runnable {
    public final JsBridge owner;
    public final String sourceUrl;
    public final String mimeType;
    public final String metadataJson;
    public final float startSeconds;
    public final boolean autoStart;
    public final float playbackRate;


    public SetSourceTask(final JsBridge owner, final String sourceUrl, final String mimeType,
            final String metadataJson, final float startSeconds, final boolean autoStart, final float playbackRate) {
        this.owner = owner;
        this.sourceUrl = sourceUrl;
        this.mimeType = mimeType;
        this.metadataJson = metadataJson;
        this.startSeconds = startSeconds;
        this.autoStart = autoStart;
        this.playbackRate = playbackRate;
    }

    @Override
    public final void run() {
        final ExoPlaybackController player = this.owner.player;
        final String sourceUrl = this.sourceUrl;
        final String mimeType = this.mimeType;
        final String metadataJson = this.metadataJson;
        final float startSeconds = this.startSeconds;
        final boolean autoStart = this.autoStart;
        final float playbackRate = this.playbackRate;
        player.sourceUrl = player.urlMapper.map(sourceUrl);
        // mimeType must not be null. Lowering the case with Locale.US keeps the match independent
        // of the device language, so HLS becomes hls and maps to 2, while video/mp4 falls through
        // to 3.
        final String lowerCase = mimeType.toLowerCase(Locale.US);
        // Map the MIME type to a stream type
        player.sourceType = switch (lowerCase) {
            case "mpd", "dash", "application/dash+xml" -> 1;
            case "ism" -> 0;
            case "application/x-mpegurl", "hls" -> 2;
            default -> 3;
        };
        player.audioGroupId = null;
        final AdRequestConfig request = player.playerMetadata.adHolder.request;
        final Integer index = request != null ? request.index : null;
        // A missing request or index counts as 0. So with autoStart true, adWillStart is true when
        // fallbackCount is 0 but false when fallbackCount is 1.
        final int requestIndex = index != null ? index : 0;
        final boolean adWillStart = autoStart && player.fallbackCount == requestIndex;
        player.requestQueue.autoStart = adWillStart;
        player.sourceUrl = player.urlMapper.map(sourceUrl);
        player.playbackSpeed = playbackRate;
        // A value of -1 means no start position and is kept as -1. Other values become whole
        // milliseconds, so 2.5 seconds gives 2500.
        player.retryDelayMs = startSeconds != -1.0f ? (int)(startSeconds * 1000.0f) : -1L;
        // mediaInfo is cleared first, so malformed JSON leaves it null. The caption step is then
        // skipped and the previous subtitle list stays in place.
        player.mediaInfo = null;
        try {
            player.mediaInfo = player.apiBridge.b(new JSONObject(metadataJson));
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        if (player.mediaInfo != null) {
            final List<CaptionTrack> captionTracks = player.mediaInfo.getCaptionTracks();
            final List<CaptionTrack> subtitleTracks = new ArrayList<CaptionTrack>();
            for (final CaptionTrack captionTrack : captionTracks) {
                if (captionTrack.getKind() == 1) {
                    final CaptionTrackBuilder builder = new CaptionTrackBuilder(captionTrack);
                    builder.file = player.urlMapper.map(captionTrack.file);
                    subtitleTracks.add(new CaptionTrack(builder));
                }
            }
            player.subtitleTracks = subtitleTracks;
        }
        // adPlaying is set last, under the player's lock that PlaybackTask also uses.
        synchronized (player) {
            player.adPlaying = autoStart;
        }
    }

}
