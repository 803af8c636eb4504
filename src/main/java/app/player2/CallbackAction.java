/*
 * Runs one of two player actions, chosen by the type given at construction, for errors shown by
 * ErrorViewController. Type 0 hides the error and plays the next video entry after the current
 * one, and finishes the activity when none is left. Any other type hides the error, then stops and
 * resets the player, but only while the fragment's pending flag is set. Both do nothing when the
 * fragment has no player.
 */
package app.player2;

import ads2.TextFormatter;

import app.ads2.ContentEntry;
import app.ads2.VideoEntry;
import app.error.RequestContext;
import app.player.PlayerEventHub;

import java.util.List;

public final class CallbackAction extends TextFormatter {
    public final int actionType;
    public final ErrorViewController holder;

    public CallbackAction(ErrorViewController holder, int actionResId) {
        actionType = actionResId;
        this.holder = holder;
    }

    @Override
    public final void execute() {
        switch (actionType) {
            case 0: {
                final ErrorViewController holder = this.holder;
                RequestContext player = holder.fragment.player;
                if (player != null) {
                    holder.showError(null);
                    final PlayerEventHub hub = (PlayerEventHub) player;
                    int index = hub.playlistState.currentIndex;
                    // The lock guards only the scan of the shared playlist; playItem and finish
                    // run after it is released.
                    synchronized (holder.fragment.lock) {
                        List<ContentEntry> playlist = holder.fragment.playlist;
                        // The scan starts after the current index, so a VideoEntry there is
                        // skipped. Example: [ad, video, ad] from 0 gives 1. From 2 it gives -1.
                        if (index >= 0 && index < playlist.size()) {
                            // Move forward to the next video entry, or -1 when none is left
                            int count = playlist.size();
                            index++;
                            while (true) {
                                if (index >= count) {
                                    index = -1;
                                    break;
                                }
                                if (playlist.get(index) instanceof VideoEntry) {
                                    break;
                                }
                                index++;
                            }
                        }
                    }
                    // A scan result of -1, or a current index that was already -1, ends the
                    // activity instead of playing anything.
                    if (index > -1) {
                        hub.renderer.playItem(index);
                    } else {
                        holder.fragment.requireActivity().finish();
                    }
                }
                return;
            }

            default: {
                final ErrorViewController vc = this.holder;
                VideoPlayerFragment fragment = vc.fragment;
                RequestContext player2 = fragment.player;
                if (player2 != null && fragment.pendingFlag) {
                    vc.showError(null);
                    final PlayerEventHub hub = (PlayerEventHub) player2;
                    // Playback is stopped before the player instance is reset.
                    hub.stop();
                    hub.playerInstance.reset();
                }
                return;
            }
        }
    }
}
