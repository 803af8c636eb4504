package settings;

import Q5.Defaults;
import Q5.Provider;
import Z5.DeviceType;
import Z5.PlaybackMode;
import Z5.Quality;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

/**
 * Settings layer: a value that is not set here is taken from the parent layer,
 * and then from the defaults.
 */
public final class LayeredSettings implements ResultListener, Configuration {

    public static final int ROOT_LEVEL = 0;
    /**
     * The layer this one falls back to; null marks the top of the chain. A chain that loops back
     * on itself would make every getter recurse without end.
     */
    public LayeredSettings parent;
    public String name;
    /**
     * Boxed flags: null means "not set in this layer", so the getter asks the parent instead.
     */
    public Boolean hd;
    public Boolean live;
    public Boolean dvr;
    public PlaybackMode playbackMode;
    public Boolean tracking;
    public Boolean casting;
    public Boolean showAds;
    public Boolean skipAds;
    public Boolean autoPlay;
    public Boolean muted;
    public Boolean prefetch;
    public Boolean preload;
    public Boolean debugMode;
    public Boolean looping;

    /**
     * Own name first, then the parent's. Never null, because the top layer yields "" when no layer
     * sets a name.
     */
    @NonNull
    @Override
    public String getName() {
        if (name != null) {
            return name;
        }
        String parentName = parent != null ? parent.getName() : null;
        return parentName != null ? parentName : "";
    }

    /**
     * There is no own field, so the device type always comes from the top of the chain, where it
     * is Mobile.
     */
    @Override
    public DeviceType getDeviceType() {
        DeviceType deviceType = parent != null ? parent.getDeviceType() : null;
        return deviceType != null ? deviceType : DeviceType.Mobile;
    }

    /**
     * The parent returns a primitive, so hidden is null only at the top layer, where it becomes
     * false.
     */
    @Override
    public boolean isHidden() {
        Boolean hidden = null;
        if (parent != null) {
            hidden = parent.isHidden();
        }

        return hidden != null ? hidden : false;
    }

    /**
     * Title, playlist, quality and provider come only from the parent chain and are null at the
     * top layer.
     */
    @Nullable
    @Override
    public String getTitle() {
        return parent != null ? parent.getTitle() : null;
    }

    /**
     * Resolution order is own field, then the parent's already resolved value, then Defaults. A
     * parent always resolves fully, so Defaults is reached only when this layer and every layer
     * above leave the flag unset. The flag getters below follow the same order.
     */
    @Override
    public boolean isAutoPlay() {
        boolean am = false;
        Boolean autoPlay1 = autoPlay != null ? autoPlay :
                (parent != null ? parent.isAutoPlay() : null);
        if (autoPlay1 != null) {
            am = autoPlay1;
        } else {
            am = Defaults.AUTO_PLAY;
        }
        return am;
    }

    @Override
    public boolean isLooping() {
        boolean am = false;
        Boolean looping1 = looping != null ? looping :
                (parent != null ? parent.isLooping() : null);
        if (looping1 != null) {
            am = looping1;
        } else {
            am = Defaults.LOOPING;
        }
        return am;
    }

    @Override
    public boolean isDebugMode() {
        boolean am = false;

        Boolean debugMode1 = debugMode != null ? debugMode :
                (parent != null ? parent.isDebugMode() : null);

        if (debugMode1 != null) {
            am = debugMode1;
        } else {
            am = Defaults.DEBUG_MODE;
        }
        return am;
    }

    @Override
    public boolean isTracking() {
        boolean am = false;
        Boolean tracking1 = tracking != null ? tracking :
                (parent != null ? parent.isTracking() : null);
        if (tracking1 != null) {
            am = tracking1;
        } else {
            am = Defaults.TRACKING;
        }
        return am;
    }

    @Override
    public boolean isMuted() {
        boolean am = false;
        Boolean muted1 = muted != null ? muted :
                (parent != null ? parent.isMuted() : null);
        if (muted1 != null) {
            am = muted1;
        } else {
            am = Defaults.MUTED;
        }
        return am;
    }

