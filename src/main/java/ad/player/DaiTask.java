/*
 * Carries one posted action for the JS bridge and performs it on the handler's thread. actionType
 * selects the action: 0 releases and forgets the controller, 1 builds a fresh controller from the
 * bridge's dependencies, 2 pauses, and any other value resumes.
 */
package ad.player;

import app.bridge.PlayerBridge;
import app.dispatch7.WebPlayerController;
import app.error.FriendlyView;
import app.provider.ProviderHolder;
import app.task.TaskQueue;
import player2.PlayerCommandController;

import android.content.Context;
import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.jwplayer.lifecycle.LifecycleEventDispatcher;

import java.util.ArrayList;

public final class DaiTask implements Runnable {
    /**
     * Fixed at construction; DaiJsBridge posts the values 0 to 3.
     */
    public final int actionType;
    public final DaiJsBridge bridge;

    public DaiTask(DaiJsBridge bridge, int actionType) {
        this.actionType = actionType;
        this.bridge = bridge;
    }

    @Override
    public void run() {
        switch (actionType) {
            case 0: {
                DaiAdsController adsController = bridge.adsController;
                if (adsController != null) {
                    adsController.release();
                    // Nulling the field turns a repeated destroy into a no-op.
                    bridge.adsController = null;
                }
            }
            break;
            case 1: {
                TaskQueue playlist = bridge.playlist;

                // Every queued item must be a FriendlyView; its view becomes a controls overlay on
                // the stream display container.
                ArrayList list = new ArrayList();
                for (Object o : (ArrayList) playlist.items) {
                    list.add(((FriendlyView) o).view);
                }
                // Read when the task runs, so it holds the settings from the latest playlist item;
                // null makes the controller create defaults.
                ImaSdkSettings sdkSettings = bridge.sdkSettings;
                com.vungle.ads.internal.util.e_2 consentSink = new com.vungle.ads.internal.util.e_2(25);
                ArrayList l = new ArrayList();
                ProviderHolder adPodPlayer = bridge.adPodPlayer;
                app.events.ListenerRegistry firstFrameObservable = bridge.firstFrameObservable;
                app.events.ListenerRegistry setupObservable = bridge.setupObservable;
                PlayerCommandController playerConfig = bridge.playerConfig;
                AdStreamPlayer adStreamPlayer = new AdStreamPlayer(l, consentSink, adPodPlayer, firstFrameObservable, setupObservable, playerConfig);
                ImaSdkFactory sdkFactory = ImaSdkFactory.getInstance();
                PlayerBridge eventSink = bridge.eventSink;
                DaiPlaybackHelper reporter = new DaiPlaybackHelper(eventSink);
                // A new reporter starts out resumed, so ad progress is reported at once, and with
                // no click pending.
                reporter.resumed = true;
                reporter.started = false;
                reporter.adTag = "";
                LifecycleEventDispatcher lifecycleDispatcher = bridge.lifecycleDispatcher;
                WebPlayerController playerModel = bridge.playerModel;
                Context context = bridge.context;
                app.events.ListenerRegistry playlistObservable = bridge.playlistObservable;
                ViewGroup adContainer = bridge.adContainer;
                // The registries fill the constructor's setup, first-frame and playlist slots in
                // that order, and the slot decides which event each one carries.
                DaiAdsController adsController2 = new DaiAdsController(context, lifecycleDispatcher, adStreamPlayer, consentSink, playerModel, setupObservable, firstFrameObservable, playlistObservable, adContainer, list, sdkSettings, reporter, sdkFactory);
                bridge.adsController = adsController2;
            }
            break;
            case 2:
                // Resume expects adsController to have been set by an earlier action 1; pause is
                // skipped when there is no controller.
                if (bridge.adsController != null) {
                    bridge.adsController.onPause();
                }
                break;
            default:
                bridge.adsController.onResume();
                break;
        }
    }
}
