package settings;

import androidx.annotation.NonNull;


/**
 * Settings layer: a value that is not set here is taken from the parent layer,
 * and then from the defaults.
 */
public final class LayeredSettings implements Configuration {

    public static final int ROOT_LEVEL = 0;
    /**
     * The layer this one falls back to; null marks the top of the chain. A chain that loops back
     * on itself would make every getter recurse without end.
     */
    public LayeredSettings parent;
    public String name;
    /**
     * Boxed flags: null means "not set in this layer". The tracker (SnowplowTracker) sets each one;
     * debugMode keeps it restricted until the user consents (TrackerHolder.settings).
     */
    public Boolean hd;
    public Boolean live;
    public Boolean dvr;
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
    public String getName() {
        if (name != null) {
            return name;
        }
        String parentName = parent != null ? parent.getName() : null;
        return parentName != null ? parentName : "";
    }

}
