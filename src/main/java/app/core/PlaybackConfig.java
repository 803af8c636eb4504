/*
 * Bundles seventeen dispatchers and routers into one holder whose references never change after
 * construction, each set once by the constructor and read through public final fields. The class
 * only stores these references and creates, checks or calls nothing.
 */
package app.core;

import app.dispatch8.EventRouter;
import app.dispatch8.HandlerDispatcher;
import app.dispatch8.ToggleEventRouter;

public final class PlaybackConfig {

    public final HandlerDispatcher contentBinding;
    public final HandlerDispatcher titleBinding;
    /**
     * progressTracker, seekTracker and levelTracker are the EventRouter fields, and viewState
     * alone is a ToggleEventRouter; the other thirteen are HandlerDispatchers.
     */
    public final EventRouter progressTracker;
    public final HandlerDispatcher volumeBinding;
    public final HandlerDispatcher muteBinding;
    public final HandlerDispatcher fullscreenBinding;
    public final HandlerDispatcher captionsBinding;
    public final EventRouter seekTracker;
    public final HandlerDispatcher bufferBinding;
    public final HandlerDispatcher rateBinding;
    public final HandlerDispatcher qualityBinding;
    public final EventRouter levelTracker;
    public final ToggleEventRouter viewState;
    public final HandlerDispatcher stateBinding;
    public final HandlerDispatcher errorBinding;
    public final HandlerDispatcher castBinding;
    public final HandlerDispatcher shareBinding;

    /**
     * Arguments are taken in field order. Because thirteen parameters share the HandlerDispatcher
     * type, swapping two of them still compiles, so callers must keep this order. Nulls are stored
     * as given.
     */
    public PlaybackConfig(HandlerDispatcher contentBinding, HandlerDispatcher titleBinding, EventRouter progressTracker, HandlerDispatcher volumeBinding, HandlerDispatcher muteBinding, HandlerDispatcher fullscreenBinding, HandlerDispatcher captionsBinding, EventRouter seekTracker, HandlerDispatcher bufferBinding, HandlerDispatcher rateBinding, HandlerDispatcher qualityBinding, EventRouter levelTracker, ToggleEventRouter viewState, HandlerDispatcher stateBinding, HandlerDispatcher errorBinding, HandlerDispatcher castBinding, HandlerDispatcher shareBinding) {
        this.contentBinding = contentBinding;
        this.titleBinding = titleBinding;
        this.progressTracker = progressTracker;
        this.volumeBinding = volumeBinding;
        this.muteBinding = muteBinding;
        this.fullscreenBinding = fullscreenBinding;
        this.captionsBinding = captionsBinding;
        this.seekTracker = seekTracker;
        this.bufferBinding = bufferBinding;
        this.rateBinding = rateBinding;
        this.qualityBinding = qualityBinding;
        this.levelTracker = levelTracker;
        this.viewState = viewState;
        this.stateBinding = stateBinding;
        this.errorBinding = errorBinding;
        this.castBinding = castBinding;
        this.shareBinding = shareBinding;
    }
}
