/*
 * Runnable that runs one deferred operation on a SubtitleRenderer, chosen by the action code: 0
 * creates the subtitle view, and every other code clears its cues.
 */
package app.dispatch;

import androidx.media3.ui.SubtitleView;

public final class PlayerAction implements Runnable {
    public final int action;
    public final SubtitleRenderer owner;

    public PlayerAction(SubtitleRenderer owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                this.owner.createSubtitleView();
                return;
            default:
                // Clears the cues currently shown.
                SubtitleView subtitleView = this.owner.subtitleView;
                // There is nothing to clear when the renderer has no view yet.
                if (subtitleView != null) {
                    subtitleView.setCues(null);
                    return;
                }
                return;
        }
    }
}
