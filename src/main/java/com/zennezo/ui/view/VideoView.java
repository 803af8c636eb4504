/*
 * Wraps the platform video view to track a playback state of 0, 1 or 2 and report transitions to
 * an optional listener. Every constructor calls registerListeners, which installs the internal
 * completion and error listeners on the superclass. The overridden listener setters only store the
 * client's listeners, and the internal listeners call them after resetting the state to 0. start
 * and resume pass through onPlaybackStarted, pause moves to state 2, and stopPlayback returns to 0
 * without notifying. seekEnabled gates both seek queries on top of what the superclass reports.
 */
package com.zennezo.ui.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import java.util.Map;

public class VideoView extends android.widget.VideoView {
    public static final int NO_ERROR = 0;
    public static final int EXTRA_UNKNOWN_ERROR = Integer.MIN_VALUE;
    public static final String TAG = VideoView.class.getName();
    /**
     * Only 0, 1 and 2 are ever stored: 0 after construction, completion, error or stopPlayback, 1
     * after start or resume, 2 after pause.
     */
    public int playbackState = 0;
    public OnPlaybackStateChangeListener listener;
    @Nullable
    public Uri videoUri;
    public boolean seekEnabled = true;
    public MediaPlayer.OnCompletionListener completionListener;

    public MediaPlayer.OnErrorListener errorListener;

    public final MediaPlayer.OnCompletionListener internalCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {

            // Resetting to 0 makes the next start report 1 again rather than nothing.
            playbackState = 0;

            if (null != completionListener) {
                completionListener.onCompletion(mp);
            }
        }
    };

    public final MediaPlayer.OnErrorListener internalErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // suspend() may throw a NullPointerException; ignore it
            try {
                // suspend releases the underlying player before the state is cleared.
                suspend();
            } catch (NullPointerException e) {
            }

            playbackState = 0;

            // True only when a client listener exists and reports the error as handled.
            return null != errorListener && errorListener.onError(mp, what, extra);
        }
    };

    public VideoView(Context context) {
        super(context);
        registerListeners();
    }

    public void clearFrame() {
        // Sets a different surface format and then the opaque one, so the holder's surface format
        // changes twice in a row.
        getHolder().setFormat(PixelFormat.TRANSPARENT);
        getHolder().setFormat(PixelFormat.OPAQUE);
    }

    public final void registerListeners() {
        // Calls super directly because this class's own setters only store the client listener and
        // never reach the player.
        super.setOnErrorListener(internalErrorListener);
        super.setOnCompletionListener(internalCompletionListener);
    }

    @Nullable
    public Uri getVideoURI() {
        return videoUri;
    }

    @Override
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
        // Stored only; internalCompletionListener calls it after resetting the state.
        completionListener = l;
    }

    @Override
    public final void setOnErrorListener(MediaPlayer.OnErrorListener l) {
        errorListener = l;
    }

    public void setOnPlaybackStateChangeListener(@Nullable OnPlaybackStateChangeListener listener) {
        this.listener = listener;
    }

    public final void notifyPlaybackStateChanged(int state) {
        OnPlaybackStateChangeListener l = listener;
        if (l != null) {
            l.onPlaybackStateChanged(state);
        }
    }

    public void onPlaybackStarted() {
        int prevState = playbackState;
        playbackState = 1;
        // From 0 it reports 1 and from 2 it reports 3; from 1 nothing is reported, so a repeated
        // start stays silent.
        switch (prevState) {
            case 0:
                // First attempt to play
                notifyPlaybackStateChanged(1);
                break;
            case 2: // PAUSED
                notifyPlaybackStateChanged(3);
                break;
        }
    }

    @Override
    public void pause() {
        super.pause();
        int prevState = playbackState;
        playbackState = 2;
        // Suppress multiple handlers calling.
        if (prevState != playbackState) {
            notifyPlaybackStateChanged(2);
        }
    }

    @Override
    public void resume() {
        super.resume();
        // Treated like start, so after a pause this reports 3.
        onPlaybackStarted();
    }

    @Override
    public void setVideoURI(Uri uri, Map<String, String> headers) {
        // Stored before handing the URI to the superclass so getVideoURI reflects it.
        videoUri = uri;
        super.setVideoURI(uri, headers);
    }

    @Override
    public void start() {
        super.start();
        onPlaybackStarted();
    }

    @Override
    public void stopPlayback() {
        super.stopPlayback();
        // Unlike pause, nothing is reported here, so a listener sees no state change on stop.
        playbackState = 0;
    }

    public void setSeekEnabled(boolean enabled) {
        seekEnabled = enabled;
    }

    @Override
    public boolean canSeekBackward() {
        // Both seek directions are refused while seekEnabled is false, whatever the media allows.
        return seekEnabled && super.canSeekBackward();
    }

    @Override
    public boolean canSeekForward() {
        return seekEnabled && super.canSeekForward();
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        registerListeners();
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        registerListeners();
    }

    public interface OnPlaybackStateChangeListener {
        void onPlaybackStateChanged(int newState);
    }
}
