/*
 * Switches the active provider's subtitle track and then tells the optional g_2 listener the same
 * index.
 */
package player2;

import app.provider.ProviderHolder;

import com.jwplayer.a.g_2;

public final class SubtitlesController {
    public final ProviderHolder player;
    public final g_2 listener;

    public SubtitlesController(ProviderHolder providerHolder, g_2 listener) {
        this.player = providerHolder;
        this.listener = listener;
    }

    public final void selectSubtitlesTrack(int trackIndex) {
        // The provider changes first; a null listener, or one whose a() is false, ends the call
        // there with no one else notified.
        this.player.activeProvider.setSubtitlesTrack(trackIndex);
        g_2 helper = this.listener;
        if (helper == null || !helper.a()) {
            return;
        }
        this.listener.a.a(trackIndex);
    }
}