    /**
     * Falls back to a literal false rather than a Defaults entry, as do live and hd.
     */
    @Override
    public boolean isSkipAds() {
        boolean am = false;
        Boolean skipAds1 = skipAds != null ? skipAds :
                (parent != null ? parent.isSkipAds() : null);
        if (skipAds1 != null) {
            am = skipAds1;
        } else {
            am = false;
        }
        return am;
    }

    /**
     * There is no own field; the value comes from the chain, or from Defaults.SUBTITLES_ENABLED at
     * the top.
     */
    @Override
    public boolean isSubtitlesEnabled() {
        boolean am = false;
        Boolean subtitlesEnabled = null;
        if (parent != null) {
            subtitlesEnabled = parent.isSubtitlesEnabled();
        }
        if (subtitlesEnabled != null) {
            am = subtitlesEnabled;
        } else {
            am = Defaults.SUBTITLES_ENABLED;
        }
        return am;
    }

    @Override
    public boolean isCasting() {
        boolean am = false;
        Boolean casting1 = casting != null ? casting :
                (parent != null ? parent.isCasting() : null);
        if (casting1 != null) {
            am = casting1;
        } else {
            am = Defaults.CASTING;
        }
        return am;
    }

    @Override
    public boolean isLive() {
        boolean am = false;
        Boolean live1 = live != null ? live
                : parent != null ? parent.isLive() : null;
        if (live1 != null) {
            am = live1;
        } else {
            am = false;
        }
        return am;
    }

    @Override
    public boolean isHd() {
        boolean am = false;
        Boolean hd1 = hd != null ? hd : parent != null ? parent.isHd() : null;
        if (hd1 != null) {
            am = hd1;
        } else {
            am = false;
        }
        return am;
    }

    /**
     * Unlike the other flags without a Defaults entry, DVR falls back to true.
     */
    @Override
    public boolean isDvr() {
        boolean am = false;
        Boolean dvr1 = dvr != null ? dvr : parent != null ? parent.isDvr() : null;
        if (dvr1 != null) {
            am = dvr1;
        } else {
            am = true;
        }
        return am;
    }

    @Nullable
    @Override
    public List getPlaylist() {
        return parent != null ? parent.getPlaylist() : null;
    }

    @Override
    public boolean isPreload() {
        boolean am = false;
        Boolean preloadEnabled = preload != null ? preload
                : parent != null ? parent.isPreload() : null;
        if (preloadEnabled != null) {
            am = preloadEnabled;
        } else {
            am = Defaults.PRELOAD;
        }
        return am;
    }

    @Override
    public boolean isPrefetch() {
        boolean am = false;
        Boolean prefetch1 = prefetch != null ? prefetch
                : parent != null ? parent.isPrefetch() : null;
        if (prefetch1 != null) {
            am = prefetch1;
        } else {
            am = Defaults.PREFETCH;
        }
        return am;
    }

    @Override
    public boolean isShowAds() {
        boolean am = false;
        Boolean showAds1 = null;
        if (showAds != null) {
            showAds1 = showAds;
        } else if (parent != null) {
            showAds1 = parent.isShowAds();
        }
        if (showAds1 != null) {
            am = showAds1;
        } else {
            am = Defaults.SHOW_ADS;
        }
        return am;
    }

    /**
     * OFF when no layer in the chain sets a mode.
     */
    @Override
    public PlaybackMode getPlaybackMode() {
        if (playbackMode != null) {
            return playbackMode;
        }
        PlaybackMode parentMode = parent != null ? parent.getPlaybackMode() : null;
        return parentMode != null ? parentMode : PlaybackMode.OFF;
    }

    @Override
    public Quality getQuality() {
        return parent != null ? parent.getQuality() : null;
    }

    @Override
    public Provider getProvider() {
        return parent != null ? parent.getProvider() : null;
    }
}
