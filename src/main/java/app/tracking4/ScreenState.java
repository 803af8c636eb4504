package app.tracking4;

import androidx.annotation.Nullable;

/**
 * The screen Snowplow last reported (SnowplowTracker.currentScreen): its id, type (category) and
 * name, and the page view id it was shown under. The next screen view sends them as its previous
 * screen, and a screen with the same name and type isn't reported again.
 */
public final class ScreenState {
    @Nullable
    public final String id;
    @Nullable
    public final String type;
    @Nullable
    public final String name;
    @Nullable
    public final String pageviewId;

    public ScreenState(@Nullable String id, @Nullable String type, @Nullable String name,
                       @Nullable String pageviewId) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.pageviewId = pageviewId;
    }
}
