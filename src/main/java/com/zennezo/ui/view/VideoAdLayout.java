/*
 * Hosts a VideoView and a CustomMediaController2 and acts as an IMA VideoAdPlayer for them. loadAd
 * puts it in ad mode (isVideoPathSet false, seeking off), where playAd, pauseAd, stopAd and
 * release drive the VideoView directly. setVideoPath puts it in content mode (isVideoPathSet true,
 * seeking on), where those ad calls only change progress reporting and the stored ad info. While
 * an ad plays, the Handler reposts a message every 300 ms and ProgressHandlerCallback dispatches
 * the current ad info and progress to every registered callback. Its own adPlayerCallback is
 * registered in the constructor and turns player events into the controller's started or stopped
 * state.
 */
package com.zennezo.ui.view;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import b.i.j.b_2;

import app.core.ui.view.AdCompletionListener;
import app.core.ui.view.AdPlaybackStateListener;
import app.core.ui.view.AdProgressAction;
import app.core.util.CallbackDispatcher;
import app.core.util.log.Logger;

import com.google.ads.interactivemedia.v3.api.AdPodInfo;
import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.qualalia.view.R;

import java.lang.ref.WeakReference;

public class VideoAdLayout extends FrameLayout implements VideoAdPlayer {
    public static final String TAG = VideoAdLayout.class.getName();

    public VideoView videoView;
    public ViewGroup adsContainer;
    public ViewGroup controlsAnchor;
    public CustomMediaController2 mediaController;

    /**
     * Read only by getVolume, which copes with it being null.
     */
    public AudioManager audioManager;
    /**
     * Optional outer listeners, called after the layout has done its own work in
     * mediaPreparedListener and mediaErrorListener.
     */
    public MediaPlayer.OnPreparedListener preparedListener;
    public MediaPlayer.OnErrorListener errorListener;

