/*
 * Keeps two pieces of ad state for the player: the name carried by the latest ad impression and
 * whether an ad is playing. The constructor subscribes this object to three dispatchers, covering
 * ad impression, ad break start and end, playlist item and setup error events. The callbacks then
 * flip adPlaying: onLimit sets it, while onIndex, onProgress and onSetupError clear it.
 */
package player2;

import app.dispatch7.PlaybackState2;
import app.dispatch7.WebPlayerController;
import app.dispatch8.HandlerDispatcher;
import app.events2.DetailEvent;
import app.events2.IndexEvent;
import app.events2.LimitEvent;
import app.events2.NoteEvent;
import app.events2.ProgressEvent;
import app.player.event.AdEvent2;
import app.player.event.PlaylistEvent;
import app.player.event.SetupEvent;

import android.content.Context;

import v4.AdBreakEndEvent;
import v4.AdBreakStartEvent;
import v4.AdImpressionEvent;
import v4.PlaylistItemEvent;
import v4.SetupErrorEvent;

public final class AdStateTracker implements AdBreakEndEvent, AdBreakStartEvent, AdImpressionEvent, PlaylistItemEvent, SetupErrorEvent {
    public final Context context;
    public final PlayerCommandController playerController;
    public final PlaybackState2 playerState;
    public final RelatedPluginTrigger jsBridge;
    public final WebPlayerController eventSink;
    /**
     * Null until the first impression arrives; each later impression overwrites it.
     */
    public String mediaId;
    /**
     * Starts false, and a setup error clears any earlier true value.
     */
    public boolean adPlaying = false;

    public AdStateTracker(Context context, PlayerCommandController playerCommandController, RelatedPluginTrigger relatedPluginTrigger, HandlerDispatcher adEvents, HandlerDispatcher playlistEvents, HandlerDispatcher setupEvents, PlaybackState2 playerState, WebPlayerController eventSink) {
        this.context = context;
        this.playerController = playerCommandController;
        this.jsBridge = relatedPluginTrigger;
        this.playerState = playerState;
        this.eventSink = eventSink;
        // Registration runs only after every field is assigned, so a callback delivered during
        // registration already sees the stored collaborators.
        adEvents.addListener(AdEvent2.AD_IMPRESSION, this);
        adEvents.addListener(AdEvent2.AD_BREAK_START, this);
        adEvents.addListener(AdEvent2.AD_BREAK_END, this);
        playlistEvents.addListener(PlaylistEvent.PLAYLIST_ITEM, this);
        setupEvents.addListener(SetupEvent.SETUP_ERROR, this);
    }

    @Override
    public final void onSetupError(NoteEvent noteEvent) {
        this.adPlaying = false;
    }

    @Override
    public final void onAdImpression(DetailEvent detailEvent) {
        // Only the event's name is kept; nothing else from the impression is stored.
        this.mediaId = detailEvent.name;
    }

    @Override
    public final void onIndex(IndexEvent indexEvent) {
        this.adPlaying = false;
    }

    @Override
    public final void onProgress(ProgressEvent progressEvent) {
        this.adPlaying = false;
    }

    @Override
    public final void onLimit(LimitEvent limitEvent) {
        // The only handler that sets the flag; any later index, progress or setup-error callback
        // clears it again.
        this.adPlaying = true;
    }
}
