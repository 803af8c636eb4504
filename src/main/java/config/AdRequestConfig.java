package config;

import java.util.ArrayList;

import app.playlist.PlaylistItem;
import media.MediaSource2;
import payload.ParsedJsonResult;

/**
 * The player's setup config: the playlist, its advertising, the start and control options the
 * view models read on attach, and the render and surface settings. Immutable: copy it into an
 * {@link AdRequest}, change that, and build a new one. Boxed values stay null when unset, and each
 * reader picks its own default.
 */
public final class AdRequestConfig {

    /** Rates offered when the config gives none. */
    public static final double[] DEFAULT_RATES = {0.5, 1.0, 1.5, 2.0};

    public final String id;
    public final ArrayList<PlaylistItem> playlist;
    public final MediaSource2 advertising;
    public final ParsedJsonResult related;
    public final Boolean autoPlay;
    public final Boolean startMuted;
    public final Boolean previousEnabled;
    public final Boolean nextEnabled;
    public final Boolean hideControls;
    public final Integer nextUpOffset;
    public final Integer nextUpPercent;
    public final Integer index;
    public final double[] playbackRates;
    public final ShareInfo shareInfo;
    public final AdRenderSettings renderSettings;
    public final String stretching;
    public final boolean surfaceRequired;
    public final Boolean dataSourceFlag;

    public AdRequestConfig(AdRequest builder) {
        id = builder.id;
        playlist = builder.playlist;
        advertising = builder.advertising;
        related = builder.related;
        autoPlay = builder.autoPlay;
        startMuted = builder.startMuted;
        previousEnabled = builder.previousEnabled;
        nextEnabled = builder.nextEnabled;
        hideControls = builder.hideControls;
        nextUpOffset = builder.nextUpOffset;
        nextUpPercent = builder.nextUpPercent;
        index = builder.index;
        playbackRates = builder.playbackRates;
        shareInfo = builder.shareInfo;
        renderSettings = builder.renderSettings;
        stretching = builder.stretching;
        surfaceRequired = builder.surfaceRequired;
        dataSourceFlag = builder.dataSourceFlag;
    }
}
