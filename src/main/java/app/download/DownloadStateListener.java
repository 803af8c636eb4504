/*
 * Reacts to download state changes from a Media3 DownloadManager by managing one poll timer.
 * Entering STATE_DOWNLOADING creates and starts a new timer. STATE_COMPLETED and the other listed
 * states cancel the current timer if one exists. Each new download start overwrites the pollTimer
 * field with the new timer.
 */
package app.download;

import static androidx.media3.exoplayer.offline.Download.STATE_COMPLETED;
import static androidx.media3.exoplayer.offline.Download.STATE_DOWNLOADING;
import static androidx.media3.exoplayer.offline.Download.STATE_FAILED;
import static androidx.media3.exoplayer.offline.Download.STATE_QUEUED;
import static androidx.media3.exoplayer.offline.Download.STATE_REMOVING;
import static androidx.media3.exoplayer.offline.Download.STATE_RESTARTING;
import static androidx.media3.exoplayer.offline.Download.STATE_STOPPED;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.exoplayer.offline.Download;
import androidx.media3.exoplayer.offline.DownloadManager;

import com.google.common.collect.ImmutableList;

public final class DownloadStateListener implements DownloadManager.Listener {
    private static final ImmutableList STATES_APPLY_WITH_DELAY =
            ImmutableList.of(STATE_DOWNLOADING, STATE_STOPPED);
    public DownloadPollTimer pollTimer;

    @Override
    public void onDownloadChanged(@NonNull final DownloadManager downloadManager,
                                  @NonNull final Download download,
                                  @Nullable final Exception ignored) {
        // download.state is an int, so states outside these cases reach the default and are
        // ignored.
        switch (download.state) {
            case STATE_COMPLETED:
                final String videoUrl = download.request.id;
                if (pollTimer != null) {
                    pollTimer.cancel();
                }
                break;

            case STATE_DOWNLOADING:
                // Long.MAX_VALUE makes the duration effectively unbounded and ticks are 500 ms
                // apart, though DownloadPollTimer cancels itself at its first tick.
                pollTimer = new DownloadPollTimer(Long.MAX_VALUE, 500L);
                pollTimer.start();
                break;

            // Fallthrough intended
            case STATE_STOPPED:
            case STATE_FAILED:
            case STATE_QUEUED:
            case STATE_REMOVING:
            case STATE_RESTARTING:
                // The null check covers a state change that arrives before any download has
                // started a timer.
                if (pollTimer != null) {
                    pollTimer.cancel();
                }
                break;

            default:
                // Do nothing
        }
    }

}
