/*
 * Publishes details of the selected video and audio tracks to the web layer once the player
 * reports ready. Each publish builds a FeedingRecord, stores it as the current record, converts it
 * to JSON and triggers a 'metadata' event tagged with the source id. Builders start from the
 * stored record, so details build up across publishes instead of replacing each other.
 */
package app.player4;

import androidx.media3.common.v_2;
import androidx.media3.common.VideoSize;
import androidx.webkit.internal.i_2;

import app.consent2.MultiHandler;
import app.dispatch.TrackController;
import hls.playlist.ListenerHolder;
import app.error.RequestContext;
import app.events.PlainEventBridge;
import app.listeners.PlayerListener;
import com.lansano.otpublishers.headless.Internal.Helper.b_2;
import com.zennezo.ui.feeding.FeedCallbacks;
import hls.playlist.MetadataCueEmitter;
import trackinfo.FeedingRecord;
import trackinfo.FeedingRecordBuilder;

import java.util.ArrayList;

public final class MetadataPublisher implements PlayerListener {

    public final String sourceId;
    public final i_2 bridge;
    public final TrackController engine;
    public final RequestContext adapter;
    public final PlainEventBridge dataSource;
    public final MetadataCueEmitter analyticsSink;
    public final ListenerHolder eventListener;
    /**
     * Holds the last published record. It is null until the first publish and seeds every later
     * builder.
     */
    public FeedingRecord metadata;

    public final void publishMetadata(final FeedingRecordBuilder builder) {
        // The record is stored before the JSON conversion, so it becomes the base for the next
        // builder even if the conversion throws.
        final String json = FeedCallbacks.toMetadataJson(this.metadata = new FeedingRecord(builder)).toString();
        final String quotedId = b_2.o(new StringBuilder("'"), this.sourceId, "'");
        ((MultiHandler) this.bridge.b).trigger("'metadata'", quotedId, json);
    }

    public MetadataPublisher(final TrackController engine, final i_2 bridge,
                      final PlainEventBridge dataSource, final RequestContext adapter,
                      final String sourceId, final MetadataCueEmitter analyticsSink,
                      final ListenerHolder eventListener) {
        this.engine = engine;
        this.bridge = bridge;
        this.dataSource = dataSource;
        this.sourceId = sourceId;
        this.eventListener = eventListener;
        this.adapter = adapter;
        this.analyticsSink = analyticsSink;
    }

    /**
     * Only onReady publishes; the other listener callbacks do nothing.
     */
    @Override
    public final void onMetadata(final VideoSize info) {
    }

    @Override
    public final void onError(final Exception ex) {
    }

    @Override
    public final void onStateChanged(final int playbackState, final boolean playWhenReady) {
    }

    @Override
    public final void onReady() {
        final TrackController engine = this.engine;
        // Track type 0 is the type that TrackSelectionTask uses for quality. Its selected entry
        // fills the builder's size, frame rate, bitrate and label fields.
        final ArrayList<v_2> tracks = engine.getTracks(0);
        final int selectedTrack = engine.getSelectedTrack(0);
        // A single track or a selection of -1 skips this block. For example, 3 tracks with index 1
        // publish, while 1 track publishes nothing.
        if (tracks.size() > 1 && selectedTrack >= 0) {
            final v_2 track = (v_2)tracks.get(selectedTrack);
            FeedingRecord metadata = this.metadata;
            FeedingRecordBuilder builder;
            if (metadata == null) {
                builder = new FeedingRecordBuilder();
            } else {
                // Copying the stored record keeps fields from earlier publishes, and only the
                // fields set below are overwritten.
                builder = new FeedingRecordBuilder(metadata);
            }

            builder.trackId = track.i;
            builder.width = track.Q;
            builder.height = track.P;
            builder.frameRate = track.O;
            builder.bitrate = track.a;
            builder.label = track.v_3;

            this.publishMetadata(builder);
        }
        // This runs after the video publish, so when both blocks fire, the audio record is built
        // from the one just stored and carries the video fields too.
        final ArrayList<v_2> audioTracks = engine.getTracks(1);
        final int selectedAudioTrack = engine.getSelectedTrack(1);
        // Audio details are published only with more than one audio track and a selection of at
        // least 0.
        if (audioTracks.size() > 1 && selectedAudioTrack >= 0) {
            final v_2 track = (v_2)audioTracks.get(selectedAudioTrack);
            FeedingRecord metadata = this.metadata;
            FeedingRecordBuilder builder;
            if (metadata == null) {
                builder = new FeedingRecordBuilder();
            } else {
                builder = new FeedingRecordBuilder(metadata);
            }

            builder.channelCount = track.W;
            builder.sampleRate = track.X;
            builder.trackType = track.i;
            builder.codecName = track.d;
            builder.language = track.v_3;

            this.publishMetadata(builder);
        }
    }
}
