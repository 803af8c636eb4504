/*
 * Runnable that finishes player setup in two steps. First, if the shared holder has no fullscreen
 * handler yet, it builds one from the activity, handler, lifecycle and player view and stores it
 * in the holder. Without an Activity context it only logs a warning and leaves fullscreen
 * disabled. Then it attaches the event hub to every non-null callback in the list; this step runs
 * whether or not a handler was made.
 */
package app.player3;

import app.ad.webbridge.AppUiHelper;

import app.holder.LazyHolder;

import app.ad.webbridge.WebBridgeHelper;

import app.error.PlayerCallback;

import app.player.PlayerEventHub;

import app.fullscreen.FullscreenContext;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.jwplayer.pub.view.JWPlayerView;
import com.lansano.otpublishers.headless.Internal.Network.f_2;

import java.util.ArrayList;
import java.util.Iterator;

public final class FullscreenHandlerTask implements Runnable {
    /**
     * Entries are cast to PlayerCallback: null entries are skipped, and an entry of any other type
     * throws ClassCastException.
     */
    public final ArrayList listeners;
    public final LifecycleOwner lifecycleOwner;
    public final Context context;
    public final Handler handler;
    public final PlayerEventHub config;
    /**
     * The holder is written in place, so anyone sharing this holder sees the new handler once run
     * finishes.
     */
    public final LazyHolder fullscreenHolder;
    public final JWPlayerView playerView;

    public FullscreenHandlerTask(LazyHolder lazyHolder, JWPlayerView jWPlayerView, Context context, Handler handler, LifecycleOwner lifecycleOwner, ArrayList arrayList, PlayerEventHub playerEventHub) {
        this.fullscreenHolder = lazyHolder;
        this.playerView = jWPlayerView;
        this.context = context;
        this.handler = handler;
        this.lifecycleOwner = lifecycleOwner;
        this.listeners = arrayList;
        this.config = playerEventHub;
    }

    @Override
    public final void run() {

        this.playerView.getLayoutParams();

        LazyHolder lazyHolder = this.fullscreenHolder;

        // Creates a default fullscreen handler only when none was provided.
        if (((f_2) lazyHolder.value) == null) {

            Context context = this.context;
            // Only an Activity can back the default handler; an application or service context
            // takes the warning branch.
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                AppUiHelper appUiHelper = new AppUiHelper(14);

                WebBridgeHelper webBridgeHelper = new WebBridgeHelper(appUiHelper, 16);

                FullscreenContext context2 = new FullscreenContext(activity, this.playerView.getContext());

                // The lifecycle is read at run time, so the owner's current lifecycle is used, not
                // one captured at construction.
                Lifecycle lifecycle = this.lifecycleOwner.getLifecycle();
                Object obj = webBridgeHelper.createScrollTracker(activity, this.handler, lifecycle, this.playerView, context2);
                lazyHolder.value = obj;
            } else {
                Log.w("JWPlayer", "Can't create a default fullscreen handler, fullscreen disabled.  To re-enable provide a fullscreen handler via JWPlayerView.SetFullScreenHandler() ");
            }
        }
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            PlayerCallback playerCallback = (PlayerCallback) it.next();

            PlayerEventHub playerEventHub = this.config;
            if (playerCallback != null) {
                // Every callback receives the same hub object.
                playerCallback.attach(playerEventHub);
            }
        }
    }
}
