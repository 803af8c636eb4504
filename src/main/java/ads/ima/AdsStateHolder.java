/*
 * Holds the shared entitlement state: it starts at 1, AdsController.requestAds sets 2 when it
 * starts a check, and onResult sets 3 and stores the answer in enabled. Controllers wait in
 * listeners, and onResult posts one ListenerDispatchTask per listener on the handler.
 */
package ads.ima;

import android.os.Handler;

import com.jwplayer.lifecycle.LifecycleEventDispatcher;

import app.json.JsonMapper;
import app.lifecycle.LifecycleEvent;
import app.lifecycle.DestroyListener;
import app.player3.ListenerDispatchTask;

import java.util.concurrent.CopyOnWriteArraySet;

public final class AdsStateHolder implements ResultListener, DestroyListener {

    public final String tag;
    /**
     * A set, so a controller that registers twice is notified once.
     */
    public final CopyOnWriteArraySet listeners = new CopyOnWriteArraySet();
    public final Handler handler;
    public int state = 1;
    public boolean enabled = false;
    public static AdsStateHolder instance;

    public AdsStateHolder(LifecycleEventDispatcher lifecycleDispatcher, Handler handler,
                   JsonMapper jsonMapper, String tag) {
        this.handler = handler;
        this.tag = tag;
        lifecycleDispatcher.addObserver(LifecycleEvent.ON_DESTROY, this);
    }

    @Override
    public final void onResult(boolean result) {
        enabled = result;
        state = 3;

        for (Object obj : listeners) {
            ResultListener listener = (ResultListener) obj;
            ListenerDispatchTask task = new ListenerDispatchTask(6, this, listener);
            handler.post(task);
        }
    }

    @Override
    public final void onDestroy() {
        // Destroy clears only the static instance; state and listeners stay as they are.
        instance = null;
    }
}
