/*
 * Keeps the quality, audio and caption menus in step with the player and reports changes to the
 * web side. Each report goes through the bridge's trigger with the event name, the player id in
 * single quotes and a JSON array built from the current list. onTrackSelected turns a menu
 * position into a TrackController selection for quality or audio, or into a caption change on the
 * SessionState. updateAudioTracks rebuilds the audio menu from player formats, marks the one now
 * playing and defers itself while the player has no audio format yet.
 */
package app.dispatch;

import app.audio.TrackInfo;
import captions.CaptionTrack;
import app.consent2.MultiHandler;
import app.ad.webbridge.FragmentFactory;
import app.ad.webbridge.WebBridgeHelper;
import app.locale.LanguageNames;
import app.stats.VideoFormat;
import app.collections.ActivityRegistry;
import app.session.SessionState;

import android.os.Handler;

import androidx.media3.common.Format;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Objects;

import org.json.JSONArray;

import app.network2.SortedArrayUtils;

public final class TrackMenuManager {
    /**
     * Audio formats whose j value appears here, only opus as built, are left out of the audio
     * menu.
     */
    public static final CodecList IGNORED_CODECS;
    public final Handler handler;
    public final String playerId;
    public final String defaultAudioLabel;
    public final String qualityLabel;
    public final LinkedList audioTracks = new LinkedList();
    public final WebBridgeHelper audioJson = new WebBridgeHelper(10);
    public final FragmentFactory qualityJson = new FragmentFactory(10);
    public final androidx.webkit.internal.i_2 bridge;
    /**
     * Slot 0 holds the player track index of the chosen quality, slot 1 the chosen position in the
     * audio menu; both start at -1.
     */
    public final int[] selectedIndices = new int[]{-1, -1};
    public final LinkedList qualityTracks = new LinkedList();
    public int retryCount = 0;
    public final SessionState state;
    public boolean active = false;
    public TrackController trackController;

    static {
        CodecList codecs = new CodecList();
        codecs.add("opus");
        IGNORED_CODECS = codecs;
    }

    public TrackMenuManager(TrackController adapter, androidx.webkit.internal.i_2 bridge, String playerId, SessionState state,
            com.lansano.otpublishers.headless.Internal.Helper.d_2 windowManager, Handler handler) {
        this.state = state;
        this.trackController = adapter;
        this.bridge = bridge;
        this.playerId = playerId;
        this.qualityLabel = windowManager.a.getString(2132018379);
        this.defaultAudioLabel = windowManager.a.getString(2132018443);
        this.handler = handler;
    }

    /**
     * Returns the first quality entry whose codecIndex and height match the format's O and P and
     * whose bitrate equals g when g is positive, else h; null when none matches.
     */
    public final VideoFormat findMatchingQuality(Format targetFormat) {
        VideoFormat bestMatch = null;
        for (VideoFormat candidate : (LinkedList<VideoFormat>) this.qualityTracks) {
            if (candidate.codecIndex != targetFormat.O || candidate.height != targetFormat.P) continue;
            int targetBitrate = targetFormat.g > 0 ? targetFormat.g : targetFormat.h;
            if (candidate.bitrate != targetBitrate) continue;
            bestMatch = candidate;
            break;
        }
        return bestMatch;
    }

    public final void onTrackSelected(int trackType, int position) {
        if (trackType == 0) {
            LinkedList qualities = this.qualityTracks;
            // An out-of-range quality position matches none of the later type checks, so nothing
            // happens.
            if (qualities.size() > position) {
                VideoFormat selectedFormat = (VideoFormat) qualities.get(position);
                int trackIndex = selectedFormat.trackIndex;
                this.trackController.selectTrack(0, trackIndex);
                // Stores the player track index, not the menu position.
                this.selectedIndices[0] = trackIndex;
                FragmentFactory fragmentFactory = this.qualityJson;
                fragmentFactory.getClass();
                // The whole quality list is serialized and sent along with the chosen menu
                // position, so position 2 is sent as the string 2.
                JSONArray payloadList = FragmentFactory.formatsToJson(qualities);
                androidx.webkit.internal.i_2 bridge = this.bridge;
                bridge.getClass();
                String quoted = "'" + this.playerId + "'";
                String payload = payloadList.toString();
                ((MultiHandler) bridge.b).trigger("'qualityChanged'", quoted, payload, String.valueOf(position));
                // The extra bridge call is made only for an explicit track, not for -1.
                if (trackIndex != -1) {
                    bridge.A(this.playerId, false, selectedFormat, "API");
                }
                return;
            }
        }
        if (trackType == 1) {
            ArrayList audioTracksActual = this.trackController.getTracks(1);
            // get throws IndexOutOfBoundsException for a position outside the audio menu.
            TrackInfo selectedAudio = (TrackInfo) this.audioTracks.get(position);
            // Falls back to the menu position when no matching player track is found.
            int playerTrackIndex = position;
            for (int i = 0; i < audioTracksActual.size(); i++) {
                Format format = (Format) audioTracksActual.get(i);
                // A player track matches when its d equals the entry's language and its v_3
                // without the audio/ prefix equals the groupId, so audio/x compares as x.
                if (!Objects.equals(selectedAudio.language, format.d) || !Objects.equals(selectedAudio.groupId, format.v_3.replace("audio/", ""))) continue;
                playerTrackIndex = i;
                break;
            }
            this.trackController.selectTrack(1, playerTrackIndex);
            // Records the menu position, whereas the player receives the matched track index.
            this.selectedIndices[1] = position;
            return;
        }
        if (trackType == 2) {
            SessionState session = this.state;
            // Negative positions and positions beyond the caption list change nothing.
            if (position >= 0) {
                if (((ArrayList) session.items).size() > position) {
                    session.flags = position;
                    // Position 0 turns captions off and shows a resource label; any other position
                    // looks up its player track index.
                    if (session.flags == 0) {
                        ((TrackController) session.bitmaps).subtitleOverride = false;
                        session.views = ((com.lansano.otpublishers.headless.Internal.Helper.d_2) session.host).a.getString(2132018426);
                        ((TrackController) session.bitmaps).selectTrack(2, -1);
                    } else {
                        Integer fallbackIndex = -1;
                        // A position with no cached entry gives -1, which selectTrack treats as
                        // clearing the subtitle override.
                        session.currentIndex = (Integer) ((ActivityRegistry) session.cache).getOrDefault(position, fallbackIndex);
                        session.views = ((CaptionTrack) ((ArrayList) session.items).get(position)).label;
                        ((TrackController) session.bitmaps).selectTrack(2, (int) session.currentIndex);
                        ((TrackController) session.bitmaps).subtitleOverride = true;
                    }
                    int selectedCaptionIndex = session.flags;
                    ((com.longtailvideo.jwplayer.f.c.a_2) session.options).a(selectedCaptionIndex);
                }
            } else {
                session.getClass();
            }
        }
    }

