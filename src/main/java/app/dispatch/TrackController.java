/*
 * Lists and selects the player's video, audio and text tracks through a DefaultTrackSelector,
 * addressing tracks by a flat index across groups. Track types are 0 for video, 1 for audio and 2
 * for text. selectTrack records the chosen index, finds the renderer for the type with
 * findRendererIndex, maps the flat index to a group and track with findTrackPair and applies a
 * selection override, or clears overrides for index -1. getSelectedTrack reports the recorded
 * indices, and the class also swaps the video surface and forwards play and duration queries to
 * the player.
 */
package app.dispatch;

import android.util.Pair;
import android.view.Surface;

import androidx.media3.common.Format;
import androidx.media3.common.TrackGroup;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.TrackGroupArray;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.exoplayer.trackselection.MappingTrackSelector;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;

public final class TrackController implements PlayerAdapter {
    public final DefaultTrackSelector trackSelector;
    /**
     * Cleared when subtitles are turned off through selectTrack; TrackMenuManager sets it after
     * choosing a caption track.
     */
    public boolean subtitleOverride;
    public final ExoPlayer player;
    /**
     * -1 means no explicit video choice; selectTrack never stores -1 here, so it keeps the last
     * explicit index. Subtitles use -1 for off, and audio starts at 0.
     */
    public int videoTrackIndex = -1;
    public int audioTrackIndex = 0;
    public Surface videoSurface;
    public final PlayerEventListener listener;
    public int subtitleTrackIndex = -1;

