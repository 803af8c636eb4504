/*
 * Follows HLS playlist updates and passes their tags to a parse on a new thread. onTimelineChanged
 * records each media playlist's start time and measures its offset in seconds from the first start
 * seen. It then starts a PlaylistParseTask thread with the tags, the stored RequestContext and
 * that offset. onProgress clears the first start, so the next playlist becomes the new base.
 * handleMessage reacts only to a RecordBase that differs from the last one, and onDistance clears
 * that last one.
 */
package hls.playlist;

import androidx.media3.common.Timeline;
import androidx.media3.exoplayer.PlayerMessage;
import androidx.media3.exoplayer.hls.HlsManifest;
import androidx.media3.exoplayer.hls.playlist.HlsMediaPlaylist;

import app.ad.webbridge.AppUiHelper;
import app.community.DelegatingCallback;
import app.dispatch.TrackController;
import app.dispatch8.EventRouter;
import app.dispatch8.HandlerDispatcher;
import app.error.RequestContext;
import app.error.RequestContextListener;
import app.consent2.ArgsBuilder;
import app.events2.DistanceEvent;
import app.events2.ProgressEvent;
import app.events2.RecordBase;
import app.hls.HlsUtils;
import app.hls.PlaylistParseTask;
import app.listeners.TimelineListener;
import app.player.event.PlaylistEvent;
import app.player.event.SeekEvent;

import v4.PlaylistItemEvent;
import v4.SeekedEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.regex.Pattern;

public final class PlaylistSeekHandler implements PlayerMessage.Target, RequestContextListener, PlaylistItemEvent, SeekedEvent, TimelineListener {
    public final MetadataCueEmitter cueEmitter;
    public RequestContext output;
    public final ArrayList messages;
    public final ArrayList pendingMessages;
    public final AppUiHelper timeline;
    public TrackController playlistTracker;
    public final ArgsBuilder eventBus;
    public RecordBase currentFormat;
    /**
     * Despite the suffix, both start fields hold milliseconds, because onTimelineChanged divides
     * startTimeUs by 1000.
     */
    public long lastStartTimeUs;
    /**
     * -1 means no base start has been recorded yet. onProgress resets it to -1.
     */
    public long firstStartTimeUs = -1;

    public PlaylistSeekHandler(HandlerDispatcher handlerDispatcher, EventRouter eventRouter, MetadataCueEmitter metadataCueEmitter, ArgsBuilder builder, AppUiHelper timeline) {
        this.cueEmitter = metadataCueEmitter;
        this.messages = new ArrayList();
        this.pendingMessages = new ArrayList();
        eventRouter.addListener(SeekEvent.SEEKED, this);
        handlerDispatcher.addListener(PlaylistEvent.PLAYLIST_ITEM, this);
        this.eventBus = builder;
        this.timeline = timeline;
    }

    @Override
    public final void onDistance(DistanceEvent distanceEvent) {
        this.currentFormat = null;
    }

    @Override
    public final void onTimelineChanged(Timeline timeline, Object obj, int i) {
        // When the reason is 0, every queued PlayerMessage is cancelled and the list is emptied,
        // so none of them is delivered later.
        if (i == 0) {
            ArrayList arrayList = this.pendingMessages;
            Iterator it = arrayList.iterator();
            while (it.hasNext()) {
                ((PlayerMessage) it.next()).cancel();
            }
            arrayList.clear();
        }
        if (obj instanceof HlsManifest) {
            HlsMediaPlaylist hlsMediaPlaylist = ((HlsManifest) obj).mediaPlaylist;
            // For example, a first start of 1,000,000 ms followed by 1,030,000 ms gives an offset
            // of 30 seconds. Integer division drops any partial second.
            long startTimeMs = hlsMediaPlaylist.startTimeUs / 1000;
            this.lastStartTimeUs = startTimeMs;
            if (this.firstStartTimeUs == -1) {
                this.firstStartTimeUs = startTimeMs;
            }
            // Offset of this playlist from the first one seen since the last seek
            long offsetSeconds = (startTimeMs - this.firstStartTimeUs) / 1000;
            List<String> tags = hlsMediaPlaylist.tags;
            this.timeline.getClass();
            Pattern pattern = HlsUtils.EXTINF_PATTERN;
            // Each update starts its own thread. The task gets output as it is now, so a context
            // stored later by ignored does not reach this task.
            new Thread(new PlaylistParseTask(tags, this.output, offsetSeconds, new DelegatingCallback(this, 8))).start();
        }
    }

    @Override
    public final void ignored(RequestContext requestContext) {
        // Stored for the next parse task to use.
        this.output = requestContext;
    }

    @Override
    public final void handleMessage(int i, Object obj) {
        if (obj instanceof RecordBase) {
            RecordBase record = (RecordBase) obj;
            // An equal record is dropped, so repeats of the same record trigger nothing.
            // onDistance clears currentFormat, so the next record counts as new.
            if (!record.equals(this.currentFormat)) {
                this.currentFormat = record;
                Iterator iterator = ((CopyOnWriteArraySet) this.eventBus.listeners).iterator();
                if (iterator.hasNext()) {
                    throw android.support.v4.media.c_2.d(iterator);
                }
            }
        }
    }

    /**
     * The next playlist seen becomes the new base for offsets.
     */
    @Override
    public final void onProgress(ProgressEvent progressEvent) {
        this.firstStartTimeUs = -1;
    }
}
