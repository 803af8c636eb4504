package ads.ima;

import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.Lifecycle.State;
import androidx.media3.common.VideoSize;

import app.dispatch.PlayerInstance;
import app.dispatch.PlayerManager;
import app.dispatch.TrackController;
import app.dispatch7.PlaybackState2;
import app.dispatch7.WebPlayerController;
import app.lifecycle.LifecycleEvent;
import app.lifecycle.PauseListener;
import app.lifecycle.ResumeListener;
import app.listeners.PlayerListener;
import app.player4.PlayerHolder;
import app.progress.PositionWorker;
import app.provider.ExclusivePlayer;
import app.provider.UrlMapper;

import com.google.ads.interactivemedia.v3.api.AdPodInfo;
import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.jwplayer.lifecycle.LifecycleEventDispatcher;

import java.util.ArrayList;

/**
 * Plays IMA ad media through the shared PlayerManager. It claims PlayerHolder when an ad plays and
 * is released when another player displaces it. Lifecycle pause and resume release the player and
 * later reload it.
 */
public final class ImaVideoAdPlayer implements VideoAdPlayer, ExclusivePlayer, ResumeListener, PauseListener,
        PlayerListener {

    public AdMediaInfo mediaInfo;
    public PlayerInstance playerInstance;
    public ImaAdSession adSession;
    public PositionWorker positionWorker;

    public final UrlMapper urlResolver;
    public final LifecycleEventDispatcher lifecycle;
    public final WebPlayerController cueSource;
    public final PlaybackState2 videoController;
    public final PlayerManager playerController;
    public final PlayerHolder registry;

    public final ArrayList<VideoAdPlayer.VideoAdPlayerCallback> callbacks = new ArrayList<>(1);

    /**
     * currentUrl is never null; "" means nothing is loaded. A position or duration of -1 means
     * unknown.
     */
    public String currentUrl = "";
    public boolean prepared;
    /**
     * Kept across onPause so the next loadUrl starts from the saved position.
     */
    public long position = -1;
    public long duration = -1;
    /**
     * True after a new URL is loaded. The next ready-and-playing state then reports onPlay instead
     * of onResume.
     */
    public boolean pendingStart = false;

    public ImaVideoAdPlayer(LifecycleEventDispatcher lifecycle,
                            PlayerManager playerController,
                            WebPlayerController cueManager,
                            PlaybackState2 videoController,
                            PlayerHolder c2,
                            UrlMapper urlMapper) {
        this.lifecycle = lifecycle;
        this.cueSource = cueManager;
        this.videoController = videoController;
        this.playerController = playerController;
        this.registry = c2;
        this.urlResolver = urlMapper;

        lifecycle.addObserver(LifecycleEvent.ON_PAUSE, this);
        lifecycle.addObserver(LifecycleEvent.ON_RESUME, this);
    }

    /**
     * The player is released only while the manager still holds ours, so a player owned by other
     * content is left alone. Position goes back to -1 for the next load.
     */
    public void reset() {
        if (positionWorker != null) {
            positionWorker.cancel();
            positionWorker = null;
        }
        if (playerInstance != null && playerController.playerHolder == playerInstance) {
            playerController.releasePlayer(true);
            playerInstance = null;
        }
        position = -1;
        currentUrl = "";
        duration = -1;
        prepared = false;
    }

    /**
     * A null src becomes "". Whatever player the manager holds is released first, then a new one
     * starts at the saved position.
     */
    public void loadUrl(String src) {
        currentUrl = src;
        if (src == null) {
            currentUrl = "";
        }
        prepared = true;
        PlayerManager pc = playerController;
        if (pc.playerHolder != null) {
            pc.releasePlayer(true);
        }

        PlayerInstance player = pc.startPlayback(currentUrl, false,
                position, false, -1, null, 1.0F,
                null, false);
        playerInstance = player;
        if (player != null) {
            setMuted(videoController.ready);
            ((TrackController) player).events.listeners.add(this);
        }
    }

    /**
     * Starts only while the lifecycle is RESUMED; otherwise it returns and onResume retries.
     * If onPause dropped the player, currentUrl is reloaded first.
     */
    public void startIfResumed() {
        final LifecycleEventDispatcher lifecycleDispatcher = lifecycle;
        if (lifecycleDispatcher.getLifecycle() == null) {
            return;
        }
        if (lifecycleDispatcher.getLifecycle().getCurrentState() != State.RESUMED) {
            videoController.getClass();
            return;
        }
        prepared = true;

        final PlayerInstance player;
        if (playerInstance == null) {
            loadUrl(currentUrl);
        }
        player = playerInstance;
        if (player != null) {
            ((TrackController) player).setPlayWhenReady(true);
        }
    }

    @Override
    public void addCallback(VideoAdPlayer.VideoAdPlayerCallback callback) {
        callbacks.add(callback);
    }

    @Override
    public VideoProgressUpdate getAdProgress() {
        // Returns NOT_READY until the ad is prepared, a player exists and its duration is known,
        // meaning not -1. Otherwise it caches position and duration.
        VideoProgressUpdate p = !prepared || playerInstance == null
                || ((TrackController) playerInstance).getSafeDuration() == -1L ?
                VideoProgressUpdate.VIDEO_TIME_NOT_READY :
                new VideoProgressUpdate(
                        position = ((TrackController) playerInstance).player.getCurrentPosition(),
                        duration = ((TrackController) playerInstance).getSafeDuration()
                );
        for (VideoAdPlayerCallback cb : callbacks) {
            cb.onAdProgress(mediaInfo, p);
        }
        return p;
    }

    @Override
    public int getVolume() {
        PlayerInstance player = playerInstance;
        final float vol =
                player != null ? ((TrackController) player).player.getVolume() : 0.0F;
        // Volume is scaled from 0..1 to 0..100; for example, 0.5 gives 50. With no player it
        // reports 0.
        return (int) (vol * 100.0F);
    }

    @Override
    public void loadAd(AdMediaInfo mediaInfo, AdPodInfo __) {
        final String inputUrl = mediaInfo.getUrl();
        final String src = urlResolver.map(inputUrl);

        this.mediaInfo = mediaInfo;
        this.prepared = false;
        // Compared before loadUrl overwrites currentUrl. Reloading the same URL makes the ready
        // state report a resume, not a play.
        this.pendingStart = !src.equals(currentUrl);
        loadUrl(src);
    }

    @Override
    public void pauseAd(AdMediaInfo adMediaInfo) {
        if (adMediaInfo != null)
            this.mediaInfo = adMediaInfo;
        if (playerInstance != null) {
            final String url = currentUrl;
            // Pauses only when our URL is what the manager is playing. Otherwise the manager's
            // player belongs to other content.
            if (url != null && !url.isEmpty() && TextUtils.equals(currentUrl, playerController.currentUrl)) {
                TrackController track = (TrackController) playerInstance;
                track.setPlayWhenReady(false);
            }
        }
    }

    @Override
    public void playAd(AdMediaInfo adMediaInfo) {
        this.prepared = true;
        this.mediaInfo = adMediaInfo;
        startIfResumed();

        PlayerHolder handler = registry;
        Object currentPlayer = handler.attachedPlayer;
        // The previous holder is displaced. The self-check stops a repeat playAd from releasing
        // this player.
        if (currentPlayer != null && currentPlayer != this) {
            ((ExclusivePlayer) currentPlayer).onDisplaced();
        }
        handler.attachedPlayer = this;
    }

    @Override
    public void release() {
        // Clearing pendingStart means a later ready state reports onResume until a new URL is
        // loaded.
        mediaInfo = null;
        pendingStart = false;
        reset();
    }

    @Override
    public void removeCallback(VideoAdPlayer.VideoAdPlayerCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public void stopAd(AdMediaInfo adMediaInfo) {
        this.mediaInfo = adMediaInfo;
        reset();
    }

    public void setMuted(boolean muted) {
        PlayerInstance player = playerInstance;
        if (player != null) {
            final float vol = muted ? 0.0F : 1.0F;
            ((TrackController) player).player.setVolume(vol);
            // The volume is reported as 0 or 100 only: muted gives 0.
            final int volume = (!muted ? 1 : 0) * 100;
            if (prepared) {
                for (VideoAdPlayer.VideoAdPlayerCallback cb : callbacks) {
                    cb.onVolumeChanged(mediaInfo, volume);
                }
            }
        }
    }

    @Override
    public void onReady() {

    }

    @Override
    public void onMetadata(VideoSize metadata) {

    }

    @Override
    public void onError(Exception error) {
        error.printStackTrace();

        if (prepared) {
            for (VideoAdPlayer.VideoAdPlayerCallback cb : callbacks) {
                cb.onError(mediaInfo);
            }
        }
    }

    // state 2 buffering, 3 ready, 4 ended
    @Override
    public void onStateChanged(int state, boolean playWhenReady) {
        switch (state) {

            // Buffering stops progress polling. The worker is recreated once the state is ready
            // again.
            case 2:
                PositionWorker worker = this.positionWorker;
                if (worker != null) {
                    worker.cancel();
                    this.positionWorker = null;
                }
                break;

            case 3:
                // Ready but not playing is reported as a pause and stops polling.
                if (!playWhenReady) {
                    if (prepared) {
                        for (VideoAdPlayer.VideoAdPlayerCallback cb1 : callbacks) {
                            cb1.onPause(mediaInfo);
                        }
                    }
                    PositionWorker worker3 = positionWorker;
                    if (worker3 != null) {
                        worker3.cancel();
                        this.positionWorker = null;
                    }
                    return;
                }
                // pendingStart is consumed once. The first playing-ready after a new URL reports
                // onPlay, and later ones report onResume.
                if (pendingStart) {
                    pendingStart = false;

                    if (prepared) {

                        for (VideoAdPlayer.VideoAdPlayerCallback cb2 : callbacks) {
                            cb2.onPlay(mediaInfo);
                        }
                        cueSource.getClass();
                    }
                } else {
                    if (prepared) {

                        for (VideoAdPlayer.VideoAdPlayerCallback cb3 : callbacks) {
                            cb3.onResume(mediaInfo);
                        }
                    }
                }
                // An existing worker is reused. A new one is built from the current player and
                // adSession.
                PositionWorker worker4 = this.positionWorker;

                if (worker4 == null) {
                    Log.e("IMADBG",
                            "creating position worker with mMediaPlayer = " + playerInstance);
                    worker4 = new PositionWorker(playerInstance, adSession);
                    this.positionWorker = worker4;
                }
                worker4.start();
                break;

            // The worker is cancelled before onEnded is reported.
            case 4:
                PositionWorker worker2 = positionWorker;
                if (worker2 != null) {
                    worker2.cancel();
                    this.positionWorker = null;
                }
                if (prepared) {
                    for (VideoAdPlayer.VideoAdPlayerCallback cb4 : callbacks) {
                        cb4.onEnded(mediaInfo);
                    }
                }

                break;
        }
    }

    @Override
    public void onResume() {
        // Only an ad that was already prepared is restarted on resume.
        if (!prepared) {
            return;
        }
        startIfResumed();
    }

    @Override
    public void onDisplaced() {
        // Displacement fully releases: mediaInfo is cleared and the player is released if the
        // manager still holds it.
        this.release();
    }

    @Override
    public void onPause() {
        // The player is left alone when playerInstance is null. The position is saved
        // before releasing, so startIfResumed can reload from it.
        if (prepared) {
            PositionWorker worker = this.positionWorker;
            if (worker != null) {
                worker.cancel();
                this.positionWorker = null;
            }
            PlayerInstance player = this.playerInstance;
            if (player != null) {
                position = ((TrackController) player).player.getCurrentPosition();
                playerController.releasePlayer(false);
                this.playerInstance = null;
            }
        }
    }
}
