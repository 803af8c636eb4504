package app.player3;

import com.android.volley.RequestQueue;

import app.lifecycle.LifecycleListener;

import app.lifecycle.ReleaseListener;

public final class FullscreenController implements LifecycleListener, ReleaseListener {
    /** The player's shared request queue (thumbnail tracks, related feeds), made on first use. */
    public static RequestQueue handler;

    @Override
    public final void release() {
        // The static handler may still be unassigned if it was never used.
        if (handler != null) {
            handler.stop();
        }
    }
}
