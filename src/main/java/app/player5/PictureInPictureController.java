/*
 * Player component that registers itself for lifecycle pause and resume events. On each resume it
 * clears picture-in-picture flags on the playback view model and the ad metadata, if those are
 * set. Support checks report error 309101 through the error bridge and return false. Its ad,
 * playback and controls handlers do nothing. Of its constructor arguments it keeps only the error
 * bridge, controls registry, event router and handler dispatcher.
 */
package app.player5;

import app.player.viewmodel.AdMetaEvent;
import app.player.viewmodel.PlaybackViewModel;

import app.ad.webbridge.MediaSupport;

import app.dispatch8.EventRouter;

import com.jwplayer.lifecycle.LifecycleEventDispatcher;
import com.jwplayer.pub.view.JWPlayerView;

import app.events.ErrorEventBridge;

import app.player.lifecycle.PlaybackListener;
import app.player.lifecycle.ControlsListener;

import app.events2.IndexEvent;
import app.events2.LimitEvent;
import app.events2.SkipEvent;

import app.player.events.AdBreakEndEvent;
import app.player.events.AdBreakStartEvent;
import app.player.events.PauseEvent;
import app.player.events.PlayEvent;

import app.support.ControlsRegistry;

import player2.PlayerCommandController;

import app.dispatch7.PlaybackState2;

import app.dispatch8.HandlerDispatcher;

import android.app.PictureInPictureParams;

/**
 * Handles picture-in-picture for the player; picture-in-picture is reported as not supported.
 */
public final class PictureInPictureController implements PlaybackListener,
        ControlsListener, AdBreakEndEvent, AdBreakStartEvent, PauseEvent, PlayEvent {
    public final ErrorEventBridge errorBridge;
    public final ControlsRegistry controlsRegistry;
    public final EventRouter eventRouter;
    public final HandlerDispatcher handlerDispatcher;
    /**
     * Null until assigned from outside; disablePictureInPicture checks both this and adMeta before
     * use.
     */
    public PlaybackViewModel playbackViewModel;
    public AdMetaEvent adMeta;

    public PictureInPictureController(
            PlayerCommandController commands,
            ControlsRegistry controlsRegistry,
            PlaybackState2 state,
            ErrorEventBridge errorBridge,
            EventRouter eventRouter,
            HandlerDispatcher handlerDispatcher,
            MediaSupport mediaInterface,
            JWPlayerView jwPlayerView,
            LifecycleEventDispatcher lifecycleDispatcher
    ) {

        this.errorBridge = errorBridge;
        this.controlsRegistry = controlsRegistry;
        this.eventRouter = eventRouter;
        this.handlerDispatcher = handlerDispatcher;
        new PictureInPictureParams.Builder();

        // Registration happens in the constructor, so the controller is observed by the dispatcher
        // as soon as it exists.
        lifecycleDispatcher.addObserver(app.lifecycle.LifecycleEvent.ON_PAUSE, this);
        lifecycleDispatcher.addObserver(app.lifecycle.LifecycleEvent.ON_RESUME, this);

    }

    public boolean isPictureInPictureSupported() {
        // Each call reports the error again, so repeated checks produce repeated reports.
        errorBridge.reportError(309101,
                "Error Code: 309101 Picture in picture is not supported"
        );
        return false;
    }

    @Override
    public void onAdBreakEnd() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onSkip(SkipEvent skipEvent) {
    }

    @Override
    public void onIndex(IndexEvent indexEvent) {
    }

    @Override
    public void onLimit(LimitEvent limitEvent) {
    }

    @Override
    public void onResume() {
        disablePictureInPicture();
    }

    /**
     * Either target may be null and is then skipped. Since onResume calls this, the flags are
     * cleared again on every resume.
     */
    public void disablePictureInPicture() {
        if (playbackViewModel != null) {
            playbackViewModel.resumeOnReady = false;
            playbackViewModel.isCasting.setValue(false);
        }
        if (adMeta != null) {
            adMeta.inPictureInPicture = false;
        }
    }
}
