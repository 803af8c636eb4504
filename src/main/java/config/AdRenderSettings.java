package config;

/**
 * Which parts of the player's interface a setup shows: one flag a component, all off until set.
 * AppHelper reads and writes them as JSON under the same names; PlayerEventHub turns the set
 * flags into the components it shows.
 */
public final class AdRenderSettings {

    public boolean hasOverlay;
    public boolean hasControlbar;
    public boolean hasCenterControls;
    public boolean hasNextUp;
    public boolean hasSideSeek;
    public boolean hasLogoView;
    public boolean hasError;
    public boolean hasPlaylist;
    public boolean hasQualitySubMenu;
    public boolean hasCaptionsSubMenu;
    public boolean hasPlaybackRatesSubMenu;
    public boolean hasAudiotracksSubMenu;
    public boolean hasMenu;
    public boolean hasPlayerControlsContainer;
    public boolean hasCastingMenu;
    public boolean hasChapters;
    public boolean hasAds;

    public AdRenderSettings() {
    }

    public AdRenderSettings(AdRenderSettings other) {
        hasOverlay = other.hasOverlay;
        hasControlbar = other.hasControlbar;
        hasCenterControls = other.hasCenterControls;
        hasNextUp = other.hasNextUp;
        hasSideSeek = other.hasSideSeek;
        hasLogoView = other.hasLogoView;
        hasError = other.hasError;
        hasPlaylist = other.hasPlaylist;
        hasQualitySubMenu = other.hasQualitySubMenu;
        hasCaptionsSubMenu = other.hasCaptionsSubMenu;
        hasPlaybackRatesSubMenu = other.hasPlaybackRatesSubMenu;
        hasAudiotracksSubMenu = other.hasAudiotracksSubMenu;
        hasMenu = other.hasMenu;
        hasPlayerControlsContainer = other.hasPlayerControlsContainer;
        hasCastingMenu = other.hasCastingMenu;
        hasChapters = other.hasChapters;
        hasAds = other.hasAds;
    }
}
