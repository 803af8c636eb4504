/*
 * Logs how far a video has been watched by re-posting pollTask on the main thread while polling is
 * on. Each run reads duration and position, logs a view event and a quarter milestone through the
 * host's presenter, then schedules itself again. ON_DESTROY drops the player and clears the
 * handler queue, which ends the loop.
 */
package com.zennezo.ui.video;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import app.core.ui.video.VideoPlayerHost;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;

public class VideoProgressPoller implements LifecycleObserver {

    public interface ProgressHost {

    }

    @Nullable
    public ExoPlayer player;
    @NonNull
    public final Handler handler;
    public boolean polling;
    /**
     * Cast to VideoPlayerHost when logging, so it must be one.
     */
    @NonNull
    public final ProgressHost host;
    @NonNull
    public final Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            Player player = VideoProgressPoller.this.player;
            if (player == null) {
                return;
            }
            long duration = player.getDuration();
            long position = player.getCurrentPosition();
            // Clamping keeps the progress ratio from going above 1.
            position = Math.min(position, duration);
            if (duration != C.TIME_UNSET) {
                ((VideoPlayerHost) host).presenter.logVideoEvent(
                        ((VideoPlayerHost) host).presenter.trackingInfo.category, 3, "Video_view");
                String eventName = null;
                // The highest milestone reached wins: 60000 of 100000 ms gives 0.6 and
                // Video_view_50. Under 0.25, or with a zero duration, eventName stays null and is
                // still passed to logVideoEvent.
                if (duration > 0) {
                    float progress = (float) position / (float) duration;
                    if (progress >= 0.75f) {
                        eventName = "Video_view_75";
                    } else if (progress >= 0.5f) {
                        eventName = "Video_view_50";
                    } else if (progress >= 0.25f) {
                        eventName = "Video_view_25";
                    }
                }
                ((VideoPlayerHost) host).presenter.logVideoEvent(
                        ((VideoPlayerHost) host).presenter.trackingInfo.category, 3, eventName);

            }
            if (polling) {
                // Poll at most once a second, sooner when the video is about to end
                long remaining = Math.max(0, duration - position);
                // With 400 ms left, the next run comes after 400 ms; at the very end it is posted
                // with no delay.
                long nextDelay = Math.min(1000, remaining);
                handler.postDelayed(this, nextDelay);
            }
        }
    };

    public VideoProgressPoller(@NonNull Lifecycle lifecycle, @NonNull ProgressHost host) {
        this.host = host;
        lifecycle.addObserver(this);
        this.handler = new Handler(Looper.getMainLooper());
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    @Keep
    public void onDestroy() {
        player = null;
        // A null token removes every pending message, so no queued pollTask runs after destroy.
        handler.removeCallbacksAndMessages(null);
    }

}