    public final void updateAudioTracks(ArrayList tracks) {
        Format currentFormat = this.trackController.player.getAudioFormat();
        int preferredIndex;
        // Finds the first track equal to the current audio format on all listed fields; break
        // skips the reset below, so with no current format or no match the index falls back to 0.
        search: {
            if (currentFormat != null) {
                for (preferredIndex = 0; preferredIndex < tracks.size(); preferredIndex++) {
                    Format candidate = (Format) tracks.get(preferredIndex);
                    if (candidate.g == currentFormat.g && candidate.h == currentFormat.h && candidate.X == currentFormat.X
                            && SortedArrayUtils.areEqual(candidate.a, currentFormat.a) && SortedArrayUtils.areEqual(candidate.b, currentFormat.b)
                            && SortedArrayUtils.areEqual(candidate.j, currentFormat.j) && SortedArrayUtils.areEqual(candidate.v_3, currentFormat.v_3)
                            && SortedArrayUtils.areEqual(candidate.d, currentFormat.d)) {
                        break search;
                    }
                }
            }
            preferredIndex = 0;
        }
        // Until the player reports an audio format, and while retryCount is below 2, the whole
        // update is re-posted 200 ms later with the same tracks and no state is changed.
        if (this.trackController.player.getAudioFormat() == null && this.retryCount < 2) {
            ConsentPoller retryTask = new ConsentPoller(1, this, tracks);
            this.handler.postDelayed(retryTask, 200L);
            return;
        }
        // Both start as the player-list index; slot 1 is then corrected to the menu position
        // because ignored codecs shift later entries. With [opus, aac, aac] and index 2, the menu
        // holds two entries and slot 1 becomes 1. If the chosen track itself is ignored, slot 1
        // keeps the player index.
        this.trackController.audioTrackIndex = preferredIndex;
        this.selectedIndices[1] = preferredIndex;
        LinkedList trackList = this.audioTracks;
        trackList.clear();
        for (int i = 0; i < tracks.size(); ++i) {
            currentFormat = (Format) tracks.get(i);
            String label = currentFormat.b;
            // The label falls back from b to the display name of language d, then to a, then to
            // the default audio label.
            if (label == null) {
                label = currentFormat.d != null ? LanguageNames.getDisplayName(currentFormat.d, this.defaultAudioLabel) : (currentFormat.a != null ? currentFormat.a : this.defaultAudioLabel);
            }
            String mimeType = currentFormat.v_3.replace("audio/", "");
            boolean selected = i == preferredIndex;
            TrackInfo trackInfo = new TrackInfo(label, currentFormat.d, mimeType, selected, true);
            if (IGNORED_CODECS.contains(currentFormat.j)) continue;
            if (selected) {
                this.selectedIndices[1] = trackList.size();
            }
            trackList.add(trackInfo);
        }
        WebBridgeHelper jsonHelper = this.audioJson;
        jsonHelper.getClass();
        JSONArray array = new JSONArray();
        Iterator iterator = trackList.iterator();
        while (iterator.hasNext()) {
            TrackInfo track = (TrackInfo) iterator.next();
            array.put(WebBridgeHelper.toJsonObject(track));
        }
        int selectedIndex = this.selectedIndices[1];
        androidx.webkit.internal.i_2 bridge = this.bridge;
        bridge.getClass();
        StringBuilder builder = new StringBuilder("'");
        builder.append(this.playerId);
        builder.append("'");
        String quoted = builder.toString();
        String payload = array.toString();
        String selectedText = String.valueOf(selectedIndex);
        ((MultiHandler) bridge.b).trigger("'audioTracks'", quoted, payload, selectedText);
    }
}
