/*
 * Keeps one mutable field for each AdRequestConfig field, so a config can be copied in, changed
 * field by field and turned into a new config with build. The copy assigns references, so the
 * playlist, the rates array, the share info and the render settings stay shared with the source
 * config, and changing their contents in place also changes that config.
 */
package config;

import java.util.ArrayList;

import app.playlist.PlaylistItem;
import media.MediaSource2;
import payload.ParsedJsonResult;

/** The mutable form of {@link AdRequestConfig}: empty, or a copy of a built config. */
public final class AdRequest {

    public String id;
    public ArrayList<PlaylistItem> playlist;
    public MediaSource2 advertising;
    public ParsedJsonResult related;
    public Boolean autoPlay;
    public Boolean startMuted;
    public Boolean previousEnabled;
    public Boolean nextEnabled;
    public Boolean hideControls;
    public Integer nextUpOffset;
    public Integer nextUpPercent;
    public Integer index;
    public double[] playbackRates;
    public ShareInfo shareInfo;
    public AdRenderSettings renderSettings;
    public String stretching;
    /**
     * A primitive, unlike the boxed options, so an empty builder leaves it false rather than
     * unset.
     */
    public boolean surfaceRequired;
    public Boolean dataSourceFlag;

    public AdRequest() {
    }

    /** A config given as null leaves the builder empty. */
    public AdRequest(AdRequestConfig config) {
        if (config == null) {
            return;
        }
        id = config.id;
        playlist = config.playlist;
        advertising = config.advertising;
        related = config.related;
        autoPlay = config.autoPlay;
        startMuted = config.startMuted;
        previousEnabled = config.previousEnabled;
        nextEnabled = config.nextEnabled;
        hideControls = config.hideControls;
        nextUpOffset = config.nextUpOffset;
        nextUpPercent = config.nextUpPercent;
        index = config.index;
        playbackRates = config.playbackRates;
        shareInfo = config.shareInfo;
        renderSettings = config.renderSettings;
        stretching = config.stretching;
        surfaceRequired = config.surfaceRequired;
        dataSourceFlag = config.dataSourceFlag;
    }

    public AdRequestConfig build() {
        // Each field's current value goes into the new config, so later assignments on this
        // builder don't reach configs already built.
        return new AdRequestConfig(this);
    }
}