    public final MediaPlayer.OnPreparedListener mediaPreparedListener =
            new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // On prepare the controller is enabled and marked as started before the outer
                    // listener runs.
                    if (mediaController != null) {
                        mediaController.setEnabled(true);
                        mediaController.onPlaybackStarted();
                    }
                    if (preparedListener != null) {
                        preparedListener.onPrepared(mp);
                    }
                }
            };

    public final MediaPlayer.OnCompletionListener mediaCompletionListener =
            new AdCompletionListener(this);

    public final MediaPlayer.OnErrorListener mediaErrorListener =
            new MediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // The return value is the outer listener's, or false when no outer listener is
                    // set.
                    boolean b = false;
                    if (errorListener != null) {
                        b = errorListener.onError(mp, what, extra);
                    }
                    // Every registered callback gets onError, with the stored ad info, which is
                    // null in content mode or after release.
                    VideoAdLayout.this.callbacks.dispatch(VideoAdPlayerCallback::onError, getAdMediaInfo());
                    return b;
                }

            };

    public final VideoView.OnPlaybackStateChangeListener playbackStateListener =
            new AdPlaybackStateListener(this);

    /**
     * Play and resume mark the controller as started. Ended, content complete, pause and error
     * mark it as stopped. Progress, buffering, loaded and volume events are ignored.
     */
    public final VideoAdPlayer.VideoAdPlayerCallback adPlayerCallback =
            new VideoAdPlayer.VideoAdPlayerCallback() {
                @Override
                public void onPlay(AdMediaInfo adMediaInfo) {
                    mediaController.onPlaybackStarted();
                }

                @Override
                public void onEnded(AdMediaInfo adMediaInfo) {
                    mediaController.onPlaybackStopped();
                }

                @Override
                public void onContentComplete() {
                    mediaController.onPlaybackStopped();
                }

                @Override
                public void onPause(AdMediaInfo adMediaInfo) {
                    mediaController.onPlaybackStopped();
                }

                @Override
                public void onError(AdMediaInfo adMediaInfo) {
                    mediaController.onPlaybackStopped();
                }

                @Override
                public void onAdProgress(AdMediaInfo adMediaInfo,
                        VideoProgressUpdate videoProgressUpdate) {
                }

                @Override
                public void onBuffering(AdMediaInfo adMediaInfo) {
                }

                @Override
                public void onLoaded(AdMediaInfo adMediaInfo) {
                }

                @Override
                public void onResume(AdMediaInfo adMediaInfo) {
                    mediaController.onPlaybackStarted();

                }

                @Override
                public void onVolumeChanged(AdMediaInfo adMediaInfo, int i) {
                }
            };

    /**
     * Holds every VideoAdPlayerCallback added through addCallback, including adPlayerCallback, and
     * fans events out to all of them.
     */
    public VideoAdCallbacks callbacks = new VideoAdCallbacks();
    /**
     * When this is null, playAd, stopAd and release do nothing, and so does pauseAd, which also
     * needs the video to be playing. getAdProgress reports not ready.
     */
    public AdMediaInfo adMediaInfo;
    public Handler handler;
    /**
     * True after setVideoPath and false after loadAd. When true, the ad calls leave the VideoView
     * alone and getAdProgress reports not ready.
     */
    public boolean isVideoPathSet;
    /**
     * Checked by ProgressHandlerCallback after each tick to decide whether to post the next one.
     */
    public boolean isPlaying;

    public VideoAdLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.video_ad_layout, this, true);

        videoView = findViewById(R.id.video);
        adsContainer = findViewById(R.id.video_ads_container);
        controlsAnchor = findViewById(R.id.playback_controls_anchor);
        mediaController = findViewById(R.id.mediacontroller);

        // All four VideoView listeners are the layout's own wrappers, so outer listeners must be
        // set through this class and not on the VideoView.
        mediaController.setMediaPlayer(videoView);
        videoView.setOnErrorListener(mediaErrorListener);
        videoView.setOnCompletionListener(mediaCompletionListener);
        videoView.setOnPreparedListener(mediaPreparedListener);
        videoView.setOnPlaybackStateChangeListener(playbackStateListener);
        addCallback(adPlayerCallback);
        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);

        // The callback holds the layout only through a WeakReference, so a pending delayed message
        // does not keep the layout strongly reachable.
        handler = new Handler(new ProgressHandlerCallback(this));
    }

    /**
     * Clearing the flag stops a tick that is already running from reposting, and removing pending
     * what==0 messages cancels the one that is queued.
     */
    public final void stopProgressUpdates() {
        isPlaying = false;
        handler.removeMessages(0);
    }

    @Override
    public void addCallback(VideoAdPlayerCallback callback) {
        callbacks.add(callback);
    }

    public ViewGroup getAdContainer() {
        return adsContainer;
    }

    public AdMediaInfo getAdMediaInfo() {
        return adMediaInfo;
    }

    /**
     * Example: with ad info set, in ad mode, a 30000 ms duration and a 12000 ms position, this
     * returns VideoProgressUpdate(12000, 30000). A duration of zero or less, or an
     * IllegalStateException, gives VIDEO_TIME_NOT_READY.
     */
    @Override
    public VideoProgressUpdate getAdProgress() {
        try {
            if (getAdMediaInfo() != null) {
                if (!isVideoPathSet) {
                    int adDuration = this.videoView.getDuration();
                    if (adDuration > 0) {
                        return new VideoProgressUpdate(getCurrentPosition(), adDuration);
                    }
                }
            }
        } catch (IllegalStateException ignored) {
        }
        return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
    }

    public ViewGroup getControlsContainer() {
        return controlsAnchor;
    }

    /**
     * Returns 0 when the VideoView throws IllegalStateException, for example when it is read in a
     * state where the position is unavailable.
     */
    public int getCurrentPosition() {
        int position;
        try {
            position = this.videoView.getCurrentPosition();
        } catch (IllegalStateException e) {
            position = 0;
        }

        return position;
    }

    public CustomMediaController2 getMediaController() {
        return mediaController;
    }

    public Uri getVideoUri() {
        return videoView.getVideoURI();
    }

    /**
     * Reads STREAM_MUSIC as a percentage of its maximum and returns 0 when there is no
     * AudioManager or the read fails.
     */
    @Override
    public int getVolume() {
        if (audioManager != null) {
            try {
                int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                // Integer percentage with truncation: a maximum of 15 and a current level of 6
                // give 600 / 15 = 40, and a level of 1 gives 100 / 15 = 6. A maximum of 0 gives 0
                // without dividing.
                return maxVolume > 0 ? audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / maxVolume : 0;
            } catch (Exception e) {
                Logger.error("VideoPlayerAudioManager", "Cannot get volume level", e);
            }
        }
        return 0;
    }

    @Override
    public void loadAd(AdMediaInfo mediaInfo, AdPodInfo adPodInfo) {
        // Switches back to ad mode before anything else, so even a failed load leaves the layout
        // out of content mode.
        isVideoPathSet = false;
        String s = mediaInfo.getUrl();
        // An empty URL, or a StringIndexOutOfBoundsException while setting the path, clears the URI,
        // reports MEDIA_ERROR_MALFORMED with this ad's info through the VideoView's error
        // listener, then clears the ad info.
        if (!TextUtils.isEmpty(s)) {
            try {
                setAdMediaInfo(mediaInfo);
                // Seeking is turned off on both the view and the controller's seek bar for ads,
                // and setVideoPath turns it back on for content.
                this.videoView.setSeekEnabled(false);
                this.mediaController.setSeekBarEnabled(false);
                this.videoView.setVideoPath(s);
            } catch (StringIndexOutOfBoundsException e) {
                Log.e(TAG, "Load Ad failed", e);
                this.videoView.setVideoURI(null);
                this.videoView.errorListener.onError(null,
                        MediaPlayer.MEDIA_ERROR_MALFORMED, MediaPlayer.MEDIA_ERROR_MALFORMED);
                setAdMediaInfo(null);
            }
        } else {
            setAdMediaInfo(mediaInfo);
            this.videoView.setVideoURI(null);
            this.videoView.errorListener.onError(null,
                    MediaPlayer.MEDIA_ERROR_MALFORMED, MediaPlayer.MEDIA_ERROR_MALFORMED);
            setAdMediaInfo(null);
        }
    }

    @Override
    public void pauseAd(AdMediaInfo adMediaInfo) {
        if (this.videoView.isPlaying() && getAdMediaInfo() != null) {
            // Progress stops in both modes, but the VideoView is paused only in ad mode.
            stopProgressUpdates();
            if (!isVideoPathSet) {
                this.videoView.pause();
            }
        }
    }

    @Override
    public void playAd(AdMediaInfo adMediaInfo) {
        if (getAdMediaInfo() != null) {
            // The flag is set before the first tick is posted, so that tick, 300 ms later, reposts
            // itself and keeps the 300 ms cycle going until stopProgressUpdates runs.
            isPlaying = true;
            handler.sendEmptyMessageDelayed(0, 300);
            if (!isVideoPathSet) {
                this.videoView.start();
            }
        }
    }

    /**
     * Does nothing when no ad is stored. Otherwise it clears the ad info and, in ad mode only,
     * clears the URI and suspends the VideoView, then stops progress in both modes.
     */
    @Override
    public void release() {
        if (getAdMediaInfo() != null) {
            setAdMediaInfo(null);
            if (!isVideoPathSet) {
                this.videoView.setVideoURI(null);
                this.videoView.suspend();
            }
            stopProgressUpdates();
        }
    }

    @Override
    public void removeCallback(VideoAdPlayerCallback callback) {
        callbacks.remove(callback);
    }

    public void setAdMediaInfo(AdMediaInfo mediaInfo) {
        adMediaInfo = mediaInfo;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener preparedListener) {
        this.preparedListener = preparedListener;
    }

    /**
     * Switches to content mode and turns seeking on. An empty path clears the URI and reports
     * MEDIA_ERROR_MALFORMED through the VideoView's error listener. The stored ad info is left as
     * it was.
     */
    public void setVideoPath(String path) {
        isVideoPathSet = true;
        if (!TextUtils.isEmpty(path)) {
            videoView.setSeekEnabled(true);
            this.mediaController.setSeekBarEnabled(true);
            videoView.setVideoPath(path);
        } else {
            this.videoView.setVideoURI(null);
            this.videoView.errorListener.onError(null,
                    MediaPlayer.MEDIA_ERROR_MALFORMED, MediaPlayer.MEDIA_ERROR_MALFORMED);
        }
    }

    /**
     * Like pauseAd except that it does not require the video to be playing and stops playback.
     */
    @Override
    public void stopAd(AdMediaInfo adMediaInfo) {
        if (getAdMediaInfo() != null) {
            stopProgressUpdates();
            if (!isVideoPathSet) {
                // stopPlayback is used here where pauseAd calls pause, and it only happens in ad
                // mode.
                this.videoView.stopPlayback();
            }
        }
    }

    public static class ProgressHandlerCallback implements Handler.Callback {
        public final WeakReference<VideoAdLayout> layoutRef;

        public ProgressHandlerCallback(VideoAdLayout layout) {
            this.layoutRef = new WeakReference<>(layout);
        }

        @Override
        public boolean handleMessage(Message message) {
            // Only what==0 is handled. Other messages return false and get the Handler's default
            // handling.
            if (message.what == 0) {
                VideoAdLayout layout = layoutRef.get();
                if (layout != null) {
                    // The pair carries the stored ad info and the progress read at this tick,
                    // which may be VIDEO_TIME_NOT_READY.
                    layout.callbacks.dispatch(AdProgressAction.INSTANCE,
                            new b_2<>(layout.getAdMediaInfo(), layout.getAdProgress()));
                    // Keep reporting progress while the ad is playing.
                    if (layout.isPlaying) {
                        layout.handler.sendEmptyMessageDelayed(0, 300);
                    }
                }
                return true;
            }
            return false;

        }
    }

    /**
     * Fixes the dispatcher's element type to VideoAdPlayerCallback, so callbacks can be added,
     * removed and dispatched to as that interface.
     */
    public static class VideoAdCallbacks extends
            CallbackDispatcher<VideoAdPlayer.VideoAdPlayerCallback> {

        public VideoAdCallbacks() {
            super(VideoAdPlayer.VideoAdPlayerCallback.class);
        }
    }
}