    static {
        CookieManager cookieManager = new CookieManager();
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    public TrackController(ExoPlayer player, PlayerEventListener listener, DefaultTrackSelector trackSelector) {
        this.player = player;
        this.trackSelector = trackSelector;
        this.listener = listener;
    }

    // Maps a flat track index to a (group index, track index within the group) pair.
    public static Pair findTrackPair(int trackGroupIndex, TrackGroupArray trackGroups) {
        // Counts tracks group by group; an empty group still takes one slot and maps to track 0.
        // With group sizes [2, 0, 3], index 2 gives (1, 0) and index 3 gives (2, 0); an index past
        // the end returns null.
        int flattenedIndex = 0;
        for (int groupIndex = 0; groupIndex < trackGroups.length; ++groupIndex) {
            TrackGroup trackGroup = trackGroups.get(groupIndex);
            if (trackGroup.length > 0) {
                for (int trackInGroupIndex = 0; trackInGroupIndex < trackGroup.length; ++trackInGroupIndex) {
                    if (trackGroupIndex == flattenedIndex) {
                        return new Pair(Integer.valueOf(groupIndex), Integer.valueOf(trackInGroupIndex));
                    }
                    ++flattenedIndex;
                }
                continue;
            }
            if (trackGroupIndex != flattenedIndex) {
                ++flattenedIndex;
                continue;
            }
            return new Pair(Integer.valueOf(groupIndex), 0);
        }
        return null;
    }

    // Track types 0, 1 and 2 map to the video, audio and text renderer types.
    public final int findRendererIndex(MappingTrackSelector.MappedTrackInfo mappedTrackInfo, int rendererType) {
        for (int i = 0; i < mappedTrackInfo.getRendererCount(); ++i) {
            // Renderers with no track groups are skipped, so the first renderer of the wanted type
            // that has tracks wins; -1 if none does.
            if (mappedTrackInfo.getTrackGroups(i).length == 0) continue;
            // Any other type is compared against 5.
            int n2 = rendererType == 0 ? 2 : (rendererType == 1 ? 1 : (rendererType == 2 ? 3 : 5));
            if (n2 != this.player.getRendererType(i)) continue;
            return i;
        }
        return -1;
    }

    public final ArrayList getTracks(int trackType) {
        // Returns an empty list when nothing is mapped yet or no renderer of the type has tracks;
        // otherwise the formats in group order.
        ArrayList<Format> formats = new ArrayList<Format>();
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = this.trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo == null) {
            return formats;
        }
        int rendererIndex = this.findRendererIndex(mappedTrackInfo, trackType);
        if (rendererIndex < 0) {
            return formats;
        }
        TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex);
        for (int groupIndex = 0; groupIndex < trackGroups.length; ++groupIndex) {
            TrackGroup trackGroup = trackGroups.get(groupIndex);
            for (int trackIndex = 0; trackIndex < trackGroup.length; ++trackIndex) {
                formats.add(trackGroup.formats[trackIndex]);
            }
        }
        return formats;
    }

    public final void selectTrack(int trackType, int trackIndex) {
        DefaultTrackSelector trackSelector = this.trackSelector;
        // Each type repeats one sequence: record the index, read the mapped info, find the
        // renderer, then build on the current parameters. The recorded index is kept even when the
        // method returns early because nothing is mapped yet.
        if (2 == trackType) {
            this.subtitleTrackIndex = trackIndex;
            MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
            if (mappedTrackInfo == null) {
                return;
            }
            int rendererIndex = this.findRendererIndex(mappedTrackInfo, 2);
            DefaultTrackSelector.Parameters.Builder builder = trackSelector.buildUponParameters();
            // Index -1 clears the renderer's overrides so the selector chooses automatically; for
            // text it also clears subtitleOverride.
            if (-1 == trackIndex) {
                this.subtitleOverride = false;
                builder.clearSelectionOverrides(rendererIndex);
            } else if (rendererIndex >= 0) {
                Pair groupTrackPair;
                TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex);
                // With no groups or an out-of-range index, the unchanged parameters are applied
                // and any earlier override stays in place.
                if (trackGroups.length == 0 || (groupTrackPair = TrackController.findTrackPair(trackIndex, trackGroups)) == null) {
                    trackSelector.setParameters(builder);
                    return;
                }
                // Example: flat index 3 over group sizes [2, 0, 3] overrides group 2, track 0.
                DefaultTrackSelector.SelectionOverride selectionOverride = new DefaultTrackSelector.SelectionOverride((Integer) groupTrackPair.first, (Integer) groupTrackPair.second);
                builder.setSelectionOverride(rendererIndex, trackGroups, selectionOverride);
            }
            trackSelector.setParameters(builder);
            return;
        }
        if (trackType == 0) {
            // An automatic request leaves the last explicit video index recorded.
            if (trackIndex != -1) {
                this.videoTrackIndex = trackIndex;
            }
            MappingTrackSelector.MappedTrackInfo mappedTrackInfo = this.trackSelector.getCurrentMappedTrackInfo();
            if (mappedTrackInfo == null) {
                return;
            }
            int rendererIndex = this.findRendererIndex(mappedTrackInfo, 0);
            DefaultTrackSelector.Parameters.Builder builder = trackSelector.buildUponParameters();
            if (-1 == trackIndex) {
                builder.clearSelectionOverrides(rendererIndex);
            } else if (rendererIndex >= 0) {
                Pair groupTrackPair;
                TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex);
                if (trackGroups.length == 0 || (groupTrackPair = TrackController.findTrackPair(trackIndex, trackGroups)) == null) {
                    trackSelector.setParameters(builder);
                    return;
                }
                DefaultTrackSelector.SelectionOverride selectionOverride = new DefaultTrackSelector.SelectionOverride((Integer) groupTrackPair.first, (Integer) groupTrackPair.second);
                builder.setSelectionOverride(rendererIndex, trackGroups, selectionOverride);
            }
            this.trackSelector.setParameters(builder);
            return;
        }
        if (1 == trackType) {
            // Unlike video, audio records -1 too, so getSelectedTrack(1) can return -1.
            this.audioTrackIndex = trackIndex;
            MappingTrackSelector.MappedTrackInfo mappedTrackInfo = this.trackSelector.getCurrentMappedTrackInfo();
            if (mappedTrackInfo == null) {
                return;
            }
            int rendererIndex = this.findRendererIndex(mappedTrackInfo, 1);
            DefaultTrackSelector.Parameters.Builder builder = trackSelector.buildUponParameters();
            if (-1 == trackIndex) {
                builder.clearSelectionOverrides(rendererIndex);
            } else if (rendererIndex >= 0) {
                Pair groupTrackPair;
                TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex);
                if (trackGroups.length == 0 || (groupTrackPair = TrackController.findTrackPair(trackIndex, trackGroups)) == null) {
                    trackSelector.setParameters(builder);
                    return;
                }
                DefaultTrackSelector.SelectionOverride selectionOverride = new DefaultTrackSelector.SelectionOverride((Integer) groupTrackPair.first, (Integer) groupTrackPair.second);
                builder.setSelectionOverride(rendererIndex, trackGroups, selectionOverride);
            }
            trackSelector.setParameters(builder);
        }
    }

    public final void setVideoSurface(Surface surface) {
        // The old surface is released only after the player has moved to the new one, and not when
        // the same surface is set again.
        Surface videoSurface = this.videoSurface;
        this.videoSurface = surface;
        this.player.setVideoSurface(surface);
        if (videoSurface != null && videoSurface != this.videoSurface) {
            videoSurface.release();
        }
    }

    public final void setPlayWhenReady(boolean playWhenReady) {
        this.player.setPlayWhenReady(playWhenReady);
    }

    public final int getSelectedTrack(int trackType) {
        if (trackType == 0) {
            return this.videoTrackIndex;
        }
        if (2 == trackType) {
            return this.subtitleTrackIndex;
        }
        if (1 == trackType) {
            return this.audioTrackIndex;
        }
        // Unknown track types report 0.
        return 0;
    }

    public final long getSafeDuration() {
        // getDuration returns C.TIME_UNSET while the duration is unknown; that case is reported as
        // 0.
        if (this.player.getDuration() == -9223372036854775807L) {
            return 0L;
        }
        return this.player.getDuration();
    }
}
