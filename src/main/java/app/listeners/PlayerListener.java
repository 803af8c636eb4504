/*
 * Callbacks for a player's errors, state changes with a flag, video size updates and readiness.
 */
package app.listeners;

import androidx.media3.common.VideoSize;

public interface PlayerListener
{

    public abstract void onError(Exception exception);

    public abstract void onStateChanged(int state, boolean flag);

    public abstract void onMetadata(VideoSize metadata);

    public abstract void onReady();
}
